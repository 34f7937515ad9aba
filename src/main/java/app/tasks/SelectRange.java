/*
 * Runnable that asks the viewer to select the captured range from selectionStart to selectionEnd.
 * The two null arguments are passed to viewer.select as they stand.
 */
package app.tasks;

import app.common.tasks.ContentController;

public class SelectRange implements Runnable
{
    public final ContentController.Host owner;
    public final int selectionStart;
    public final int selectionEnd;

    public SelectRange(ContentController.Host owner, int selectionStart, int selectionEnd)
    {
	this.owner = owner;
	this.selectionStart = selectionStart;
	this.selectionEnd = selectionEnd;
    }

    @Override
    public void run()
    {
	owner.viewer.select(null, selectionStart, selectionEnd, null);
    }
}
