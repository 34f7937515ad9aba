package com.evrivo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab of the words screen's tab row: it stands for a word list (by name) and shows whether it
 * is the current tab.
 */
public class TabButton extends TextView {
    private final String listName;
    private boolean currentTab;

    public TabButton(Context context, String listName) {
        super(context);
        this.listName = listName;
        setText(listName);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    public String getListName() {
        return listName;
    }

    public boolean isCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(boolean currentTab) {
        this.currentTab = currentTab;
        setSelected(currentTab);
        setTypeface(null, currentTab ? Typeface.BOLD : Typeface.NORMAL);
    }
}
