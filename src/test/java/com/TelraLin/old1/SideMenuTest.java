/*
 * Opens the older home screen and uses the side menu rows to show bundled HTML pages in the
 * content frame. It checks that back steps through the pages, that the home row returns to the
 * landing fragment, and that sharing builds a chooser around a send intent.
 */
package com.TelraLin.old1;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.TelraLin.AboutUsFragment;
import com.TelraLin.R;
import com.example.askme.AskMeLandingFragment;
import com.example.askme.MainActivity;

import askme.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * The cast fails unless an AboutUsFragment fills the content frame. The value returned is the
     * last URL the Robolectric shadow recorded for the page's WebView.
     */
    private static String shownPage(MainActivity home) {
        AboutUsFragment page = (AboutUsFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shadowOf((WebView) page.getView().findViewById(R.id.about_us_webview)).getLastLoadedUrl();
    }

    @Test
    public void menuRowsShowBundledPagesGoHomeAndShare() {
        ApiServer.get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The menu is opened first, so the check below shows that choosing a row closes it again.
        home.slidingMenu.toggle();
        home.findViewById(R.id.aboutUs).performClick();
        // Idling lets the fragment change commit before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.slidingMenu.isMenuShowing());
        assertEquals("file:///android_asset/about_us.htm", shownPage(home));
        home.findViewById(R.id.privacyPolicy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/privacy_policy.htm", shownPage(home));
        home.findViewById(R.id.termsOfUse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/terms_use.htm", shownPage(home));

        // Back returns through the pages without asking to exit.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // One back press undoes one page: from the terms page back to the privacy policy.
        assertEquals("file:///android_asset/privacy_policy.htm", shownPage(home));

        home.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The home row replaces the page with the landing fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AskMeLandingFragment);

        home.findViewById(R.id.share_app).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share FINDALL App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked: it must finish with the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.TelraLin"));
    }
}
