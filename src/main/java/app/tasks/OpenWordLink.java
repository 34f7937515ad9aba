/*
 * Runnable that opens a dictionary link for a word. It reads the language of the current
 * dictionary style chosen by the style id, or uses English on the irregular-verbs screen. It drops
 * every character DialogUtils.isIgnored rejects, then has the viewer open a dict:/ URL.
 */
package app.tasks;

import app.common.tasks.ContentController;

import app.purchase.DialogUtils;
import app.purchase.util.ByteCodec;
import app.util.StringUtil;
import app.dictionary.core.Language;

import com.torvibex.container.irr_verbs.IrregularVerbsHtmlActivity;

public class OpenWordLink implements Runnable
{
    public final ContentController.Host owner;
    public final String word;
    public final String styleId;

    public OpenWordLink(ContentController.Host owner, String word, String styleId)
    {
        this.owner = owner;
        this.word = word;
        this.styleId = styleId;
    }

    @Override
    public void run()
    {
        // the style id carries a one-character prefix before the index
        String lang = String.valueOf(ByteCodec.decodeId(owner.viewer.controller.getCurrentDictionary().getStyles()
                .get(Integer.parseInt(styleId.substring(1)))
                .getLanguage()));
        // The irregular-verbs screen always links to English, whatever the style's language.
        if (owner.viewer.activity instanceof IrregularVerbsHtmlActivity)
        {
            lang = String.valueOf(Language.English.id);
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < word.length(); i++)
        {
            if (!DialogUtils.isIgnored(word.charAt(i)))
            {
                buff.append(word.charAt(i));
            }
        }
        // With dictionary id 7, language id 3 and word "a-b", where '-' is ignored, the URL is
        // dict:/7?lang=3#ab.
        owner.viewer.openUrl(StringUtil.newBuilder("dict:/")
                .append(owner.viewer.controller.getCurrentDictionary().getDictionaryId())
                .append("?lang=")
                .append(lang)
                .append('#')
                .append(buff)
                .toString());
    }
}
