/*
 * Relays a method popup's selection events back to that popup: a selection runs it and closes its
 * parent, and a shown info popup is stored on it.
 */
package app.dictionary.handlers;

import app.dictionary.handlers.DictionaryWordsFragment.MethodPopup;
import app.dictionary.handlers.DictionaryWordsFragment.MethodPopup.MethodSelectionListener;
import app.dictionary.handlers.DictionaryWordsFragment.MethodPopup.MethodInfoPopup;

public class ViewCallbackAdapter implements MethodSelectionListener {
  public final MethodPopup target;

  public ViewCallbackAdapter(MethodPopup t) {
    target = t;
  }

  /**
   * Runs the target's action first, then closes its parent chooser.
   */
  @Override public void onSelected() {
    target.choose();
    target.parent.close();
  }

  @Override public void onPopupShown(MethodInfoPopup popup) {
    // Each shown info popup replaces any one the target held before.
    target.popup = popup;
  }
}
