/*
 * Opens a title-less screen that shows a picture in a zoomable WebView. For the "img" tag, the
 * picture's numeric id is read from the URL path, its bytes are fetched from the current
 * dictionary and only its bounds are decoded to choose an initial scale that fits the screen. A
 * small HTML page with the encoded URL as the image source and that scale in its viewport tag is
 * then loaded under a fixed base URL. A "table" tag, like any other tag, loads an empty page.
 */
package com.torvibex.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import com.oup.elt.collocations.R;
import com.evrivo.core.Dictionary;

public class WebImage extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_image);
        webView = (WebView) findViewById(R.id.webImage);
        // Built-in zoom and a wide viewport let the page's viewport tag set the starting scale.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        Intent intent = getIntent();
        // Without an intent, the WebView stays empty.
        if (intent == null)
            return;
        String tag = intent.getStringExtra("tag");
        StringBuilder data = new StringBuilder();
        String url = intent.getStringExtra("url");

        if (tag.equals("img")) {
            float scale = 1.f;
            Dictionary d = LaunchApplication.getCurrentController().getCurrentDictionary();
            if (d != null) {
                try {
                    Uri imgUri = Uri.parse(url);
                    String imgPath = imgUri.getPath();
                    // A path such as "/12.jpg" becomes "12"; a path that is not a number throws,
                    // the exception is printed and the scale stays 1.
                    if (!TextUtils.isEmpty(imgPath)) {
                        if (imgPath.startsWith("/"))
                            imgPath = imgPath.substring(1);
                        if (imgPath.endsWith(".jpg"))
                            imgPath = imgPath.substring(0, imgPath.length() - 4);
                        int imgId = Integer.parseInt(imgPath);
                        if (imgId != -1) {
                            byte[] imageAsBytes = d.getPicture(imgId, -1);
                            if (imageAsBytes != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decoding bounds only fills outWidth and outHeight without
                                // building a bitmap.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);
                                int w = getResources().getDisplayMetrics().widthPixels;
                                int h = getResources().getDisplayMetrics().heightPixels;
                                // When the image is larger than the screen, the scale fits the
                                // dimension that overflows more. For example, a 2000x1000 image on
                                // a 1080x1920 screen compares 1920/1000 with 1080/2000, so the width is
                                // fitted at 1080/2000 = 0.54.
                                Boolean orientationPortrait = h / (float) options.outHeight <= w
                                        / (float) options.outWidth ? true : false;
                                // Only an image larger than the screen in either dimension is
                                // scaled; smaller ones keep a scale of 1.
                                if (options.outHeight > h || options.outWidth > w)
                                    scale = orientationPortrait ? h / (float) options.outHeight : w / (float) options.outWidth;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The page is built even when the picture lookup failed, using whatever scale was
            // reached.
            data.append("<html>");
            data.append("<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, initial-scale=");
            data.append(scale);
            data.append("\">");
            data.append("<img style='width: auto; height:auto;' src=\"")
                    .append(url != null ? TextUtils.htmlEncode(url) : null).append("\">");
            data.append("</html>");
        } else if (tag.equals("table")) {
        }
        // The image source is the URL from the intent, so it is resolved against this base URL.
        webView.loadDataWithBaseURL("shdd:/translation", data.toString(), "text/html", null, null);
    }
}
