package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A tab of the full-text results: the name of the list it shows and whether it is the tab shown.
 */
public class TabButton extends Button {
    private String listName;
    /**
     * Set only through setCurrentTab, which also updates the selected state.
     */
    private boolean currentTab;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public boolean isCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(boolean currentTab) {
        this.currentTab = currentTab;
        // Keeps the view's selected state, and so its selected drawables, in step with the flag.
        setSelected(currentTab);
    }
}
