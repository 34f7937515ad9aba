package com.torvibex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.flow.CloseMarketClickListener;
import app.ui.flow.FinishOtherActivitiesCallback;
import app.ui.flow.OpenMarketClickListener;

import com.oup.elt.collocations.R;

/**
 * The not-purchased page, opened when the licence check refuses. The app's other screens close;
 * the page offers the store's page of the app, or to close.
 */
public class OpenMarketActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_market);
        ActionBarActivity.applyTheme(this);
        ActionBarActivity.visit(new FinishOtherActivitiesCallback(this));
        findViewById(R.id.open_market_store).setOnClickListener(new OpenMarketClickListener(this));
        findViewById(R.id.open_market_close).setOnClickListener(new CloseMarketClickListener(this));
    }
}
