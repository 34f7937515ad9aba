/*
 * Switches the search fragment to its empty state by hiding the list and progress, showing the
 * empty view without its buy section and showing the header with empty text; it touches views, so
 * it must run on the UI thread.
 */
package app.dictionary.search;

import android.view.View;

import app.dictionary.core.list.ListView2;

import com.oup.elt.collocations.R;

public class ShowSearchResultsTask implements Runnable {

  public final SearchFragment owner;

  public ShowSearchResultsTask(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    SearchFragment holder = owner;
    ListView2 list = holder.listView;
    View progressView = holder.progressView;

    list.view.setVisibility(View.GONE);

    progressView.setVisibility(View.GONE);

    holder.emptyView.setVisibility(View.VISIBLE);
    holder.emptyView.findViewById(R.id.buyc).setVisibility(View.GONE);
    holder.setHeaderVisible(true, "");
  }
}
