package com.torvibex.container;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dictionary.ui.AppSettings;
import app.purchase.util.AppUtils;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

/**
 * The launcher. Until the privacy policy is accepted it shows the policy, a link to its full text
 * and an accept button;
 * once accepted it hands on to the home screen with the launch intent's extras.
 */
public class OnStartPrivacyPolicyActivity extends AppCompatActivity {
    private static final String PREFS = "privacy_policy";
    private static final String KEY_ACCEPTED = "accepted";

    /**
     * Goes through the application instance, so it needs no activity. It is false until the accept
     * button is pressed.
     */
    public static boolean isPolicyAccepted() {
        return prefs(LaunchApplication.instance).getBoolean(KEY_ACCEPTED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An accepted policy skips the layout, and the return keeps the views from being set up on
        // a finishing screen.
        if (isPolicyAccepted()) {
            openHome();
            return;
        }
        setContentView(R.layout.privacy_policy);
        findViewById(R.id.privacy_policy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(OnStartPrivacyPolicyActivity.this, AppSettings.getInstance().getPrivacyPolicyUrl());
            }
        });
        findViewById(R.id.privacy_policy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so isPolicyAccepted is already true when the home screen opens.
                prefs(OnStartPrivacyPolicyActivity.this).edit().putBoolean(KEY_ACCEPTED, true).apply();
                openHome();
            }
        });
    }

    /** Hands on to the home screen, the catalog, with the launch intent's extras. */
    private void openHome() {
        Intent home = new Intent(this, CatalogoActivity.class);
        // The launch extras go on to the catalog, so it gets what the launch carried.
        if (getIntent().getExtras() != null) {
            home.putExtras(getIntent().getExtras());
        }
        startActivity(home);
        // Finished so that back from the catalog does not return to this screen.
        finish();
    }
}
