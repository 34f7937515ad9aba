/*
 * Reads the Content-Length of a URL on a background thread by opening and connecting a
 * URLConnection, then hands the length to callback on the UI thread. An IOException yields null,
 * which onPostExecute turns into 0. A missing header gives getContentLength's -1, which is passed
 * on unchanged.
 */
package app.dictionary.handlers;

import android.os.AsyncTask;

import com.torvibex.container.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class ContentLengthTask extends AsyncTask<Void, Void, Integer> {

	public final String url;
	public final Utils.Transformer callback;

	public ContentLengthTask(String url, Utils.Transformer callback) {
		super();
		this.url = url;
		this.callback = callback;
	}

	@Override
	public Integer doInBackground(Void... params) {
		Integer result = null;
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			connection.connect();
			int contentLength = connection.getContentLength();
			// Only HTTP connections have a disconnect method.
			if(connection instanceof HttpURLConnection){
				((HttpURLConnection) connection).disconnect();
			}
			result = Integer.valueOf(contentLength);

		}catch (IOException ex) {
		}
		return result;
	}

	// can use UI thread here
	@Override
	public void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		callback.convert(null == result ? 0 : result.intValue());
	}
}
