package app.dictionary.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrivo.core.WordItem;

import app.dialog.BaseListDialog;
import app.dialog.CommonDialog;
import app.dictionary.ui.AppSettings;

public class WordBroadcastReceiver extends BroadcastReceiver {
  public final DictionaryWordsFragment fragment;

  public WordBroadcastReceiver(DictionaryWordsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The profile's word-list dialog setting picks the payload type: a serialized WordItem when
   * true, a plain string when false. Both paths need the sender args bundle, or getInt throws a
   * NullPointerException.
   */
  @Override public void onReceive(Context context, Intent intent) {
    if (AppSettings.getInstance().isWordListDialogItems()) {
      // Only row clicks of the list dialog are handled; every other broadcast is ignored.
      if (TextUtils.equals(CommonDialog.getListenerType(intent),
          BaseListDialog.ON_ITEM_CLICK_KEY)) {
        WordItem m = (WordItem) intent.getSerializableExtra(BaseListDialog.ITEM_KEY);
        int b = intent.getBundleExtra(CommonDialog.SENDER_ARGS_KEY)
            .getInt("item_list_index");
        DictionaryWordsFragment.showWordItemFromList(fragment, m, b);
      }
    } else {
      if (TextUtils.equals(CommonDialog.getListenerType(intent),
          BaseListDialog.ON_ITEM_CLICK_KEY)) {
        String m = intent.getStringExtra(BaseListDialog.ITEM_KEY);
        int b = intent.getBundleExtra(CommonDialog.SENDER_ARGS_KEY)
            .getInt("item_list_index");
        DictionaryWordsFragment.showArticleFromSearch(fragment, m, b);
      }
    }
  }
}
