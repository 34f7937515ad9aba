/*
 * Implements the account-flow callbacks for one activity by showing dialogs from AccountHelper and
 * continuing the activity's flow when they close. Each dialog is stored through
 * ActionBarActivity.setDialog, read back, cast to the type createDialog is expected to return,
 * given a dismiss callback and then shown. The dismiss callbacks clear the stored dialog and call
 * the matching continuation: afterAccountDialog, afterDictionaryCheck or afterProductDialogs. When
 * no dialog applies, the continuation is called directly.
 */
package app.ui.flow;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;

import app.dictionary.ui.AppSettings;
import app.purchase.DialogShower;
import app.purchase.DialogUtils;
import app.flow.purchase.account.AccountHelper;
import app.flow.purchase.account.ActivityCallback;
import app.flow.purchase.account.dialog.ConfirmDialog;
import app.flow.purchase.account.dialog.MessageDialog;
import app.flow.purchase.account.dialog.MultiSelectDialog;
import app.catalog.CatalogFilter;
import app.catalog.Product2;
import app.navigation.ActivityNavigator;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.LinkedList;
import java.util.List;

public class ActivityDialogPresenter implements ActivityCallback {

    public final ActionBarActivity activity;

    public ActivityDialogPresenter(ActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }


    @Override
    public void showAccountInaccessible() {
        if (activity.isFinishing()) {
            // activity already finished
            return;
        }

        if (!activity.isActive()) {
            return;
        }

        // The support e-mail is filled into the anchor template before that template is inserted,
        // which leaves only %subject% in the link; the following step replaces it with the
        // URI-encoded subject. The %email% replacement must therefore run before the %subject%
        // one.
        Spanned message = Html.fromHtml(
                activity
                        .getString(R.string.ivs_account_inaccessible)
                        .replace("%ivs_my%", AppSettings.getInstance().getIvsMy(activity))
                        .replace("%email%",
                                ("<a href=\"mailto:%email%?subject=%subject%\">%email%</a>"
                                        .replace("%email%", AppSettings.getInstance().getSupportEmail())))
                        .replace("%subject%", Uri.encode(
                                activity
                                        .getString(R.string.ivs_account_inaccessible_email_subject)
                                        .replace("%ivs_my%", AppSettings.getInstance().getIvsMy(activity)))));

        ActionBarActivity.setDialog(activity,
                AccountHelper.instance.createDialog(activity, message));

        // Relies on createDialog with a Spanned message returning a MessageDialog; any other type
        // would fail the cast.
        MessageDialog dialog = (MessageDialog) ActionBarActivity.getDialog(activity);
        // LinkMovementMethod makes the mailto link in the message clickable.
        LinkMovementMethod method = new LinkMovementMethod();
        dialog.messageView.setMovementMethod(method);
        dialog.dismissCallback = new DismissDialogNavListener(this);
        ActionBarActivity.getDialog(activity).show();
    }

    @Override
    public boolean handleAction() {
        // Nothing is done while the activity is inactive, yet the action is still reported as
        // handled.
        if (activity.isActive()) {
            if (!activity.getState().isReady()) {
                // show the dictionary list matching the last used filter
                CatalogFilter.FilterType lastFilter = CatalogFilter.loadLast();

                // A compareTo result of 0 means the same enum constant. Only that filter leads to
                // managing My Dictionaries; any other filter is passed to the find-dictionary
                // screen.
                if (lastFilter.compareTo(CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS) == 0) {
                    DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_MANAGE, null);
                } else {
                    DialogUtils.navigate(null, activity, ActivityNavigator.FIND_DICTIONARY_STATE, lastFilter);
                }
            } else {
                // A confirm dialog is offered only when the dictionary is enabled, a current
                // product exists and is not yet opened, and the app is not restarting; otherwise
                // the flow continues at once.
                if (AppSettings.getInstance().isDictionaryEnabled()
                        && LaunchApplication.getCurrentProduct() != null
                        && !LaunchApplication.isRestarting()
                        && !LaunchApplication.getCurrentProduct().isOpened()) {
                    ActionBarActivity.setDialog(activity,
                            AccountHelper.instance.createDialog(activity, LaunchApplication.getCurrentProduct()));

                    // When createDialog returns null, no dialog is shown and afterDictionaryCheck
                    // is not called from here.
                    if (ActionBarActivity.getDialog(activity) != null) {
                        ConfirmDialog dialog = (ConfirmDialog) ActionBarActivity.getDialog(activity);
                        dialog.dismissCallback = new DismissDialogRefreshListener(this);
                        ActionBarActivity.getDialog(activity).show();
                    }
                } else {
                    ActionBarActivity.afterDictionaryCheck(activity);
                }
            }
        }

        return true;
    }

    @Override
    public void showProductDialogs(List<Product2> products, List<Product2> newProducts) {
        if (activity.isFinishing()) {
            // activity already finished
            return;
        }

        // Any new product triggers DialogShower, whether or not that product is owned.
        if (!newProducts.isEmpty()) {
            new DialogShower().show();
        }

        LinkedList<Product2> unpaid = new LinkedList<>();

        // Only new products that are not owned are offered. For example, three new products of
        // which two are owned leave one, which gives a single confirm dialog.
        for (Product2 product : newProducts) {
            if (!product.isOwned()) {
                unpaid.add(product);
            }
        }

        // An inactive activity skips both dialog branches and reaches the else branch, which
        // continues the flow without asking.
        if (unpaid.size() == 1
                && activity.isActive()) {
            Product2 product = unpaid.get(0);

            ActionBarActivity.setDialog(activity,
                    AccountHelper.instance.createDialog(activity, product));

            // Without a dialog, the method returns without calling afterProductDialogs.
            if (ActionBarActivity.getDialog(activity) == null) {
                // no dialog was created
                return;
            } else {
                ConfirmDialog dialog = (ConfirmDialog) ActionBarActivity.getDialog(activity);
                dialog.dismissCallback = new DismissDialogListener(this);
            }
        } else if (unpaid.size() > 1
                && activity.isActive()) {
            ActionBarActivity.setDialog(activity,
                    AccountHelper.instance.createDialog(activity, unpaid));

            if (ActionBarActivity.getDialog(activity) == null) {
                // no dialog was created
                return;
            } else {
                MultiSelectDialog dialog = (MultiSelectDialog) ActionBarActivity.getDialog(activity);
                dialog.dismissCallback = new DismissMultiDialogListener(this);
            }
        } else {
            // there is no dialog to create
            ActionBarActivity.afterProductDialogs(activity);
            return;
        }

        // Reached only when a dialog was stored and given its dismiss callback.
        ActionBarActivity.getDialog(activity).show();
    }
}
