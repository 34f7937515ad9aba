package app.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.ImageSource;
import app.dictionary.core.LocalHttpServer;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.article.ArticleItem;
import app.dictionary.tasks.article.LinkItem;
import app.dictionary.tasks.render.HtmlRenderer;
import app.markup.HtmlSpan;
import app.tasks.blocks.Block;
import app.tasks.blocks.SoundBlock;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.jni.engine.TMetadataExtKey;
import com.evrivo.translation.SldStyleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collects the blocks the engine sends for one article and renders them: an HTML page (one CSS
 * class "S" + n per article style, links marked by HtmlSpan, pictures served by LocalHttpServer on
 * loopback) and its plain text.
 */
public class ArticleView {
    public final Context context;
    /**
     * render, clear and appendText all write into this builder; render empties it first, so text
     * appended before a render is dropped.
     */
    public final HtmlBuffer buffer = new HtmlBuffer();
    public final List<Block> blocks = new ArrayList<>();
    public WordItem currentItem;
    public ArticleData data = new ArticleData();
    /** Which page of a long article is shown; the first is 0. */
    public int pageIndex;
    public Dictionary dictionary;
    public List<SldStyleInfo> styles = Collections.emptyList();
    private final HtmlSpan span = new HtmlSpan(this, false, false);
    private String html = "";
    private String text = "";

    public ArticleView(Context context) {
        this.context = context;
    }

