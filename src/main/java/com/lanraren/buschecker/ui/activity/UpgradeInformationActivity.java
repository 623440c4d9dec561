/*
 * Displays upgrade notes passed as HTML in the "upgrade_info_html" extra. The full HTML is loaded
 * into a WebView. The text inside its first title element, formatted by Html.fromHtml with
 * SpanTagHandler, becomes the activity title.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.resources.R;
import com.lanraren.ui.BaseActivity;

public class UpgradeInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_information_activity);

        WebView webview = (WebView) findViewById(R.id.webview);
        String data = getIntent().getStringExtra("upgrade_info_html");
        String titleTxt = extractTitle(data);
        // When no complete title element is found, the whole HTML string is formatted as the
        // title.
        Spanned formattedTxt = Html.fromHtml(titleTxt, null, new SpanTagHandler());
        setTitle(formattedTxt);
        // With a null base URL, the page has no origin to resolve relative links against.
        webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    /**
     * Returns the text between the first "<title>" and the next "</title>"; for example
     * "<title>New</title><p>x" gives "New". Null, empty input, or input without a complete pair is
     * returned unchanged.
     */
    private String extractTitle(String html) {
        String title = html;
        if (!TextUtils.isEmpty(title)) {
            int start = title.indexOf("<title>");
            if (-1 != start) {
                start += "<title>".length();
                // "<title>" at the very end of the string leaves nothing to search, so the input
                // is kept.
                if (start < html.length()) {
                    int end = html.indexOf("</title>", start);
                    if (-1 != end) {
                        title = html.substring(start, end);
                    }
                }
            }
        }
        return title;
    }

}
