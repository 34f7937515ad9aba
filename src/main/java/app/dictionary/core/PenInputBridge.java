/*
 * Answers the pen engine's dictionary queries for the words screen and routes its touches and
 * direction changes back to the word list. Prefix queries go through checkPrefix, which logs each
 * prefix in pending under the object lock; informListBegsEnd sets collecting so that the next
 * query discards that log. A direction change switches the dictionary, may pick another word list
 * and can rerun the lookup of the search text.
 */
package app.dictionary.core;

import android.content.Context;
import android.view.MotionEvent;

import app.dictionary.handlers.DictionaryWordsFragment;
import app.catalog.Component;
import app.dictionary.ui.AppSettings;
import app.input.handlers.PenReaderInput;
import app.purchase.util.ByteCodec;

import com.input.PenNative.IPenreaderInput;
import com.input.PenNative.PenReaderDictData;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;

import java.util.LinkedList;
import java.util.List;

/**
 * Bridge between the pen input engine and the dictionary word list of the words screen.
 */
public class PenInputBridge implements IPenreaderInput {
    public final WordsActivity host;
    /**
     * Captured once; getLanguageIsoCode and the direction handler ask the host afresh instead.
     */
    public final Dictionary dictionary;
    public final List<String> pending = new LinkedList<>();
    /**
     * Set by informListBegsEnd outside the lock, then read and reset by checkPrefix under it.
     */
    public volatile boolean collecting = false;

    public PenInputBridge(Context ctx, WordsActivity host) {
        this.host = host;
        this.dictionary = host.getDictionary();
    }

    public final PenInputBridge.ContinuationState checkPrefix(String prefix, boolean flag) {
        synchronized (this) {
            this.pending.add(prefix);
            // After a list-boundary signal the log is emptied, including the prefix just added.
            if (this.collecting) {
                this.collecting = false;
                this.pending.clear();
            }
            try {
                int idx = AppSettings.getInstance().findWordIndex(this.dictionary, prefix);
                // Only two outcomes arise: CONTINUATION_AND_SO_ON when the entry at the found
                // index begins with the prefix, otherwise NO_CONTINUATION; any exception also
                // yields NO_CONTINUATION.
                return this.dictionary.isPrefixMatch(this.dictionary.getWordAt(idx), prefix) ? PenInputBridge.ContinuationState.CONTINUATION_AND_SO_ON : ContinuationState.NO_CONTINUATION;
            }
            catch (Exception e) {
                e.printStackTrace();
                return ContinuationState.NO_CONTINUATION;
            }
        }
    }

    /**
     * The list receives a down/up pair at the pen's point, with the down dated 1000 ms before the
     * up.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP is forwarded.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Create an ACTION_DOWN event earlier than the given one with the same coordinates.
            MotionEvent down = MotionEvent.obtain(
                    event.getDownTime() - 1500L,  // shift down time back by 1500ms
                    event.getEventTime() - 1000L, // shift event timestamp back by 1000ms
                    MotionEvent.ACTION_DOWN,
                    event.getX(),
                    event.getY(),
                    event.getPressure(),
                    event.getSize(),
                    event.getMetaState(),
                    event.getXPrecision(),
                    event.getYPrecision(),
                    event.getDeviceId(),
                    event.getEdgeFlags());

            // Forward the manufactured ACTION_DOWN to the word list
            this.host.wordsFragment.listView.view.dispatchTouchEvent(down);

            // Then forward the original event
            this.host.wordsFragment.listView.view.dispatchTouchEvent(event);
        }
    }

    @Override
    public int hasWordsStartingWith(String prefix, boolean flag) {
        int res;
        // Maps ordinals 0, 1 and 2 to themselves and UNKNOWN_YET to 255; since checkPrefix returns
        // only the first two states, callers get 0 or 1.
        switch (this.checkPrefix(prefix, flag).ordinal()) {
        case 0:
            res = 0;
            break;
        case 1:
            res = 1;
            break;
        case 2:
            res = 2;
            break;
        default:
            res = 255;
            break;
        }
        return res;
    }

    @Override
    public int hasWord(String word) {
        return 0;
    }

    @Override
    public String getLanguageIsoCode() {
        return PenReaderInput.languageOf(this.host.getDictionary());
    }

    @Override
    public void callPenReaderSettings() {
    }

    @Override
    public void informListBegsEnd() {
        // Makes the next checkPrefix call clear the pending log.
        this.collecting = true;
    }

    @Override
    public void informPenReaderTranslateDirectionChanged() {
        Dictionary dictionary = this.host.getDictionary();
        dictionary.switchCurrentDirection();
        // The alternative is sought from the word list index read after switching direction; a
        // negative result keeps the current list.
        int langIdx = ByteCodec.findAlternative(dictionary, dictionary.getCurrentWordlistIndex(), null);
        if (langIdx >= 0) {
            dictionary.selectWordlist(langIdx);
        }
        // When handleTranslationKey returns true, the trimmed search text is looked up again.
        if (DictionaryWordsFragment.handleTranslationKey(this.host.wordsFragment, dictionary.getCurrentWordlistIndex())) {
            this.host.wordsFragment.lookupWordItem((CharSequence) this.host.wordsFragment.searchInput.getText().toString().trim(), false);
        }
    }

    @Override
    public PenReaderDictData getPenReaderDictData() {
        Component mComponent = PenReaderInput.findPenLanguage(LaunchApplication.getCurrentProduct(), PenReaderInput.languageOf(this.dictionary));
        // Null when the product has no pen component for the dictionary's language; the flag
        // passed on tells whether the component has a variant.
        return mComponent == null ? null : new PenReaderDictData(mComponent.getFileName(), mComponent.getVariant() != null);
    }

    public enum ContinuationState {
        NO_CONTINUATION,
        CONTINUATION_AND_SO_ON,
        CONTINUATION_BUT_LAST,
        UNKNOWN_YET;
    }
}
