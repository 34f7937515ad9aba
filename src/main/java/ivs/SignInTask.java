package ivs;

import android.os.AsyncTask;
import android.widget.Toast;

import app.catalog.Product2;
import app.flow.purchase.account.AccountHelper;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

import java.util.LinkedList;
import java.util.Map;

import lib.ivs.api.client.IvsClient;
import lib.ivs.api.client.core.IvsException;
import lib.ivs.api.client.core.IvsStatus;
import lib.ivs.api.client.model.DeviceInfo;
import lib.ivs.api.client.model.IvsActivatedCustomerSerials;
import lib.ivs.api.client.model.UserData;

/**
 * Signs in to the IVS account: the account's server must accept the login and name its activated
 * serials. Then the sign-in is kept and the serials license their products; otherwise the user is
 * told that it failed.
 */
public class SignInTask extends AsyncTask<Void, Void, IvsStatus> {
    public final IvsActivation activation;
    public final ActionBarActivity activity;
    public final String login;
    public final String password;
    public Map<Product2, Object> serials;

    public SignInTask(IvsActivation activation, ActionBarActivity activity, String login, String password) {
        this.activation = activation;
        this.activity = activity;
        this.login = login;
        this.password = password;
    }

    @Override
    protected IvsStatus doInBackground(Void... params) {
        IvsStorage store = new IvsStorage(activity);
        UserData user;
        try {
            user = UserData.create(store, login, password);
        } catch (IvsException e) {
            return IvsStatus.PRE_SEND_INVALID_USER_DATA;
        }
        IvsActivatedCustomerSerials result = new IvsClient(store).getActivatedSerials(user);
        if (result.status == IvsStatus.OK) {
            store.save(user);
            activation.markRefreshed();
            serials = IvsActivation.activeSerialsByProduct(IvsClient.filterByPlatform(result.serials,
                    DeviceInfo.Platform.ANDROID, DeviceInfo.Platform.ANY));
        }
        return result.status;
    }

    @Override
    protected void onPostExecute(IvsStatus status) {
        if (activity.isFinishing()) {
            return;
        }
        if (status != IvsStatus.OK) {
            AccountHelper.showError(activity, ResourceUtils.getStringByName("ivs_error")).show();
            return;
        }
        LinkedList<Product2> products = new LinkedList<>();
        LinkedList<Product2> removed = new LinkedList<>();
        activation.updateActivations(serials, products, false, removed);
        AccountHelper.licenseSync.update(products, removed);
        Toast.makeText(activity, activity.getString(R.string.ivs_logged_in_toast).replace("%username%", login),
                Toast.LENGTH_LONG).show();
        new ManageDictionariesListener(new DialogHost(activity)).onDismiss(null, true);
    }
}
