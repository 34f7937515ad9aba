package app.tasks;

/**
 * Applies the stored selection range to the engine when run; both null arguments are passed as
 * they stand.
 */
public class SelectRange implements Runnable
{
    public final ArticleViewer.Host owner;
    public final int selectionStart;
    public final int selectionEnd;

    public SelectRange(ArticleViewer.Host owner, int selectionStart, int selectionEnd)
    {
	this.owner = owner;
	this.selectionStart = selectionStart;
	this.selectionEnd = selectionEnd;
    }

    @Override
    public void run()
    {
	owner.viewer.engine.select(null, selectionStart, selectionEnd, null);
    }
}