    /** Readies the view for the article of item in dictionary. */
    public void prepare(Dictionary dictionary, WordItem item) {
        // currentItem is set before clear, which takes the headword from it.
        setDictionary(dictionary);
        setStyles(dictionary.getStyles());
        currentItem = item;
        pageIndex = 0;
        clear();
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setStyles(List<SldStyleInfo> styles) {
        // Null becomes an empty list, so the index checks and page() never meet null.
        this.styles = styles != null ? styles : Collections.<SldStyleInfo>emptyList();
    }

    /** Reads the dictionary's styles again. */
    public void refresh() {
        Dictionary current = dictionary;
        if (current != null) {
            setStyles(current.getStyles());
        }
    }

    /** Drops the article: its blocks, elements, HTML and text. */
    public synchronized void clear() {
        blocks.clear();
        data = new ArticleData();
        data.word = currentItem != null ? currentItem.getText() : null;
        buffer.builder.setLength(0);
        html = "";
        text = "";
    }

    public synchronized void addBlock(Block block) {
        blocks.add(block);
    }

    /** Renders the blocks received since the last clear into HTML and text. */
    public synchronized void render() {
        StringBuilder out = buffer.builder;
        StringBuilder plain = new StringBuilder();
        out.setLength(0);
        // The items are rebuilt on each render, so rendering twice does not duplicate them.
        data.items.clear();
        boolean inSection = false;
        for (Block block : blocks) {
            String label = sectionLabel(block);
            if (label != null) {
                // A section label starts a block the settings can hide; it ends at the next one.
                if (inSection) {
                    out.append("</div>");
                }
                out.append("<div name=\"hideblock\" shdd-label=\"");
                // htmlEncode escapes quotes too, so the label cannot end the attribute early.
                appendText(label);
                out.append("\">");
                inSection = true;
            }
            // The style index becomes the class "S" + index, matching the rules page() writes.
            String code = String.valueOf(block.style);
            String blockText = block.text != null ? block.text : "";
            switch (block.blockType) {
                case EBlockTypeBreak:
                    out.append("<br/>");
                    plain.append('\n');
                    break;
                case EBlockTypePicture:
                    out.append("<img class=\"S").append(code).append("\" src=\"")
                            .append(TextUtils.htmlEncode(pictureUrl(block.pictureIndex))).append("\"/>");
                    break;
                case EBlockTypeLink: {
                    LinkItem item = new LinkItem(code, blockText, 0, block.listIndex, block.wordIndex);
                    data.items.add(item);
                    span.setItem(item);
                    // A skipped item stays in data.items but writes neither HTML nor text.
                    if (span.isSkipped()) {
                        break;
                    }
                    span.writeHeadword();
                    span.openSpan(item);
                    appendText(blockText);
                    span.endSpan();
                    span.closeSpan();
                    plain.append(blockText);
                    break;
                }
                case EBlockTypeSound: {
                    // A sound block of another class gets an empty sound key.
                    String key = block instanceof SoundBlock ? ((SoundBlock) block).soundUrl : null;
                    out.append("<span class=\"S").append(code).append("\" shdd-sound=\"")
                            .append(TextUtils.htmlEncode(key != null ? key : "")).append("\">");
                    appendText(blockText);
                    out.append("</span>");
                    plain.append(blockText);
                    break;
                }
                default: {
                    ArticleItem item = new ArticleItem(code, blockText);
                    data.items.add(item);
                    span.setItem(item);
                    if (span.isSkipped()) {
                        break;
                    }
                    span.writeHeadword();
                    appendText(blockText);
                    span.closeSpan();
                    plain.append(blockText);
                    break;
                }
            }
        }
        // Closes the last section, which no following label closes.
        if (inSection) {
            out.append("</div>");
        }
        text = plain.toString();
        html = page(out.toString());
    }

    private String page(String body) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"/><style>\n");
        for (int i = 0; i < styles.size(); i++) {
            // Rule i styles class "S" + i, the class render gives blocks of style i.
            page.append(".S").append(i).append(' ').append(styles.get(i)).append('\n');
        }
        page.append("</style>");
        String script = dictionary != null ? dictionary.getArticlesJavaScript() : null;
        if (!TextUtils.isEmpty(script)) {
            page.append("<script>").append(script).append("</script>");
        }
        return page.append("</head><body>").append(body).append("</body></html>").toString();
    }

    /** A style's usage: its text labels a section of the article (which the settings can hide). */
    public static final int USAGE_SECTION_LABEL = 1;

    /**
     * The label of the section a text block starts (its text, with the headword as "~", so that
     * the same kind of section has one label in every article); null for other blocks.
     */
    public String sectionLabel(Block block) {
        // The range check guards styles.get; a style index outside it gives the block no label.
        if (block.blockType != Block.BlockType.EBlockTypeText || block.style < 0 || block.style >= styles.size()
                || styles.get(block.style).getStyleUsage() != USAGE_SECTION_LABEL || block.text == null) {
            return null;
        }
        String label = block.text.trim();
        // Without a current item, the headword kept by the last clear is used.
        String word = currentItem != null ? currentItem.getText() : data.word;
        if (word != null && !word.isEmpty()) {
            // Pattern.quote makes the headword's characters literal; the match ignores case and
            // stops at word boundaries: for "run", "Run off" becomes "~ off" and "runner" is left.
            label = label.replaceAll("(?i)\\b" + Pattern.quote(word) + "\\b", "~");
        }
        return label;
    }

    /** The loopback URL the article page loads a picture from. */
    private String pictureUrl(int pictureIndex) {
        // Pictures come from the wordlist manager's primary dictionary when there is one;
        // dictionary must be set.
        ImageSource images = dictionary.getWordlistManager() != null
                ? dictionary.getWordlistManager().primaryDictionary.getImageProvider()
                : dictionary.getImageProvider();
        return LocalHttpServer.getServer(images).registerUri(new TMetadataExtKey(String.valueOf(pictureIndex))).toString();
    }

    /** Text of the article: markup characters escaped. */
    public void appendText(String value) {
        appendEncoded(TextUtils.htmlEncode(value));
    }

    /** Appends markup, writing each character outside ASCII as a numeric character reference. */
    public void appendEncoded(String value) {
        StringBuilder out = buffer.builder;
        // A null value appends nothing.
        for (int i = 0; value != null && i < value.length(); i++) {
            char c = value.charAt(i);
            // ASCII, which includes the entities htmlEncode made, is copied as is.
            if (c < 0x80) {
                out.append(c);
            } else {
                // A surrogate pair becomes one reference and its second half is skipped: "é" gives
                // "&#233;", U+1F600 gives "&#128512;".
                int codePoint = value.codePointAt(i);
                out.append("&#").append(codePoint).append(';');
                i += Character.charCount(codePoint) - 1;
            }
        }
    }

    public synchronized String getHtml() {
        return html;
    }

    public synchronized String getText() {
        return text;
    }

    /** The article's headword. */
    public String getName() {
        return data.word;
    }

    // Members app.openapi.DictionarySession uses.

    /** What the view was readied for: a direction of a set of dictionaries. */
    public static class State {
        public DictionaryPair direction;
        public DictionaryManager dictionaryManager;
    }

    public final State state = new State();
    /** What build draws the blocks with. */
    public HtmlRenderer renderer;

    public void init(DictionaryPair direction, DictionaryManager dictionaryManager) {
        state.direction = direction;
        state.dictionaryManager = dictionaryManager;
    }

    public void build() {
        // renderer must be set first.
        renderer.render();
    }

    /**
     * Opens the article of word, an entry of a list of the view's dictionary, at page position:
     * the engine sends its blocks to its listener.
     */
    public void openWord(int position, WordItem word) {
        // prepare resets pageIndex to 0, so position is set after it; the view's dictionary must
        // already be set.
        prepare(dictionary, word);
        pageIndex = position;
        dictionary.selectWordlist(word.getListIndex());
        dictionary.resetWordSelection();
        dictionary.translateWord(word.getIndex());
    }

    /** How combining accents are drawn in articles. */
    public static class Accents {
        /** The CSS class (name and rule) that draws an accent over a lower-case and an upper-case letter. */
        public static class Replacement {
            public final Pair<String, String> lowerCase;
            public final Pair<String, String> upperCase;

            public Replacement(Pair<String, String> lowerCase, Pair<String, String> upperCase) {
                this.lowerCase = lowerCase;
                this.upperCase = upperCase;
            }
        }
    }
}
