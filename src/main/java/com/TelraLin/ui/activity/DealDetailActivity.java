/*
 * Displays one deal fetched by id and turns a tap on the get-deal area into a voucher flow. The
 * deal reply is parsed into Deal objects and written into the bound views. For the voucher, a
 * dialog collects a name and phone, a voucher request returns a code, and an SMS request sends it
 * before the screen closes. The id comes from the launching intent, either the last path segment
 * of a VIEW data string or an "id" extra, and onNewIntent fetches it again. Any failure reported
 * to this listener swaps the content for an error panel whose retry button reloads the deal.
 */
package com.TelraLin.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.StringUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.model.Deal;
import com.TelraLin.model.DealOffer;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.DealDetailRequest;
import com.TelraLin.network.SmsRequest;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.network.VoucherRequest;
import com.TelraLin.parser.DealParser;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.EditTextRRegular;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.TelraLin.ui.customviews.TextViewRRegular;
import com.TelraLin.ui.customviews.TextViewTypoGrotesk;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.squareup.picasso.Picasso;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows one deal fetched by id, its offers as radio buttons and a voucher flow that ends in an
 * SMS. It also has toolbar search with suggestions and a cart count badge. Replies to every
 * request created with this listener arrive in onResponse and onError, told apart by the
 * code passed to ApiRequestFactory: 413 for the deal, 415 for the voucher and 408 for suggestions.
 */
public class DealDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener {
    /**
     * Also passed as the screen name in the search analytics built by handleSuggestionClick.
     */
    String TAG = "DealDetailActivity";

    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @Bind(R.id.dealDetailImage)
    ImageView dealImage;
    @Bind(R.id.dealTitle)
    TextViewRRegular dealTitle;
    @Bind(R.id.dealActualPrice)
    TextViewTypoGrotesk dealActualPrice;
    @Bind(R.id.dealOfferPrice)
    TextViewTypoGrotesk dealOfferPrice;
    @Bind(R.id.dealMerchantName)
    TextViewRRegular merchantName;
    @Bind(R.id.merchantMobile)
    TextViewRRegular merchantMobile;
    @Bind(R.id.merchantLandMark)
    TextViewRRegular merchantLandMark;
    @Bind(R.id.merchantEmail)
    TextViewRRegular merchantEmail;
    @Bind(R.id.dealDescription)
    HtmlTextView dealDescription;
    @Bind(R.id.getDeal)
    RelativeLayout getDeal;
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    @Bind(R.id.rl_support_layout)
    RelativeLayout mRlMainlayout;
    @Bind(R.id.tvGetDeal)
    TextView mGetDealText;
    @Bind(R.id.dealFeature)
    HtmlTextView mDealFeaturesTv;
    @Bind(R.id.dealFinePrint)
    HtmlTextView mDealFinePrintTv;
    /**
     * Set by handleIntent from the "notification launch" extra. It decides whether goBack
     * navigates up and whether a deal reply is tracked as a notification open.
     */
    boolean fromNotification = false;
    /**
     * Appended to the deal detail URL by loadDeal. handleIntent leaves the old value in place when
     * a VIEW path yields an empty segment.
     */
    String dealId;
    Context context;
    /**
     * Holds the latest parsed deal list. The offer radio listener reads offers from its first
     * element.
     */
    ArrayList<Deal> deals;
    /**
     * Supplies the deal id for the voucher URL and the merchant data for the SMS text. It stays
     * null until a non-empty deal reply arrives.
     */
    Deal currentDeal;
    /**
     * Its offer id goes into the voucher URL, and its prices are the ones shown.
     */
    DealOffer selectedOffer;
    Toolbar toolbar;
    RelativeLayout cartCountLayout;
    RelativeLayout searchButtonLayout;
    TextView toolbarTitle;
    TextView cartCountText;
    ImageView drawerMenuIcon;
    ImageView backButtonIcon;
    FrameLayout backButtonLayout;
    /**
     * Read once in onCreate. It chooses cart badge visibility, whether the cart loader runs, which
     * search screen opens and which suggestion tag is sent.
     */
    int appMode;
    SharedPreferences cityPrefs;
    SearchCoordinatorLayout searchView;
    /**
     * Replaced on every keystroke, so it only refers to the most recent suggestion request.
     */
    ApiRequest suggestionRequest;

