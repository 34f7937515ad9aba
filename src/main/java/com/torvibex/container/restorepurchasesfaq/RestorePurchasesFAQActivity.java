package com.torvibex.container.restorepurchasesfaq;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * Answers to the questions of a restore that found nothing: where purchases come from and what to
 * check. Opened from the "nothing to restore" dialog, with how the screen below was opened ("w").
 */
public class RestorePurchasesFAQActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_purchases_faq);
        setTitle(R.string.restore_purchases_faq_title);
        // The action bar may be absent, so it is checked before use.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView text = (TextView) findViewById(R.id.restore_purchases_faq_text);
        // The text resource holds HTML. LinkMovementMethod makes its links respond to taps.
        text.setText(Html.fromHtml(getString(R.string.restore_purchases_faq_text)));
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen, which goes back to whatever opened it.
        finish();
        return true;
    }
}
