package app.tasks;

import android.app.Activity;

import app.purchase.util.AppUtils;

/**
 * Shares this app, identified by the host activity's own package name.
 */
public class ShareApp implements Runnable
{
    public final ArticleViewer.Host owner;

    public ShareApp(ArticleViewer.Host owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Activity activity = owner.viewer.activity;
        AppUtils.share(activity, activity.getPackageName());
    }
}