    ApiRequest dealRequest;
    ApiRequest voucherRequest;
    RelativeLayout errorLayout;
    ImageView errorImage;
    TextView errorTitle;
    TextView errorSubTitle;
    TextView retryButton;
    private RelativeLayout loadingLayout;

    /**
     * The name and phone entered in the voucher dialog. They are kept in fields because they are
     * read for the voucher URL and again for the SMS request once the code comes back.
     */
    String downloadedBy;
    String phoneNumber;
    String voucherCode;
    String voucherText;
    CircularProgressView progressView;
    String searchQuery;
    String notificationMessage = null;
    /**
     * Cleared after each suggestion reply and in onError.
     */
    boolean isLoading = false;
    /**
     * Set only when the selected offer's payable price is "0" and equals its offer price.
     */
    boolean isFreeDeal = false;

    /**
     * Reuses this instance for a new launch intent: the id is read again and fetched. The toolbar
     * title set from searchQuery in onCreate is not refreshed here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        loadDeal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        ButterKnife.bind(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        context = this;
        appMode = AskMe.getInstance().getAppMode();
        cityPrefs = getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);

        // handleIntent must run before loadDeal so that dealId is set. initErrorViews must also
        // run before it, because loadDeal hides errorLayout.
        handleIntent(getIntent());
        initToolbar();
        initSearch();
        initErrorViews();
        // With no "searchFor" extra, the title falls back to the fixed text.
        if (AppUtils.isEmpty(searchQuery)) {
            toolbarTitle.setText("Deals");
        } else {
            toolbarTitle.setText(searchQuery);
        }
        progressView.setIndeterminate(true);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        progressView.startAnimation();
        loadDeal();
        getDeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until showDeals has assigned currentDeal for a deal response. The
                // breadcrumb is logged on every such tap, coupon or not.
                if (currentDeal == null) {
                    return;
                }
                // Only coupon deals open the voucher dialog. Other deals get just the breadcrumb.
                if (currentDeal.isCoupon()) {
                    showVoucherDialog();
                }
                String deal_id = currentDeal.getDealId();
                Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", deal/coupon got for deal id  " + deal_id);
            }
        });
        // Button ids equal offer indexes, so checkedId selects the offer by position. For example,
        // tapping the third button passes 2, which picks offer 2 of the first deal. Every other
        // button is unchecked by hand, and the prices are redrawn from selectedOffer.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                    if (i == checkedId) {
                        selectedOffer = deals.get(0).getOffers().get(i);
                    } else {
                        btn.setChecked(false);
                    }
                    dealActualPrice.setPaintFlags(dealActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    dealActualPrice.setText(selectedOffer.getActualPrice());
                    dealOfferPrice.setText(selectedOffer.getOfferPrice());
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Only the close view or a valid submit
     * closes it.
     */
    final void showVoucherDialog() {
        final Dialog voucherDialog = new Dialog(this, R.style.customDialogTheme);
        voucherDialog.setCanceledOnTouchOutside(false);
        voucherDialog.setContentView(R.layout.dialog_voucher_download);
        final EditTextRRegular name = (EditTextRRegular) voucherDialog.findViewById(R.id.username);
        final EditTextRRegular number = (EditTextRRegular) voucherDialog.findViewById(R.id.mobileNumber);
        TextView getVoucher = (TextView) voucherDialog.findViewById(R.id.submitInfo);
        voucherDialog.show();
        voucherDialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voucherDialog.cancel();
            }
        });

        getVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values are stored in fields rather than locals because requestVoucher, and
                // later sendVoucher, read them after the dialog is gone.
                downloadedBy = name.getText().toString();
                phoneNumber = number.getText().toString();

                // The name is checked before the mobile number, so only the first failing field is
                // reported and the dialog stays open for correction.
                if (!AppUtils.isValidName(downloadedBy)) {
                    Toast.makeText(context, "Please enter your name", Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isValidMobile(phoneNumber)) {
                    Toast.makeText(context, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
                } else {
                    requestVoucher();
                    voucherDialog.cancel();
                }
            }
        });
    }

    /**
     * Depends on currentDeal and selectedOffer, both set by showDeals. The reply comes back to
     * onResponse with code 415 and is handed to parseVoucher.
     */
    final void requestVoucher() {
        voucherRequest = ApiRequestFactory.create(context, 415, "DEAL_VOUCHER_VOLLEY", this);
        // user-entered values are encoded so they cannot break the query string
        String url = "https://developers.deals.example/service/service.ashx?method=getdealvoucher&format=json&dealid="
                + currentDeal.getDealId() + "&offerid=" + selectedOffer.getOfferId() + "&downloadedby="
                + Uri.encode(downloadedBy) + "&phone=" + Uri.encode(phoneNumber);
        ((VoucherRequest) voucherRequest).execute(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cart loader 101 runs only in the two modes that show the badge. On later resumes,
        // initLoader reuses the existing loader rather than starting a new one.
        if (appMode == AskMe.MODE_BAZAAR || appMode == AskMe.MODE_GROCERY)
            getSupportLoaderManager().initLoader(101, null, this);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search overlay, so a second press is needed to leave the
        // screen.
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        else
            goBack();
    }

    @Override
    public void onResponse(String response, int responseCode) {
        // A deal reply with no parsable deals leaves the views as they were, but still hides the
        // spinner and records a notification open.
        if (responseCode == 413) {
            deals = DealParser.parseDeals(response);
            if (deals != null && deals.size() > 0) {
                showDeals(deals);
            }
            // Runs for each deal reply, retries included, while the screen was launched from a
            // notification.
            if (fromNotification) {
                AppUtils.trackNotificationOpen(notificationMessage, "deal detail", context);
            }
            loadingLayout.setVisibility(View.GONE);
        } else if (responseCode == 415) {
            parseVoucher(response);
        } else if (responseCode == 408) {
            // Flattens the items of every result into one suggestion list. For example, two
            // results with 3 and 2 items give 5 suggestions. Each item's label fills both label
            // and displayLabel, and the place fields come from its nested "object".
            try {
                JSONObject json = new JSONObject(response);
                JSONArray resultsArray = json.getJSONArray("results");
                List<SearchSuggestion> suggestions = new ArrayList<>();
                SearchSuggestion item;

                // An empty results array only shows a toast and leaves the overlay's stored
                // suggestions untouched.
                if (resultsArray.length() > 0) {
                    int resultCount = resultsArray.length();
                    for (int r = 0; r < resultCount; r++) {
                        JSONArray itemsArray = resultsArray.getJSONObject(r).getJSONArray("items");
                        int itemCount = itemsArray.length();
                        for (int i = 0; i < itemCount; i++) {
                            item = new SearchSuggestion();
                            JSONObject obj = itemsArray.getJSONObject(i);
                            item.setLabel(obj.optString("label"));
                            item.setType(obj.optString("type"));
                            // getJSONObject throws when an item lacks "object", and the catch
                            // below then drops the whole batch, not just that item.
                            JSONObject objDetails = obj.getJSONObject("object");
                            item.setCity(objDetails.optString("city"));
                            item.setId(objDetails.optString("id"));
                            item.setArea(objDetails.optString("area"));
                            item.setLongitude(objDetails.optString("lon"));
                            item.setLatitude(objDetails.optString("lat"));
                            item.setAddress(objDetails.optString("address"));
                            item.setOfferId(objDetails.optString("offerId"));
                            item.setDisplayLabel(obj.optString("label"));
                            suggestions.add(item);
                        }
                    }
                    searchView.saveApiSuggestions(suggestions);
                } else {
                    Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }
            // Reset even when parsing failed, because it sits after the try block.
            isLoading = false;
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Runs for every failure reported to this listener, whether from the deal, voucher or
        // suggestion request. The content and spinner are hidden and the error panel shown; the
        // instanceof chain below only picks the image and text.
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        mRlMainlayout.setVisibility(View.GONE);
        isLoading = false;
        // Network and no-connection errors get the no-internet image. The other types get the
        // generic image with a message per type, and a timeout reuses the server message.
        if (error instanceof NetworkError) {
            showErrorState(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof ServerError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        } else if (error instanceof AuthFailureError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.auth_error, "RETRY");
        } else if (error instanceof ParseError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.parse_error, "RETRY");
        } else if (error instanceof NoConnectionError) {
            showErrorState(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof TimeoutError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        }

        // Logged whatever the error type, after the panel is set up.
        Crittercism.logHandledException(error);
    }

    /**
     * Each deal in the list is written into the same views and becomes currentDeal, so with
     * several deals the screen and voucher flow reflect the last one. Offers and prices, however,
     * come from the first deal. Text fields are set only when non-empty, and otherwise keep what
     * the layout or an earlier reply left.
     */
    private void showDeals(ArrayList<Deal> deals) {

        for (int i = 0; i < deals.size(); i++) {
            final Deal deal = deals.get(i);
            currentDeal = deal;
            String url;
            if (!AppUtils.isEmpty(deal.getImageUrl())) {
                url = deal.getImageUrl();

                // The Picasso request is tagged "DealDetail". It shows placeholder while loading
                // and placeholder_final on failure, and an empty URL goes straight to
                // placeholder_final.
                Picasso.with(context).load(url).tag("DealDetail").error(R.drawable.placeholder_final).placeholder(R.drawable.placeholder).into(dealImage);
            } else {
                dealImage.setImageResource(R.drawable.placeholder_final);
            }

            if (deal.getLandmark() != null && deal.getLandmark().length() > 0) {
                merchantLandMark.setText(deal.getLandmark());
                merchantLandMark.setVisibility(View.VISIBLE);
            }
            if (deal.getMerchantMobile() != null && deal.getMerchantMobile().length() > 0) {
                merchantMobile.setText(deal.getMerchantMobile());
                merchantMobile.setVisibility(View.GONE);
            }
            if (deal.getMerchantName() != null && deal.getMerchantName().length() > 0) {
                merchantName.setText(deal.getMerchantName());
                merchantName.setVisibility(View.VISIBLE);
            }
            if (deal.getTitle() != null && deal.getTitle().length() > 0) {
                dealTitle.setText(deal.getTitle());
                dealTitle.setVisibility(View.VISIBLE);
            }
            if (deal.getMerchantEmail() != null && deal.getMerchantEmail().length() > 0) {
                merchantEmail.setText(deal.getMerchantEmail());
                merchantEmail.setVisibility(View.GONE);
            }

            // Features, fine print and description follow the same rule. Text that
            // StringUtils.isHtml accepts is rendered as HTML and anything else as plain text. An
            // EmptyStackException from the HTML parser becomes a breadcrumb and leaves the view's
            // earlier content.
            if (deal.getFeatures() != null) {
                String html = deal.getFeatures();
                if (StringUtils.isHtml(html)) {
                    try {
                        mDealFeaturesTv.setHtmlFromString(html, new HtmlTextView.LocalImageGetter());
                    } catch (EmptyStackException exp) {
                        Crittercism.leaveBreadcrumb(exp.getLocalizedMessage());
                    }
                } else {
                    mDealFeaturesTv.setText(html);
                }
            }
            if (deal.getFinePrint() != null) {
                String htmlFinePrint = deal.getFinePrint();
                if (StringUtils.isHtml(htmlFinePrint)) {
                    try {
                        mDealFinePrintTv.setHtmlFromString(htmlFinePrint, new HtmlTextView.LocalImageGetter());
                    } catch (EmptyStackException exp) {
                        Crittercism.leaveBreadcrumb(exp.getLocalizedMessage());
                    }
                } else {
                    mDealFinePrintTv.setText(htmlFinePrint);
                }
            }
            if (deal.getDescription() != null) {
                String html = deal.getDescription();
                if (StringUtils.isHtml(html)) {
                    try {
                        dealDescription.setHtmlFromString(html, new HtmlTextView.LocalImageGetter());
                    } catch (EmptyStackException exp) {
                        Crittercism.leaveBreadcrumb(exp.getLocalizedMessage());
                    }
                } else {
                    dealDescription.setText(html);
                }
            }
        }

        // onResponse only calls this with a non-empty list, so index 0 exists.
        ArrayList<DealOffer> firstDealOffers = deals.get(0).getOffers();

        // With no offers, selectedOffer is not reassigned. On a first reply it stays null and the
        // price and radio block below is skipped.
        if (firstDealOffers != null && firstDealOffers.size() > 0) {
            selectedOffer = firstDealOffers.get(0);

        }

        if (selectedOffer != null) {
            dealActualPrice.setPaintFlags(dealActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dealActualPrice.setText(selectedOffer.getActualPrice());
            dealOfferPrice.setText(selectedOffer.getOfferPrice());
            // Prices are compared as strings, ignoring case. A payable "0" with a different offer
            // price, say "499", shows the label with the R.string.Rs text followed by that "0".
            // Payable and offer both "0" show the plain label and mark the deal free. Any other
            // payable value leaves the label from the layout.
            if (!selectedOffer.getOfferPrice().equalsIgnoreCase(selectedOffer.getPayablePrice())
                    && selectedOffer.getPayablePrice().equalsIgnoreCase("0")) {
                mGetDealText.setText("GET THIS DEAL @ " + getString(R.string.Rs) + selectedOffer.getPayablePrice());
            } else if (selectedOffer.getPayablePrice().equalsIgnoreCase("0")) {
                mGetDealText.setText("GET THIS DEAL");
                isFreeDeal = true;
            }

            // One button is added per offer of the first deal, in place of an earlier reply's, with
            // id set to the offer's index so the checked-change listener can map it back. Checking
            // button 0 fires that listener, which selects offer 0.
            radioGroup.removeAllViews();
            radioGroup.clearCheck();
            int i = 0;
            int size = deals.get(0).getOffers().size();
            while (i < size) {
                DealOffer offer = deals.get(0).getOffers().get(i);
                RadioButton rb = new RadioButton(this);
                rb.setText(offer.getName());
                rb.setId(i);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so these spacings do not scale with screen density.
                params.setMargins(10, 20, 20, 0);
                radioGroup.addView(rb, params);
                i++;
            }
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Hides the drawer icon in favour of a back arrow that calls goBack. The search icon opens the
     * overlay, and cart taps are sent to analytics before CartActivity starts.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        drawerMenuIcon = (ImageView) findViewById(R.id.iv_drawer_menu);
        drawerMenuIcon.setVisibility(View.GONE);
        backButtonIcon = (ImageView) findViewById(R.id.iv_back_btn);
        backButtonIcon.setVisibility(View.VISIBLE);
        backButtonLayout = (FrameLayout) findViewById(R.id.fl_drawer_back_action);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchButtonLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.openSearch();
            }
        });
        cartCountText = (TextView) findViewById(R.id.tv_cart_count);
        cartCountLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
        cartCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackCartClick();
                startActivity(new Intent(context, com.TelraLin.ui.activity.CartActivity.class));
            }
        });
        // Listings mode hides the badge, while bazaar and grocery modes show it. Any other mode
        // keeps the layout's own visibility.
        if (appMode == AskMe.MODE_LISTINGS) {
            cartCountLayout.setVisibility(View.GONE);
        } else if (appMode == AskMe.MODE_BAZAAR || appMode == AskMe.MODE_GROCERY)
            cartCountLayout.setVisibility(View.VISIBLE);

    }

    private void initSearch() {
        searchView = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        // Each text change sends a suggestion request, and a submitted query goes to launchSearch.
        searchView.setOnQueryTextListener(new SearchCoordinatorLayout.QueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                fetchSuggestions(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                launchSearch(query);
                return false;
            }
        });
        searchView.setSearchViewListener(new SearchCoordinatorLayout.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });
        // A tapped suggestion is first saved through the overlay's saveSuggestion and then routed
        // by handleSuggestionClick.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionItem item = searchView.getSuggestion(position);
                searchView.saveSuggestion(item);
                handleSuggestionClick(item);
            }
        });
    }

    /**
     * Only bazaar and listings modes start a search screen, each given the query as "searchFor"
     * and an "SRP:"-prefixed launch source. In any other mode nothing is launched, although
     * callers such as handleSuggestionClick and onActivityResult still finish this screen
     * afterwards.
     */
    private void launchSearch(String query) {
        if (appMode == AskMe.MODE_BAZAAR) {
            Intent intent = new Intent(this, com.TelraLin.ui.activity.ProductSearchActivity.class);
            intent.putExtra("searchFor", query);
            intent.putExtra("source for page launch", "SRP:" + query);
            startActivity(intent);
        } else if (appMode == AskMe.MODE_LISTINGS) {
            Intent intent = new Intent(this, com.TelraLin.ui.activity.SearchResultsActivity.class);
            intent.putExtra("searchFor", query);
            intent.putExtra("source for page launch", "SRP:" + query);
            startActivity(intent);
        }
    }

    /**
     * Sends one request per call, with no delay or check in this method. The reply comes to
     * onResponse with code 408.
     */
    private void fetchSuggestions(String newText) {

        suggestionRequest = ApiRequestFactory.create(context, 408, "SEARCH_SUGGESTION_VOLLEY", this);
        JSONObject jsonObject = buildSuggestionRequest(newText);
        ((SuggestionRequest) suggestionRequest).requestSuggestions(jsonObject);
    }

    /**
     * Builds a "query" object that holds "filters" and "type". The filters are single-element
     * arrays "q", "city" and "tag", and the type is a single "suggestion". The city comes from
     * "obtained_city" in the same preferences file as cityPrefs and defaults to Delhi. A
     * JSONException is logged and null is returned, which fetchSuggestions passes on unchanged.
     */
    private JSONObject buildSuggestionRequest(String query) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);
        String currentCity = prefs.getString("obtained_city", "Delhi");
        JSONObject jsonObject = null;
        try {

            JSONObject filters = new JSONObject();
            filters.put("q", new JSONArray().put(query));
            filters.put("city", new JSONArray().put(currentCity));
            JSONArray tag = getSearchTags();
            filters.put("tag", tag);

            JSONObject queryObject = new JSONObject();
            queryObject.put("filters", filters);
            queryObject.put("type", new JSONArray().put("suggestion"));

            jsonObject = new JSONObject();
            jsonObject.put("query", queryObject);
        } catch (JSONException e) {
            Crittercism.logHandledException(e);
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Sends exactly one tag: "outlet" for listings, "products" for bazaar and "category" for every
     * other mode.
     */
    private JSONArray getSearchTags() {
        JSONArray jsonArray = new JSONArray();
        switch (appMode) {
            case AskMe.MODE_LISTINGS:
                jsonArray.put("outlet");
                break;
            case AskMe.MODE_BAZAAR:
                jsonArray.put("products");
                break;
            default:
                jsonArray.put("category");
                break;
        }
        return jsonArray;
    }

    /**
     * function to handle the click on any of the input suggestions by user.
     */
    private void handleSuggestionClick(SuggestionItem sItem) {
        // Routes on substrings of the item's type, checked in order, so a type containing both
        // "outlet" and "products" counts as an outlet. Outlets open PlaceDetailActivity with the
        // id. Products open ProductDetailActivity with productId as "id" and the item id as
        // "searchFor". Anything else is treated as a keyword, and every branch finishes this
        // screen.
        String category = "", label = "", action = "";
        if (sItem != null) {
            if (sItem.getType() != null) {
                if (sItem.getType().contains("outlet")) {
                    category = "outlet";
                    String id = sItem.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", User tapped on place in Suggestion page  with id " + id);
                    Intent intent = new Intent(context, com.TelraLin.ui.activity.PlaceDetailActivity.class);
                    intent.putExtra("id", sItem.getId());
                    startActivity(intent);
                    action = sItem.getName();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (sItem.getType().contains("products")) {
                    Intent intent = new Intent(context, com.TelraLin.ui.activity.ProductDetailActivity.class);
                    intent.putExtra("id", sItem.getProductId());
                    intent.putExtra("searchFor", sItem.getId());
                    intent.putExtra("source for page launch", "SearchSuggester:" + sItem.getLabel());
                    startActivity(intent);
                    finish();
                } else {
                    // The keyword path saves the label under "searchItemPref" in "searchItem", the
                    // key onActivityResult reads back. It searches only when the network is
                    // available, and the screen finishes either way.
                    category = "srp";
                    action = sItem.getLabel();
                    label = action;
                    if (label != null && label.length() > 0) {
                        SharedPreferences.Editor editor = getSharedPreferences("searchItem", Context.MODE_PRIVATE).edit();
                        editor.putString("searchItemPref", label);
                        editor.apply();
                        if (AppUtils.isNetworkAvailable(context))
                            launchSearch(label);
                    }
                    finish();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", User tapped on Search Suggestion keyword  " + label);
                }
            }
            // Runs for any non-null item, including one with a null type. The label becomes
            // action, category and city joined by commas, so keyword "pizza" in city X gives
            // "pizza,srp,X". The products branch sets neither action nor category, so its label
            // starts with two commas.
            label = action + "," + category + "," + AppUtils.getCity(context);
            category = sItem.getLabel() + "," + AppUtils.getCity(context) + "," + TAG;
            AnalyticsTracker.trackSearch(context, label, category, TAG);
        }
    }

    /**
     * Reports one cart tap to three trackers with the same source screen and app mode.
     */
    final void trackCartClick() {
        String mode = AppUtils.getAppMode();
        final HashMap<String, String> properties = new HashMap<>();
        properties.put("Source screen", "Deal Details");
        properties.put("App Mode", mode);
        ParamEventLogger.logEvent("V3 Cart Button clicked", properties);
        AnalyticsTracker.track("V3 Cart Button clicked", properties, context);
        EventTracker.trackEvent("Cart Click", "V3 Cart Button clicked", "Source screen", "Deal Details," + mode);
    }

    public void goBack() {
        // A notification launch goes through BackNavigator.navigateUp. Otherwise the screen
        // finishes with the reverse slide animation.
        if (fromNotification) {
            BackNavigator.navigateUp(this);
        } else {
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 206 and 204 are handled alike, whatever the request code. The query saved
        // by a keyword suggestion, or an empty string if none was saved, is searched and this
        // screen closes.
        if (resultCode == 206) {
            searchQuery = context.getSharedPreferences("searchItem", Context.MODE_PRIVATE).getString("searchItemPref", "");
            launchSearch(searchQuery);
            finish();
        } else if (resultCode == 204) {
            searchQuery = context.getSharedPreferences("searchItem", Context.MODE_PRIVATE).getString("searchItemPref", "");
            launchSearch(searchQuery);
            finish();
        } else if (requestCode == 42 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String spokeText = results.get(0);
                if (!TextUtils.isEmpty(spokeText)) {
                    searchView.setQuery(spokeText, false);
                }
            }
        }
    }

    /**
     * Handles two launch forms. A VIEW intent with data takes the deal id from the text after the
     * last '/', so "deals/1234" gives "1234", and a string with no '/' is used whole. Any other
     * intent reads the "id" and "searchFor" extras, and a missing id extra leaves dealId null.
     */
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        final String dataString = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {

            String path;
            try {

                fromNotification = intent.getBooleanExtra("notification launch", false);
                path = dataString.substring(dataString.lastIndexOf("/") + 1);

                // A data string ending in '/' yields an empty path, and dealId keeps its previous
                // value.
                if (path != null && path.trim().length() > 0) {
                    dealId = path;
                    if (fromNotification) {
                        notificationMessage = intent.getStringExtra("notification message");
                    }
                }
            } catch (Exception e) {
                Crittercism.logHandledException(e);
            }
        } else {
            fromNotification = intent.getBooleanExtra("notification launch", false);
            dealId = intent.getStringExtra("id");
            searchQuery = intent.getStringExtra("searchFor");
        }

    }

    private void initErrorViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImage = (ImageView) findViewById(R.id.iv_error_image);
        errorTitle = (TextView) findViewById(R.id.tv_error_title);
        errorSubTitle = (TextView) findViewById(R.id.tv_error_sub_title);
        retryButton = (TextView) findViewById(R.id.tv_retry_btn);
    }

    /**
     * Replaces the retry listener on each call. Retry always reloads the deal, even when the
     * failure came from a voucher or suggestion request.
     */
    private void showErrorState(int imageResId, int title, int subTitle, String buttonText) {
        errorImage.setImageResource(imageResId);
        errorTitle.setText(getString(title));
        errorSubTitle.setText(getString(subTitle));
        retryButton.setText(buttonText);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDeal();
            }
        });
    }

    /**
     * Shows the spinner over the content and hides any error panel before sending. The reply
     * reaches onResponse with code 413, or onError on failure.
     */
    final void loadDeal() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        mRlMainlayout.setVisibility(View.VISIBLE);
        dealRequest = ApiRequestFactory.create(context, 413, "DEAL_DETAIL_VOLLEY", this);
        ((DealDetailRequest) dealRequest).execute(ApiUrls.DEAL_DETAIL_URL + dealId);
    }

    /**
     * Expects a "DealVoucher" object holding "code". Without "code" nothing happens, and a parse
     * failure is only printed, so in neither case does the user get a message.
     */
    private void parseVoucher(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            obj = obj.getJSONObject("DealVoucher");
            if (obj.has("code")) {
                voucherCode = obj.getString("code");
                sendVoucher();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVoucher() {
        // Joins the code, merchant name, deal title and merchant mobile from currentDeal on
        // separate lines.
        voucherText = "Your Deal Coupon: " + voucherCode + "\n" + currentDeal.getMerchantName() + "\n" + currentDeal.getTitle() + "\nContact no: " + currentDeal.getMerchantMobile() + "\nVisit merchant/site to redeem";
        // A separate listener keeps the SMS reply out of this activity's code-based dispatch.
        // Success logs the coupon event and closes the screen, while failure only shows a toast
        // and leaves it open.
        ApiResponseListener smsListener = new ApiResponseListener() {
            @Override
            public void onResponse(String response, int responseCode) {
                String mode = AppUtils.getAppMode();
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Source screen", "Deal Details");
                properties.put("App Mode", mode);
                ParamEventLogger.logEvent("Deal_coupon", properties);
                EventTracker.trackEvent("Deal coupon", "Deal coupon", "Source screen", "Deal Details," + mode);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(DealDetailActivity.this, "Failed to send SMS", Toast.LENGTH_LONG).show();
            }
        };
        ApiRequest smsRequest = ApiRequestFactory.create(context, 1, "SEND_SMS_VOLLEY", smsListener);
        ((SmsRequest) smsRequest).execute(phoneNumber, voucherText, downloadedBy);
    }

    /**
     * Queries every row of the cart provider with no projection or filter, because only the row
     * count is used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                context,
                CartContract.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The badge is capped at two characters: 12 rows show "9+" and 3 rows show "3". Zero rows
        // or a null cursor hide it while keeping its space, since it is set INVISIBLE rather than
        // GONE.
        if (data != null) {
            int count = data.getCount();
            if (count > 9) {
                cartCountText.setVisibility(View.VISIBLE);
                cartCountText.setText("9+");
            } else if (count > 0) {
                cartCountText.setVisibility(View.VISIBLE);
                cartCountText.setText(count + "");
            } else {
                cartCountText.setVisibility(View.INVISIBLE);
            }
        } else {

            cartCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing is cleared here, so the badge keeps its last count.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
