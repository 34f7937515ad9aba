/*
 * Adapts a callback's result to the morphology fragment by treating the value as HTML and handing
 * it to the UI thread.
 */
package app.dictionary.handlers;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.TranslationMorphoFragment;

public class MorphoResultCallback implements Utils.Transformer {
  public final TranslationMorphoFragment fragment;

  public MorphoResultCallback(TranslationMorphoFragment fragment) {
    this.fragment = fragment;
  }

  @Override public Object convert(Object value) {
    final String html = (String) value;
    // convert returns null right away. The HTML is only used later, when the parent activity runs
    // MorphoResultRunnable on its UI thread.
    fragment.getParentActivity().runOnUiThread(new MorphoResultRunnable(this, html));
    return null;
  }
}
