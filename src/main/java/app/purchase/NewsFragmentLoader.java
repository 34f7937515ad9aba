/*
 * Reloads the given news fragment when run, so the reload can be posted as a Runnable.
 */
package app.purchase;

import com.torvibex.container.NewsFragment;

public class NewsFragmentLoader implements Runnable {

    public final NewsFragment fragment;

    public NewsFragmentLoader(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        NewsFragment.reload(fragment);
    }
}
