/*
 * Drives GroceryWebview's Back handling across three pages, reporting page starts by calling the
 * WebViewClient's onPageStarted directly instead of loading real pages. On the order confirmation
 * page Back is ignored, on the order create page Back reloads the shop's start URL, and on the
 * start URL Back finishes the screen.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.TelraLin.AskMe;
import com.TelraLin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroceryWebviewTest {

    /**
     * Start URL passed as "web_url"; it is also the page that Back returns to from the order
     * create page.
     */
    private static final String SHOP = "https://portal.store-front.example/grocery";

    @Test
    public void opensTheShopAndKeepsTheCheckoutPagesOnBack() {
        Intent intent = new Intent(AskMe.getInstance(), GroceryWebview.class).putExtra("web_url", SHOP);
        GroceryWebview screen = Robolectric.buildActivity(GroceryWebview.class, intent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
        // The screen must block mixed content and keep the default cache mode.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());

        // the order confirmation page ignores back
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.store-front.example/order/confirmation", null);
        // The confirmation page has just started, so Back must leave the screen open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // the order create page goes back to the shop's start page
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.store-front.example/order/create", null);
        // A blank page is loaded first, so the next assertion can only pass if Back loaded the
        // shop URL again.
        web.loadUrl("about:blank");
        screen.onBackPressed();
        assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());

        // at the start page back leaves the shop
        shadowOf(web).getWebViewClient().onPageStarted(web, SHOP, null);
        // On the start URL, Back finishes the activity.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
