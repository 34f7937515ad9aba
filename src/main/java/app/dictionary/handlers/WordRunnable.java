package app.dictionary.handlers;

import com.torvibex.dictionary.ShareActivity;

import app.catalog.Product2;

/**
 * Deferred action that launches the product held by a drawer child; b must be a Product2, or the
 * cast fails.
 */
public class WordRunnable implements Runnable {
  public final ShareActivity.DrawerChild child;
  public final ProductLauncher presenter;

  public WordRunnable(ProductLauncher launcher, ShareActivity.DrawerChild item) {
    presenter = launcher;
    child = item;
  }

  @Override public void run() {
    ProductLauncher.a(presenter, (Product2) child.b);
  }
}
