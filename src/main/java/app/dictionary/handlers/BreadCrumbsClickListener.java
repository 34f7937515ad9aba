package app.dictionary.handlers;

import android.view.View;

/**
 * The breadcrumbs go back one level; with none left, the search box gets the focus.
 */
public class BreadCrumbsClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public BreadCrumbsClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // One level closes only while levels are open.
        if (BaseFragment.getAdapterHolder(fragment).isActive()) {
            BaseFragment.collapseHistory(fragment, true);
        }
        // This runs on every tap, so with no levels left the tap still reaches the search box.
        BaseFragment.resetIfEmpty(fragment);
    }
}
