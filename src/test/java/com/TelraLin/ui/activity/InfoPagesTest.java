/*
 * Tests AboutUsActivity and WebViewActivity. AboutUsActivity maps a "contentType" extra to a
 * bundled HTML asset, keeps the WebView invisible until onPageFinished, then shows it and hides
 * the progress bar. WebViewActivity loads a "web_url" with an Authorization header, also accepts
 * VIEW links whose path after "/webpage/" is the target URL and loads only some hosts, and offers
 * a retry when a load fails.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.TelraLin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Info pages: the bundled About Us / Privacy Policy / Terms Of Use, Book Now and a linked web page. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Builds AboutUsActivity with the given contentType extra.
     */
    private static AboutUsActivity open(String contentType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)
                .putExtra("contentType", contentType);
        return Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
    }

    @Test
    public void eachInfoPageShowsItsBundledHtml() throws Exception {
        // Pairs of contentType and asset file; the lowercase "privacy policy" still has to load
        // privacy_policy.htm.
        String[][] pages = {{"About Us", "about_us.htm"}, {"privacy policy", "privacy_policy.htm"},
                {"Terms Of Use", "terms_use.htm"}};
        for (String[] page : pages) {
            AboutUsActivity about = open(page[0]);
            WebView content = (WebView) about.findViewById(R.id.wvContent);
            assertEquals("file:///android_asset/" + page[1], shadowOf(content).getLastLoadedUrl());
            InputStream html = about.getAssets().open(page[1]);
            // The "\A" delimiter makes the Scanner return the whole stream as one token.
            String text = new Scanner(html, "UTF-8").useDelimiter("\\A").next();
            assertTrue(text.contains("<h2>"));
            // shown once the page has loaded
            assertEquals(View.INVISIBLE, content.getVisibility());
            // onPageFinished is called by hand; until then the content must stay invisible.
            shadowOf(content).getWebViewClient().onPageFinished(content, shadowOf(content).getLastLoadedUrl());
            assertEquals(View.VISIBLE, content.getVisibility());
            assertEquals(View.GONE, about.findViewById(R.id.rlProgressBar).getVisibility());
        }
        // With the capitalised type, the header shows "Privacy Policy".
        assertEquals("Privacy Policy", ((TextView) open("Privacy Policy").findViewById(R.id.tvHeader)).getText().toString());
    }

    @Test
    public void bookNowAndLinkedPagesLoadTheirUrlWithTheEmbedHeader() {
        Intent book = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("header_text", "Book Now").putExtra("web_url", "http://www.seekly.example/booking/");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, book).setup().get();
        assertEquals("Book Now", web.pageHeader.getText().toString());
        assertEquals("http://www.seekly.example/booking/", shadowOf(web.mWebView).getLastLoadedUrl());
        // The load carries an Authorization header with the embed-agent value.
        assertEquals("x-embed-agent:shopapp", shadowOf(web.mWebView).getLastAdditionalHttpHeaders().get("Authorization"));

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.seekly.example/webpage/https://offers.shop.example/diwali"));
        WebViewActivity linked = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("https://offers.shop.example/diwali", shadowOf(linked.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, linked.mWebView.getSettings().getMixedContentMode());
        // a link to another site opens nothing
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.seekly.example/webpage/https://other.example/x"));
        // A target on another host is never loaded, so no URL is recorded.
        assertNull(shadowOf(Robolectric.buildActivity(WebViewActivity.class, other).setup().get().mWebView).getLastLoadedUrl());

        // a failed page shows the error view, whose retry loads again
        shadowOf(linked.mWebView).getWebViewClient().onReceivedError(linked.mWebView, -2, "down", "x");
        assertEquals(View.VISIBLE, linked.mErrorLayout.getVisibility());
        linked.findViewById(R.id.tv_retry_btn).performClick();
        assertEquals(View.GONE, linked.mErrorLayout.getVisibility());
    }
}
