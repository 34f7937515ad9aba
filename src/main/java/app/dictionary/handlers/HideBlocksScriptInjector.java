/*
 * Loads the interactive "hbs" script into the hide-blocks control page once the content controller
 * reports the page loaded, and starts control mode with the labels saved under "unc_" plus the
 * product id. The script forwards clicks and completion to the JavaScript bridge named by
 * SettingsHideBlocksControlFragment.BRIDGE_NAME, and HideBlocksJsBridge writes the updated label
 * list back to the same key. SettingsHideBlocksController sets the controller callback that brings
 * control here.
 */
package app.dictionary.handlers;

import android.webkit.WebView;

import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.SettingsHideBlocksControlFragment;

import app.common.tasks.ContentController;
import app.purchase.ListType;
import app.dictionary.purchase.catalog.CatalogPrefs;
import app.catalog.Product2;

/**
 * Serves as the content callback of the block controller. Only onLoaded does work.
 */
public class HideBlocksScriptInjector implements ContentController.ContentCallback {
  public final SettingsHideBlocksControlFragment fragment;

  public HideBlocksScriptInjector(SettingsHideBlocksControlFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Always reports that updates may proceed. No fragment or activity state is checked before the
   * script is injected.
   */
  @Override public boolean canUpdate() {
    return true;
  }

  /**
   * Runs after the control HTML has loaded, so document.getElementsByName('hideblock') finds the
   * page's blocks.
   */
  @Override public void onLoaded() {
    WebView webView = SettingsHideBlocksControlFragment.getWebViewOf(fragment);
    Product2 product = LaunchApplication.getCurrentProduct();
    // This overwrites the static CatalogPrefs.prefs that other hide-blocks code also assigns and
    // reads.
    CatalogPrefs.prefs =
      ListType.getPreferences(LaunchApplication.appContext, ListType.HideBlocks, true);
    // The key must match the one HideBlocksJsBridge and HideBlocksPreviewClient use, or control
    // and preview would show different selections.
    final String key = "unc_" + product.id;
    // In control mode every block is struck through and shaded, then listed labels are unstruck; a
    // click flips a label and reports it through hbs.changed. hbs.done runs after 100 ms. Both
    // pass the report on to the Java bridge. The saved string is put inside single quotes unescaped.
    webView
      .loadUrl("javascript:{if (!('hbs' in window)) window.hbs = {};" + "hbs.blocks = " +
        "document.getElementsByName('hideblock');" +
        "hbs.changed = function(name, struck) { " + SettingsHideBlocksControlFragment.BRIDGE_NAME + ".changed(name, struck); };" +
        "hbs.done = function() { " + SettingsHideBlocksControlFragment.BRIDGE_NAME + ".done(); };" +
        "hbs.hideAll = function(name, hide) {" +
        "for (var i=0; i<this.blocks.length; i++) if (this.blocks[i].getAttribute('shdd-label') == name) this.hideSingle(this.blocks[i], hide);};" +
        /*
         * Simply hide or show element
         */
        "hbs.hideSingle = function(el, hide) { el.style.setProperty('display', hide ? 'none' : null); };" +
        "hbs.lineAll = function(name, through) {" +
        "for (var i=0; i<this.blocks.length; i++) if (this.blocks[i].getAttribute('shdd-label') == name) this.lineSingle(this.blocks[i], through);};" +
        /*
         * Strike through element or remove the strike-through
         */
        "hbs.lineSingle = function(el, through) { el.style.setProperty('text-decoration', through ? 'line-through' : null); };" +
        "hbs.control = function(items) {" +
        /*
         * Click handler: find the labelled block and toggle it
         */
        "var l = function(e) {" + "var t = e.target; " +
        "while (!t.hasAttribute('shdd-label')) { t = t.parentElement == null ? t.parentNode : t.parentElement; }" +
        "var b = t.style.getPropertyValue('text-decoration') == 'line-through';" +
        "var n = t.getAttribute('shdd-label');" +
        "hbs.lineAll(n, !b);" +
        "hbs.changed(n, !b);" +
        "};" +
        "for (var i=0; i<this.blocks.length; i++) {" +
        "var b = this.blocks[i];" +
        "hbs.background(b, '#efefef');" +
        "this.lineSingle(b, true);" + "b.onclick = l;}" +
        "var itemsAr = items.split(';');" +
        "for (var i=0; i<itemsAr.length; this.lineAll(itemsAr[i++], false));" +
        "window.setTimeout(function() {" + "hbs.done();}, 100);};" +

        "hbs.preview = function(items) {" +
        "for (var i=0; i<this.blocks.length; this.hideSingle(this.blocks[i++], true));" +
        "var itemsAr = items.split(';');" +
        "for (var i=0; i<itemsAr.length; this.hideAll(itemsAr[i++], false));" +
        "window.setTimeout(function() {hbs.done();}, 100);};" +
        /*
         * Set the background of the block, or of all its descendants
         */
        "hbs.background = function(item, value) {" +
        "if (item.children.length == 0) {" +
        "item.style.setProperty('background', value);" +
        "return;}" +
        "var els = []; for (var i=0;i<item.children.length; els.push(item.children[i++]));" +
        "do { var el = els.pop();" +
        "if (el.childNodes.length == 1 && el.firstChild instanceof Text && el.firstChild.nodeValue == ' ') {" +
        "el.style.setProperty('position', 'relative');" +
        "el.style.setProperty('z-index', '-1');" + "}" +
        "el.style.setProperty('background', value);" +
        "for (var i=0; i<el.children.length; els.push(el.children[i++]));" +
        "} while (els.length > 0);};" + "hbs.control('" +
        CatalogPrefs.prefs.getString(key, "") +
        "');}");
  }

  /**
   * Load errors are ignored, so the page stays as it is without the control script.
   */
  @Override public void onError() {
  }

  /**
   * Deferred updates are not used for this page.
   */
  @Override public void scheduleUpdate() {
  }
}
