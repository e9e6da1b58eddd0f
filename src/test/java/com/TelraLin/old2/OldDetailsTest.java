/*
 * Runs the older version's lead form, listing detail, payment, photo and deal screens against the
 * local ApiServer. It reads what the server recorded through Old2Endpoints' static collections:
 * leads, SMS, emails, saved deals, verification codes and vouchers. Each screen the app opens is
 * rebuilt from getNextStartedActivity, so the tests follow the app's own intents and extras. Those
 * collections are shared across tests, so checks use a size taken beforehand or the last entry
 * instead of expecting them to be empty.
 */
package com.TelraLin.old2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.TelraLin.ui.activity.WebViewActivity;
import com.example.askme.AskMeResultsFragment;
import com.example.askme.AskmeDetailActivity;
import com.example.askme.AskmeDetailThumnailActivity;
import com.example.askme.AskmePaymentWebview;
import com.example.askme.DealsDetailsActivity;
import com.example.askme.DealsDetailsActivityNew;
import com.example.askme.SearchResultsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import askme.server.ApiServer;
import askme.server.Old2Endpoints;

import static com.TelraLin.old2.OldSearchResultsTest.searchIntent;
import static com.TelraLin.old2.OldSearchResultsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's lead form and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class OldDetailsTest {

    /**
     * The returned server is not kept; the call runs before each test for its effect.
     */
    @Before
    public void startServer() {
        ApiServer.get();
    }

    /**
     * Sets the text directly, without key events. Any TextWatcher on the field still runs.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void leadFormSuggestsLocalitiesChecksTheFieldsAndPostsTheLead() throws Exception {
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("dentist", "", "Delhi", true, "search")).setup().get();
        // The form is opened only once the search results list exists and has its adapter.
        waitFor(() -> AskMeResultsFragment.askmeListView != null && AskMeResultsFragment.askmeListView.getAdapter() != null);
        activity.findViewById(R.id.lead_management_form).performClick();
        // The form is a DialogFragment shown under the tag "fragment_". It is added
        // asynchronously, so the test waits for it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_");
        View form = dialog.getView();

        final AutoCompleteTextView locality = (AutoCompleteTextView) form.findViewById(R.id.txt_locality);
        locality.setText("sa");
        // Until the first suggestions arrive the field has no adapter, so getCount throws; that is
        // treated as not ready yet.
        waitFor(() -> {
            try {
                return locality.getAdapter().getCount() > 0;
            } catch (NullPointerException beforeFirstResults) {
                return false;
            }
        });
        assertEquals("Saket", locality.getAdapter().getItem(0));
        // Picking the first suggestion calls the listener with a null parent and view. The field
        // must then hold the picked locality.
        locality.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Saket", locality.getText().toString());

        type(form, R.id.txt_name, "Asha");
        type(form, R.id.txt_phone, "9810012345");
        type(form, R.id.txt_email, "asha-at-mail");
        form.findViewById(R.id.submit_button).performClick();
        // An email without "@" is rejected with a toast before any lead is sent.
        assertEquals("Please enter the valid e-mail id.", ShadowToast.getTextOfLatestToast());

        // leads is shared between tests, so its size now marks where this test's lead will go.
        int before = Old2Endpoints.leads.size();
        type(form, R.id.txt_email, "asha@mail.example");
        form.findViewById(R.id.submit_button).performClick();
        // Waits for both the recorded lead and the thank-you toast, so the post and its reply have
        // each happened.
        waitFor(() -> Old2Endpoints.leads.size() > before
                && "Thank you! your request had been accepted. We will get back to you shortly.".equals(ShadowToast.getTextOfLatestToast()));
        // The new lead sits at the index saved above. It carries the search's city and keyword
        // together with the picked locality and typed phone.
        JSONObject lead = Old2Endpoints.leads.get(before);
        assertEquals("Delhi", lead.getString("city"));
        assertEquals("dentist", lead.getString("keyword"));
        assertEquals("Saket", lead.getString("locality"));
        assertEquals("9810012345", lead.getString("phone"));
    }

    @Test
    public void listingDetailShowsRatingContactsBuyAndPhotos() throws Exception {
        // The static field is set directly because no search screen runs in this test.
        SearchResultsActivity.askmeLookfor = "dentist";
        Intent intent = new Intent(AskMe.getInstance(), AskmeDetailActivity.class);
        // A comma-separated list of slugs. The third, at row index 2, must show as "Root Canal
        // Treatment", hyphens turned to spaces and each word capitalised.
        intent.putExtra("PRODUCTS_SERVICES_", "dentists,teeth-whitening,root-canal-treatment");
        intent.putExtra("LISTINGID", "L101");
        intent.putExtra("COMPANY_NAME", "Smile Dental Clinic");
        intent.putExtra("COMPANY_ADRESS", "12 Press Enclave, Delhi");
        final AskmeDetailActivity activity = Robolectric.buildActivity(AskmeDetailActivity.class, intent).setup().get();
        LinearLayout products = (LinearLayout) activity.findViewById(R.id.products_services_listview);
        assertEquals("Root Canal Treatment", ((TextView) products.getChildAt(2).findViewById(R.id.list_row)).getText().toString());
        // The buy button becoming visible marks the detail reply as handled, after which the
        // rating and description are checked.
        waitFor(() -> activity.findViewById(R.id.buy_advertise).getVisibility() == View.VISIBLE);
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.askme_details_rating)).getRating(), 0.01);
        assertEquals("Family dental care since 1998.", ((TextView) activity.findViewById(R.id.description_text)).getText().toString());

        // contacts: the landline and the mobile ("null" is no number)
        activity.findViewById(R.id.contacts_layout).performClick();
        // The contacts list is a DialogFragment under the same "fragment_" tag as the lead form.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_") != null);
        View contacts = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_")).getView();
        ListView numbers = (ListView) contacts.findViewById(R.id.contact_numbers_list);
        // Only two rows are listed. Row 1 is the mobile, and clicking it must start a dial intent
        // with a "tel:" URI for that number.
        assertEquals(2, numbers.getAdapter().getCount());
        numbers.performItemClick(null, 1, 0);
        assertEquals("tel:9810000101", shadowOf(activity).getNextStartedActivity().getDataString());

        // Buy opens the payment page
        activity.findViewById(R.id.buy_advertise).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(AskmePaymentWebview.class.getName(), buy.getComponent().getClassName());
        // The payment screen is built from the intent the buy button started, and its WebView must
        // load a payment URL ending in the listing id.
        AskmePaymentWebview payment = Robolectric.buildActivity(AskmePaymentWebview.class, buy).setup().get();
        assertEquals("https://pay.shop.example/buy/L101",
                shadowOf((WebView) payment.findViewById(R.id.askme_payment_webView)).getLastLoadedUrl());

        // the photo strip opens the full images at the tapped one
        com.example.askme.HorizontalListView photos = (com.example.askme.HorizontalListView) activity.findViewById(R.id.photos_thumnail_list);
        // HorizontalListView adds one child per adapter item, so child 1 is the second photo.
        assertEquals(2, photos.getAdapter().getCount());
        // HorizontalListView has no item-click dispatch of its own, so the click goes straight to
        // the child view.
        photos.getChildAt(1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(AskmeDetailThumnailActivity.class.getName(), full.getComponent().getClassName());
        AskmeDetailThumnailActivity pager = Robolectric.buildActivity(AskmeDetailThumnailActivity.class, full).setup().get();
        // The full-size pager opens at the tapped photo's index.
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.myfivepanelpager)).getCurrentItem());
    }

    /**
     * Runs an all-deals search for Delhi, waits for the deals list, finds the row whose DealList
     * name matches, clicks it, and builds the deal screen from the intent that click started.
     */
    private DealsDetailsActivity openDeal(String name) throws Exception {
        final SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("", "", "Delhi", false, "all_deals")).setup().get();
        // The header is the city in upper case after "DEALS IN".
        assertEquals("DEALS IN DELHI", ((TextView) results.findViewById(R.id.resultsHeader)).getText().toString());
        waitFor(() -> results.findViewById(R.id.deals_listing_listview) != null
                && ((ListView) results.findViewById(R.id.deals_listing_listview)).getAdapter() != null);
        ListView deals = (ListView) results.findViewById(R.id.deals_listing_listview);
        // Four deals are held for the city, and the scan below walks them by index until the name
        // matches.
        assertEquals(4, deals.getAdapter().getCount());
        int index = 0;
        while (!((com.TelraLin.DealList) deals.getAdapter().getItem(index)).name.equals(name)) {
            index++;
        }
        // performItemClick runs the list's own click listener, so the started intent is the app's.
        deals.performItemClick(null, index, 0);
        Intent opened = shadowOf(results).getNextStartedActivity();
        return Robolectric.buildActivity(DealsDetailsActivity.class, opened).setup().get();
    }

    @Test
    public void dealVoucherGoesThroughTheSmsVerificationAndEmail() throws Exception {
        final DealsDetailsActivity deal = openDeal("Teeth cleaning at Rs 499");
        // The deal screen shows the merchant's name, the description lines joined by a newline,
        // and the validity date.
        assertEquals("Smile Dental Clinic", ((TextView) deal.findViewById(R.id.deal_name)).getText().toString());
        assertEquals("Scaling and polishing\nWalk in", ((TextView) deal.findViewById(R.id.deal_desc)).getText().toString());
        assertEquals("Valid till 07-Mar-2030", ((TextView) deal.findViewById(R.id.deal_validdate)).getText().toString());
        // related: the other dentist deals of the city, not this one
        waitFor(() -> ((LinearLayout) deal.findViewById(R.id.related_deals_listing)).getChildCount() == 2);

        // Share starts a chooser; the inner intent's text is the deal name, a newline, then the
        // deal's page URL.
        deal.findViewById(R.id.deal_share).performClick();
        Intent share = shadowOf(deal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Teeth cleaning at Rs 499\nhttps://deals.shop.example/d501", share.getStringExtra(Intent.EXTRA_TEXT));

        // For this deal, download opens a CustomDialog form rather than a web page.
        deal.findViewById(R.id.deal_download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.TelraLin.CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        type(popup.getWindow().getDecorView(), R.id.dd_txt_name, "Asha");
        type(popup.getWindow().getDecorView(), R.id.dd_txt_email, "asha@mail.example");
        // An eight-digit mobile is rejected with a toast, and the same form stays open for the
        // retry.
        type(popup.getWindow().getDecorView(), R.id.dd_txt_phone, "98100123");
        popup.findViewById(R.id.submit_button).performClick();
        assertEquals("Please enter the valid mobile number.", ShadowToast.getTextOfLatestToast());
        type(popup.getWindow().getDecorView(), R.id.dd_txt_phone, "9810055555");
        popup.findViewById(R.id.submit_button).performClick();

        // a new number first gets a verification code
        waitFor(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().findViewById(R.id.code_value) != null);
        // A new number gets a code prompt first.
        Dialog ask = ShadowDialog.getLatestDialog();
        // A code that does not match brings a fresh prompt and a toast, both checked below.
        type(ask.getWindow().getDecorView(), R.id.code_value, "0000");
        ask.findViewById(R.id.submit_code).performClick();
        // The wait is for a prompt that is not the earlier one, and that prompt must show a code
        // field.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().findViewById(R.id.code_value) != null);
        assertEquals("Verification code is not matching. Please enter the correct code which has been sent to your phone.",
                ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        // The code the server recorded for this number, so this attempt matches.
        type(again.getWindow().getDecorView(), R.id.code_value, Old2Endpoints.verification.get("9810055555"));
        again.findViewById(R.id.submit_code).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the loading
        // spinner would end the wait before the result dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Deal has been downloaded. You will be getting an sms/e-mail shortly.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The last SMS sent is this deal's: it goes to the verified number, and its body opens
        // with the coupon line and includes the validity date.
        Map<String, String> sms = Old2Endpoints.smsSent.get(Old2Endpoints.smsSent.size() - 1);
        assertEquals("9810055555", sms.get("mobile"));
        assertTrue(sms.get("body").startsWith("Your Deal Coupon: AM501"));
        assertTrue(sms.get("body").contains("Valid upto : 07-Mar-2030"));
        // The email and the saved-deal record come separately, so both are awaited.
        waitFor(() -> !Old2Endpoints.emails.isEmpty() && !Old2Endpoints.savedDeals.isEmpty());
        assertEquals("asha@mail.example", Old2Endpoints.emails.get(Old2Endpoints.emails.size() - 1).get("email"));
        Map<String, String> saved = Old2Endpoints.savedDeals.get(Old2Endpoints.savedDeals.size() - 1);
        assertEquals("D501", saved.get("dealid"));
        // "Your Deal Coupon: " is 18 characters, so this substring is the coupon code up to the
        // first newline. It must equal the code that was saved for the deal.
        assertEquals(sms.get("body").substring(18, sms.get("body").indexOf('\n')), saved.get("code"));
        // The code minus its first five characters ("AM501") keys the voucher, which is now marked
        // expired.
        assertTrue(Old2Endpoints.vouchers.get(saved.get("code").substring(5)).getBoolean("expired"));
    }

    /**
     * A deal in a city whose name contains "&" has no voucher left, yet still asks for the buyer's
     * details and saves them along with that city.
     */
    @Test
    public void soldOutDealInDamanAndDiuStillTakesTheBuyersDetails() throws Exception {
        final SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("", "", "Daman & Diu", false, "all_deals")).setup().get();
        waitFor(() -> results.findViewById(R.id.deals_listing_listview) != null
                && ((ListView) results.findViewById(R.id.deals_listing_listview)).getAdapter() != null);
        // Touch.tap sends a real press and release through the window, so the list's own touch
        // path picks the row rather than performItemClick.
        Touch.tap(((ListView) results.findViewById(R.id.deals_listing_listview)).getChildAt(0));
        DealsDetailsActivity deal = Robolectric.buildActivity(DealsDetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        // no voucher left: the buyer's details are still asked for, and saved with the city
        Touch.tap(deal.findViewById(R.id.deal_download));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.TelraLin.CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        type(popup.getWindow().getDecorView(), R.id.dd_txt_name, "Asha");
        type(popup.getWindow().getDecorView(), R.id.dd_txt_email, "asha@mail.example");
        type(popup.getWindow().getDecorView(), R.id.dd_txt_phone, "9810066666");
        Touch.tap(popup.findViewById(R.id.submit_button));
        // Waits until a saved record for deal D601 appears, then checks that record also holds the
        // city exactly as given.
        waitFor(() -> Old2Endpoints.savedDeals.stream().anyMatch(saved -> saved.get("dealid").equals("D601")));
        assertTrue(Old2Endpoints.savedDeals.stream().anyMatch(saved -> saved.get("dealid").equals("D601") && saved.get("city").equals("Daman & Diu")));
    }

    @Test
    public void partnerDealOpensThePartnerPage() throws Exception {
        // A partner deal's download opens WebViewActivity with the partner's URL and class_name
        // "deal_download" instead of the voucher form.
        DealsDetailsActivity deal = openDeal("20% off braces");
        deal.findViewById(R.id.deal_download).performClick();
        Intent web = shadowOf(deal).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://partner.deals.example/braces/d503", web.getStringExtra("web_url"));
        assertEquals("deal_download", web.getStringExtra("class_name"));

        // DealsDetailsActivityNew loads whatever URL its DetailsPageUrl extra holds into its
        // WebView.
        Intent page = new Intent(AskMe.getInstance(), DealsDetailsActivityNew.class).putExtra("DetailsPageUrl", "https://deals.shop.example/d503");
        DealsDetailsActivityNew pageScreen = Robolectric.buildActivity(DealsDetailsActivityNew.class, page).setup().get();
        assertEquals("https://deals.shop.example/d503", shadowOf((WebView) pageScreen.findViewById(R.id.dealDetailScreen)).getLastLoadedUrl());
    }
}
