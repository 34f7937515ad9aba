package app.engine.morphology;

import app.dictionary.api.HeaderSource;

/** {@link HeaderSource} implementation backed by the morphology engine itself. */
public class MorphoHeaderAdapter implements HeaderSource {

    public final MorphologyEngine morphology;

    public MorphoHeaderAdapter(MorphologyEngine morphology) {
        this.morphology = morphology;
    }

    @Override
    public int getWordCount() {
        // Header int 4 is returned as the word count.
        return morphology.nativeEngine.getHeaderInt(4);
    }

    @Override
    public String getHeaderString(int column, int row) {
        // Only row is used; column is ignored by this engine.
        return morphology.nativeEngine.getString(row);
    }

    @Override
    public int getLanguageCode() {
        // Header int 5 holds the packed code of the morphology's language.
        return morphology.nativeEngine.getHeaderInt(5);
    }
}
