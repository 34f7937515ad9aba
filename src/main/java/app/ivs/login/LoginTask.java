/*
 * Background task that signs in to the user-core service, fetches the user's licenses and reports
 * to a LoginListener on the main thread. Credentials come from the constructor, which also stores
 * them, or from the stored preferences, which lets a refresh reuse the last login. doInBackground
 * first opens a service session, then authenticates the user on that session and requests licenses
 * with the returned login id. onPostExecute wraps the outcome in a LoginResult: licenses, an error
 * message with its exception, or neither.
 */
package app.ivs.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.purchase.util.ResourceUtils;
import app.purchase.ListType;
import app.usercore.ApiException;
import app.usercore.ServerType;
import app.usercore.UserCoreClient;

import com.torvibex.dictionary.LaunchApplication;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONException;

import retrofit2.Call;

import shdd.android.components.zanichelli.usercore.classes.GetLicensesResult;

public class LoginTask extends AsyncTask<Void, Void, GetLicensesResult> {
    public final LoginListener callback;
    /**
     * Field initializers run before the constructor body, so both constructors can already read
     * and write these preferences.
     */
    public final SharedPreferences prefs = ListType.getPreferences(LaunchApplication.instance, ListType.BuyState, false);
    public final String login;
    public final String password;
    public Exception error = null;

    public String errorMessage = null;

    public LoginTask(LoginListener callback) {
        // Either value is null if nothing was stored; doInBackground then skips the network and
        // returns null.
        this.login = prefs.getString("user_login", null);
        this.password = prefs.getString("user_password", null);

        this.callback = callback;
    }

    public LoginTask(String login, String password, LoginListener callback) {
        this.login = login;
        this.password = password;

        this.callback = callback;

        // The credentials are saved before any login attempt, so they are kept for later refreshes
        // even if this attempt fails.
        prefs.edit()
            .putString("user_login", login)
            .putString("user_password", password)
            .apply();
    }

    @Override
    public GetLicensesResult doInBackground(Void... voids) {
        GetLicensesResult licenses = null;

        // With missing credentials there is no request, no licenses and no error message, so the
        // listener gets a result with neither.
        if (login != null && password != null) {
            final UserCoreClient exp = new UserCoreClient(ServerType.TEST);

            try {
                // A service-level login comes first; its session id is reused for user
                // authentication and for the license request.
                final Call call = exp.service.login("YOUR_API_USER", "YOUR_API_PASSWORD");
                final String sessionId = exp.parse(
                    exp.sessionType,
                    exp.execute(call, Collections.emptyList())
                ).sessionId;

                licenses = exp.getLicenses(
                    sessionId,
                    exp.authenticate(sessionId, login, password).loginId,
                    true,
                    true
                );
            } catch (ApiException exception) {
                exception.printStackTrace();

                error = exception;
                // API failures show the server's description, while I/O and JSON failures below
                // get the generic ivs_error string.
                errorMessage = exception.description;
            } catch (IOException | JSONException exception) {
                exception.printStackTrace();

                error = exception;
                errorMessage = ResourceUtils.getStringByName("ivs_error");
            }
        }

        return licenses;
    }

    @Override
    public void onPostExecute(GetLicensesResult result) {
        // A result whose license list is null is treated like no result: an error message if one
        // was set, otherwise an empty result.
        if (result != null && result.licenses != null) {
            callback.onResult(new LoginResult(null, result.licenses, login));
        } else {
            if (errorMessage != null) {
                LoginResult loginResult = new LoginResult(errorMessage, null, login);
                loginResult.exception = error;
                callback.onResult(loginResult);
            } else {
                callback.onResult(new LoginResult(null, null, login));
            }
        }
    }
}
