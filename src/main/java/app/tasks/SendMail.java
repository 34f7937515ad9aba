/*
 * Runnable that mails the captured body to the captured address through DialogUtils.sendMail, with
 * the subject from DialogUtils.getMailSubject. If no activity is found, the error is logged and
 * not thrown.
 */
package app.tasks;

import app.common.tasks.ContentController;

import android.content.ActivityNotFoundException;
import android.util.Log;

import app.purchase.DialogUtils;

public class SendMail implements Runnable
{
    public final ContentController.Host owner;
    public final String address;
    public final String body;

    public SendMail(ContentController.Host owner, String address, String body)
    {
        this.owner = owner;
        this.address = address;
        this.body = body;
    }

    @Override
    public void run()
    {
        try
        {
            // replaceAll takes a regex, and \<br\> matches the literal text <br>, so "a<br>b" is
            // sent as "ab".
            DialogUtils.sendMail(owner.viewer.activity,
                    address,
                    body.replaceAll("\\<br\\>", ""),
                    DialogUtils.getMailSubject(owner.viewer.activity));
        } catch (ActivityNotFoundException e)
        {
            Log.e("shdd", "Try send mailTo intent", e);
        }
    }
}
