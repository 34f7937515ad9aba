/*
 * Stand-in for the native morphology engine com.evrivo.morphology.jni.Native, which can't be had
 * here. It reads the "morphology" section (pairs of base form and form) of a container in the
 * dictionary engine stand-in's format (README.md, "Dictionary engine stand-in") and answers base
 * forms from it.
 */
package com.evrivo.morphology.jni;

import com.evrivo.morphology.MorphoForm;
import com.evrivo.wrappers.engine.SampleBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Native {
    /** The open morphology, null while closed; the engine stand-in reads forms from it. */
    public SampleBase.Morphology morphology;

    public Native() {
    }

    /** Opens the container in path at offset (size 0 = to the end of the file); 0 means done. */
    public int open(String path, long offset, long size) {
        try {
            SampleBase base = SampleBase.load(path, offset, size);
            if (base.morphology == null) {
                return -1;
            }
            morphology = base.morphology;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        morphology = null;
    }

    /** Pairs [base form, form] for every reading of the text; a known base form reads as itself. */
    public String[] getBaseForms(String text) {
        List<String> result = new ArrayList<>();
        if (morphology != null && text != null) {
            for (String base : morphology.bases(text)) {
                result.add(base);
                result.add(text);
            }
        }
        return result.toArray(new String[0]);
    }

    /** 4 = number of pairs, 5 = packed language code; other fields are 0. */
    public int getHeaderInt(int field) {
        if (morphology == null) {
            return 0;
        }
        switch (field) {
            case 4:
                return morphology.pairs.size();
            case 5:
                return morphology.language;
            default:
                return 0;
        }
    }

    /** Header text row (0 = name), null past the last one. */
    public String getString(int row) {
        return morphology != null && row >= 0 && row < morphology.strings.length ? morphology.strings[row] : null;
    }

    /** Form tables are not part of the container, so the list is empty. */
    public ArrayList<MorphoForm> morphoformsGetInfo(String text, String listName, Class<?> formClass, Class<?> itemClass) {
        return new ArrayList<>();
    }
}
