/*
 * Stand-in for com.evrivo.morphology.MorphoForm of the native morphology engine, which can't be
 * had here. The project only names the class and its nested item class (MorphologyEngine passes
 * their class literals to Native.morphoformsGetInfo).
 */
package com.evrivo.morphology;

public class MorphoForm {

    public static class MorphoFormItem {
    }
}
