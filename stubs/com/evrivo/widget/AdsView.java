/*
 * Stand-in for the ad view com.evrivo.widget.AdsView of the ad library, which can't be had here: a
 * plain view that shows no ad. UrlClickListener only asks it for its context.
 */
package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdsView extends View {
    public AdsView(Context context) {
        super(context);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
