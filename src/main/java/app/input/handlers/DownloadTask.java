package app.input.handlers;

import app.catalog.Component;

import java.io.File;

/**
 * A task to download a {@code Component}.
 */
public class DownloadTask implements Runnable {
    /** The component to be downloaded. */
    public final Component item;
    /** The file to save the downloading component to. */
    public final File file;
    /** The owning input action. */
    public final PenReaderInput owner;

    public DownloadTask(PenReaderInput penReaderInput, Component component, File file) {
        this.owner = penReaderInput;
        this.item = component;
        this.file = file;
    }

    /**
     * Confirm action of the prompt in PenReaderInput.perform; each run creates a new
     * DownloadReceiver through startDownload.
     */
    @Override
    public void run() {
        owner.startDownload(item, file);
    }
}
