/*
 * Exercises DealDetailActivity in listings mode against the ApiServer. It loads deal 8001 with its
 * two offers, switches offers, and validates the name and phone in the get-deal dialog. It then
 * sends the voucher SMS recorded in SearchEndpoints.smsSent. Other tests check that reopening the
 * deal doesn't duplicate offers and that back closes an open search before leaving. They also
 * check that a reply with no deal leaves get deal without a dialog, and that a link to an unknown
 * deal shows the retry error.
 */
package com.TelraLin.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.Touch;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import askme.server.ApiServer;
import askme.server.SearchEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DealDetailActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
        ScreenWait.stillFrames();
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
    }

    private static String text(DealDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDealWithItsOffersAndSendsTheVoucherOfTheChosenOfferBySms() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("id", "8001");
        final DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        final RadioGroup offers = (RadioGroup) activity.findViewById(R.id.radioGroup);
        // The deal loads asynchronously, so the test waits until both offer radio buttons exist;
        // the first offer's prices show first, 1000 down to 700.
        ScreenWait.until(() -> offers.getChildCount() == 2);
        assertEquals("Deals", text(activity, R.id.toolbar_title));
        assertEquals("Flat 30% off on dinner at Spice Route", text(activity, R.id.dealTitle));
        assertEquals("Spice Route Restaurant", text(activity, R.id.dealMerchantName));
        assertEquals("1000", text(activity, R.id.dealActualPrice));
        assertEquals("700", text(activity, R.id.dealOfferPrice));
        assertEquals("Flat 30% off your dinner bill.", text(activity, R.id.dealDescription).trim());
        assertEquals("Not valid on public holidays.", text(activity, R.id.dealFinePrint));

        ((RadioButton) offers.getChildAt(1)).setChecked(true);
        assertEquals("2000", text(activity, R.id.dealActualPrice));
        assertEquals("1300", text(activity, R.id.dealOfferPrice));

        activity.findViewById(R.id.getDeal).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("Asha Rao");
        ((EditText) dialog.findViewById(R.id.mobileNumber)).setText("98100");
        dialog.findViewById(R.id.submitInfo).performClick();
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The count taken before sending is the index of the SMS that this submit adds.
        int sent = SearchEndpoints.smsSent.size();
        ((EditText) dialog.findViewById(R.id.mobileNumber)).setText("9810012345");
        dialog.findViewById(R.id.submitInfo).performClick();
        // The screen finishes once the voucher is sent, and only then is the recorded SMS read.
        ScreenWait.until(activity::isFinishing);
        JSONObject sms = SearchEndpoints.smsSent.get(sent);
        assertEquals("9810012345", sms.getString("phone"));
        assertEquals("Asha Rao", sms.getString("name"));
        // Only the fixed start of the coupon code is checked, since the code continues with
        // further characters. The rest of the message puts merchant, deal title and contact number
        // on their own lines.
        assertTrue(sms.getString("text").startsWith("Your Deal Coupon: AM8001-8102-"));
        assertTrue(sms.getString("text").contains("\nSpice Route Restaurant\nFlat 30% off on dinner at Spice Route\nContact no: 9810000001"));
    }

    @Test
    public void theDealOpenedAgainShowsEachOfferOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("id", "8001");
        ActivityController<DealDetailActivity> controller = Robolectric.buildActivity(DealDetailActivity.class, intent).setup();
        final RadioGroup offers = (RadioGroup) controller.get().findViewById(R.id.radioGroup);
        ScreenWait.until(() -> offers.getChildCount() == 2);
        // newIntent hands the same intent to the live activity, which reloads the deal. Two
        // buttons must remain afterwards with the first checked, so the offers are rebuilt rather
        // than appended.
        controller.newIntent(intent);
        final View loading = controller.get().findViewById(R.id.rlProgressBar);
        ScreenWait.until(() -> loading.getVisibility() == View.GONE);
        assertEquals(2, offers.getChildCount());
        assertTrue(((RadioButton) offers.getChildAt(0)).isChecked());
    }

    @Test
    public void backFirstClosesAnOpenSearchThenLeaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("id", "8001");
        final DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        ScreenWait.until(() -> activity.findViewById(R.id.rlProgressBar).getVisibility() == View.GONE);
        // Tapping the search bar opens the search view. The first back press only closes it, and
        // the second finishes the screen.
        Touch.tap(activity.findViewById(R.id.rl_search));
        assertTrue(activity.searchView.isSearchOpen());
        activity.onBackPressed();
        assertFalse(activity.searchView.isSearchOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getDealDoesNothingWhenTheReplyHadNoDeal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("id", "8001");
        RequestQueue queue = RequestManager.getRequestQueue();
        // With the Volley queue stopped, the deal's own request gets no answer, so the reply fed
        // in below is the only one the screen sees.
        queue.stop();
        try {
            // the deal's own request waits in the stopped queue
            DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
            // onResponse is called directly with an empty Deals array, after which tapping get
            // deal must open no dialog.
            activity.onResponse("{\"Deals\":[]}", 413);
            Touch.tap(activity.findViewById(R.id.getDeal));
            assertEquals(null, ShadowDialog.getLatestDialog());
        } finally {
            // Every pending request is cancelled before the queue restarts, so the held deal
            // request doesn't run once the queue is live again.
            queue.cancelAll(request -> true);
            queue.start();
        }
    }

    @Test
    public void aLinkToAnUnknownDealShowsTheErrorWithRetry() throws Exception {
        // An ACTION_VIEW link for deal 4040 takes the error path: the error layout shows with a
        // RETRY button, and the support layout stays hidden.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("askme://deal/4040"));
        final DealDetailActivity activity = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
        ScreenWait.until(() -> activity.findViewById(R.id.error_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.rl_support_layout).getVisibility());
        assertEquals("RETRY", text(activity, R.id.tv_retry_btn));
    }
}
