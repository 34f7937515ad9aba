/*
 * Runnable that makes the web view run the page's scrollToFirstHighLight script, but only if the
 * viewer still shows a word whose start and end match the captured range.
 */
package app.tasks;

import app.common.tasks.ContentController;

import com.evrivo.core.WordItem;

public class ScrollToHighlight implements Runnable
{
    public final ContentController.Host owner;
    public final int start;
    public final int end;

    public ScrollToHighlight(ContentController.Host owner, int start, int end)
    {
	this.owner = owner;
	this.start = start;
	this.end = end;
    }

    @Override
    public void run()
    {
	// scroll only while the same word is still shown
	WordItem word = owner.viewer.currentWord;
	// A null current word means nothing is shown, so nothing runs.
	if (word != null && word.getStart() == start && owner.viewer.currentWord.getEnd() == end)
	{
	    owner.viewer.webView.loadUrl("javascript:scrollToFirstHighLight()");
	}
    }
}
