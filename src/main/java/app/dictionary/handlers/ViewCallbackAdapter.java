package app.dictionary.handlers;

import app.dictionary.handlers.DictionaryWordsFragment.MethodPopup.MethodListAdapter.MethodSelectionListener;
import app.dictionary.handlers.DictionaryWordsFragment.MethodPopup.MethodInfoPopup;

public class ViewCallbackAdapter implements MethodSelectionListener {
  public final MethodPopupController target;

  public ViewCallbackAdapter(MethodPopupController t) {
    target = t;
  }

  /**
   * Runs the target's action first, then notifies its parent.
   */
  @Override public void a() {
    target.a();
    target.parent.b();
  }

  @Override public void a(MethodInfoPopup popup) {
    target.a = popup;
  }
}
