/*
 * Runnable that shares this app by passing the viewer's activity and its package name to
 * AppUtils.share.
 */
package app.tasks;

import app.common.tasks.ContentController;

import android.app.Activity;

import app.purchase.util.AppUtils;

public class ShareApp implements Runnable
{
    public final ContentController.Host owner;

    public ShareApp(ContentController.Host owner)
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
