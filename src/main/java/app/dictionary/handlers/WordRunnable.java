package app.dictionary.handlers;

import app.catalog.Product2;
import app.navigation.DrawerItem;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.ShareActivity;

/**
 * Deferred action that opens the product held by a drawer child (its dictionary, or its product
 * screen where it is bought); the child's target must be a Product2, or the cast fails.
 */
public class WordRunnable implements Runnable {
  public final DrawerItem child;
  public final ShareActivity presenter;

  public WordRunnable(ShareActivity launcher, DrawerItem item) {
    presenter = launcher;
    child = item;
  }

  @Override public void run() {
    Utils.openDictionaryOrPurchase(presenter, (Product2) child.target);
  }
}
