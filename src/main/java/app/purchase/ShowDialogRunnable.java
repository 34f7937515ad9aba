/*
 * When run, relaunches the product dialog using the pending install's dialog, activity, product
 * and licence, read at run time.
 */
package app.purchase;

public class ShowDialogRunnable implements Runnable {
    public final PendingInstall task;
    public ShowDialogRunnable(PendingInstall task) {
        this.task = task;
    }
    @Override
    public void run() {
        PurchaseDialogs.ProductDialog.launch(task.dialog, task.activity, task.product, task.licence);
    }
}
