/*
 * Applies the result of a background refresh to the stored activations. An ApiException with code
 * -21 or -222 removes every owned product and refreshes the license sync. A license list
 * containing the app's ISBN activates the current product if nothing is owned yet. A non-empty
 * list without that ISBN deactivates it if something is owned. Each change is reported to
 * licenseSync.update as added and removed lists. Other errors, null results and empty lists change
 * nothing, and finish is called at the end in every case.
 */
package app.ivs.login;

import app.catalog.Product2;
import app.dictionary.ui.AppSettings;
import app.flow.purchase.account.AccountHelper;
import app.usercore.ApiException;

import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shdd.android.components.zanichelli.usercore.classes.License;

public class RefreshCallback implements LoginListener {
    public final LoginProvider manager;

    public RefreshCallback(LoginProvider manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(LoginResult result) {
        if (result != null && result.exception instanceof ApiException) {
            final ApiException exception = (ApiException) result.exception;

            if (exception.code == -21 ||
                exception.code == -222) {
                for (final Product2 product : manager.getOwnedProducts()) {
                    manager.removeActivation(product);
                }

                AccountHelper.licenseSync.refresh();
            }
        } else if (result != null && result.licenses != null) {
            // Read before any change, so it reflects ownership as it stood before this refresh.
            final List<Product2> mine = manager.getOwnedProducts();

            // An empty license list neither grants nor revokes anything.
            if (!result.licenses.isEmpty()) {
                boolean isHasProduct = false;

                for (License currentLicense : result.licenses) {
                    if (AppSettings.getInstance().getIsbn().equals(currentLicense.isbn)) {
                        isHasProduct = true;
                        break;
                    }
                }

                if (isHasProduct) {
                    // Saving only when nothing is owned means a refresh that confirms an existing
                    // activation changes nothing; with nothing owned and a match, update gets
                    // added=[current] and removed=[].
                    if (mine.size() < 1) {
                        manager.saveActivation(LaunchApplication.getCurrentProduct(), null);

                        AccountHelper.licenseSync.update(
                            Collections.singletonList(LaunchApplication.getCurrentProduct()),
                            new ArrayList<Product2>()
                        );
                    }
                } else if (mine.size() > 0) {
                    // Only the current product is removed, even if the owned list holds others.
                    manager.removeActivation(LaunchApplication.getCurrentProduct());

                    AccountHelper.licenseSync.update(
                        new ArrayList<Product2>(),
                        Collections.singletonList(LaunchApplication.getCurrentProduct())
                    );
                }
            }
        }

        // Reached on every path, including a null result, so the syncing flag is always cleared.
        LoginProvider.finish(manager);
    }
}
