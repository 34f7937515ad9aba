/*
 * Writes span markup for article items into the renderer's shared HTML buffer. setItem must come
 * first, because every writer reads the item's code, highlight flag or expandable flag.
 * writeHeadword opens a styled class span and closeSpan closes it, with the state kept in active.
 * openSpan and endSpan form a second pair around a link or cross-reference, with an inner
 * highlight span when the item is highlighted, and the state kept in spanOpen.
 */
package app.markup;

import android.text.TextUtils;

import app.tasks.ArticleView;
import app.dictionary.tasks.article.ArticleItem;
import app.dictionary.tasks.article.LinkItem;
import app.dictionary.ui.AppSettings;

import com.evrivo.core.WordItem;

public class HtmlSpan {
    /**
     * Close markup that endSpan writes; openSpan sets it to closeTag.
     */
    public String pendingClose;
    public final ArticleView renderer;
    public String closeTag;
    public String crefOpenTag;
    public ArticleItem item;
    public boolean active;
    public boolean spanOpen;

    public HtmlSpan(final ArticleView renderer, final boolean spanOpen, final boolean active) {
        this.pendingClose = null;
        this.closeTag = "";
        this.crefOpenTag = "";
        this.renderer = renderer;
        this.spanOpen = spanOpen;
        this.active = active;
        this.pendingClose = "</span>";
        this.crefOpenTag = "<span shdd-cref>";
        this.closeTag = "</span>";
    }

    public void writeHeadword() {
        final String style = AppSettings.getInstance().getStyle(this.item, this.renderer.currentItem.getDictionaryId());
        this.renderer.buffer.builder.append("<span class=\"S");
        this.renderer.appendEncoded(this.item.code);
        String s;
        AppSettings.getInstance().applyStyle(this.item, this.renderer);
        final StringBuilder builder;
        // With an empty style the class attribute is closed at once, giving <span class="S, then
        // the encoded code, then ">. Otherwise a single-quoted style attribute follows.
        if (!TextUtils.isEmpty((CharSequence)style)) {
            this.renderer.buffer.builder.append("\" style='");
            this.renderer.appendEncoded(style);
            builder = this.renderer.buffer.builder;
            s = "'>";
        }
        else {
            builder = this.renderer.buffer.builder;
            s = "\">";
        }
        builder.append(s);
        this.setActive(true);
    }

    public void openSpan(final ArticleItem item) {
        // Link items of type 1 get a plain span, and every other item gets the cross-reference
        // marker span.
        if (item instanceof LinkItem && ((LinkItem)item).type == 1) {
            this.renderer.buffer.builder.append("<span>");
        }
        else {
            this.renderer.appendEncoded(this.crefOpenTag);
        }
        this.pendingClose = this.closeTag;
        this.spanOpen = true;
        // The highlight span opens inside the outer span, so endSpan has to close it first.
        if (this.item.highlighted) {
            this.renderer.buffer.builder.append("<span shdd-hl>");
        }
    }

    public final void setActive(final boolean active) {
        this.active = active;
    }

    public void closeSpan() {
        this.renderer.buffer.builder.append("</span>");
        this.setActive(false);
    }

    public void setItem(final ArticleItem item) {
        this.item = item;
    }

    public void endSpan() {
        if (this.item.highlighted) {
            this.renderer.buffer.builder.append("</span>");
        }
        this.renderer.appendEncoded(this.pendingClose);
        this.spanOpen = false;
    }

    public boolean isSkipped() {
        // An item is skipped only when it is expandable and there is no current word item or that
        // item is a preview.
        if (this.item.expandable) {
            final WordItem wordItem = this.renderer.currentItem;
            if (wordItem == null || wordItem.isPreview()) {
                return true;
            }
        }
        return false;
    }
}
