/*
 * OK action of the download-success dialog; it reaches the PenReaderInput through the receiver and
 * casts its callbacks to DictionaryWordsFragment to show the PenReader view.
 */
package app.input.handlers;

import app.dictionary.handlers.DictionaryWordsFragment;

/**
 * Shows the PenReader view after a download.
 */
public class RefreshTask implements Runnable {
    public final DownloadReceiver owner;

    public RefreshTask(DownloadReceiver downloadReceiver) {
        this.owner = downloadReceiver;
    }

    @Override
    public void run() {
        ((DictionaryWordsFragment) owner.owner.callbacks).showPenReaderView();
    }
}
