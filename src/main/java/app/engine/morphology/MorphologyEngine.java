/*
 * Wraps one native morphology handle held in nativeEngine, which must be assigned before any
 * lookup because no method here sets it. getBaseForms normalizes the query, takes a flat native
 * string array and groups it into one BaseFormGroup per distinct base form. getMorphoForms hands
 * the result classes to the native call, which builds the list itself. createHeaderSource exposes
 * the same handle through an adapter, and release closes it.
 */
package app.engine.morphology;

import app.purchase.util.TextNormalizer;
import app.dictionary.api.HeaderSource;
import app.search.BaseFormGroup;

import com.evrivo.morphology.MorphoForm;
import com.evrivo.morphology.jni.Native;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Thin Java wrapper around the native morphology engine. */
public class MorphologyEngine {
    public Native nativeEngine;

    public ArrayList<MorphoForm> getMorphoForms(String searchedText, String listName) {
        return nativeEngine.morphoformsGetInfo(searchedText, listName,
                MorphoForm.class, MorphoForm.MorphoFormItem.class);
    }

    public void release() {
        if (null != nativeEngine) {
            nativeEngine.close();
        }
    }

    public BaseFormGroup[] getBaseForms(String searchedText) {
        String prepared = TextNormalizer.normalize(searchedText, false);
        String[] baseForms = nativeEngine.getBaseForms(prepared);
        // A null native result is passed on as null rather than as an empty array.
        if (baseForms == null) {
            return null;
        }
        // the native result holds (base form, form) pairs
        Map<String, ArrayList<String>> tmpMap = new LinkedHashMap<String, ArrayList<String>>();
        // Pairs are read as base form then form, and an odd trailing element is ignored. Example:
        // {go, went, go, gone, go, went} gives half = 3 and a single group go with forms [went,
        // gone].
        int half = baseForms.length / 2;
        for (int i = 0; i < half; i++) {
            ArrayList<String> forms = tmpMap.get(baseForms[2 * i]);
            if (forms == null) {
                forms = new ArrayList<String>();
            }
            // A form that repeats under one base form is kept once, and the LinkedHashMap keeps
            // base forms in first-seen order.
            if (!forms.contains(baseForms[2 * i + 1])) {
                forms.add(baseForms[2 * i + 1]);
            }
            tmpMap.put(baseForms[2 * i], forms);
        }
        BaseFormGroup[] resultBaseForms = new BaseFormGroup[tmpMap.size()];
        int index = 0;
        for (String key : tmpMap.keySet()) {
            resultBaseForms[index] = new BaseFormGroup();
            resultBaseForms[index].baseForm = key;
            ArrayList<String> forms = tmpMap.get(resultBaseForms[index].baseForm);
            resultBaseForms[index].forms = new String[forms.size()];
            resultBaseForms[index].forms = forms.toArray(resultBaseForms[index].forms);
            index++;
        }
        return resultBaseForms;
    }

    public HeaderSource createHeaderSource() {
        return new MorphoHeaderAdapter(this);
    }
}
