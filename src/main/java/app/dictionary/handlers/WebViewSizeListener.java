/*
 * On each web view resize, measures it through AppSettings, shows or hides the wrapped view's
 * title, and applies the measured width and height.
 */
package app.dictionary.handlers;

import android.view.View;
import android.view.ViewGroup;

import com.oup.elt.collocations.R;
import com.evrivo.widget.WebView;

import app.dictionary.ui.AppSettings;

public final class WebViewSizeListener implements WebView.ResizeListener {

	public final View view;

	public WebViewSizeListener(View view) {
		this.view = view;
	}

	@Override
	public void onViewResized(View webView) {
		final AppSettings.ViewLayout layout = AppSettings.getInstance().measure(webView);
		View title = view.findViewById(R.id.title);
		if(null != title){
			title.setVisibility(layout.showTitle ? View.VISIBLE : View.GONE);
		}
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Layout params are reassigned only when a dimension changed, so unchanged sizes skip
		// setLayoutParams and the layout pass it requests.
		if((layoutParams.width != layout.width) || (layoutParams.height != layout.height)){
			layoutParams.width = layout.width;
			layoutParams.height = layout.height;
			view.setLayoutParams(layoutParams);
		}
	}
}
