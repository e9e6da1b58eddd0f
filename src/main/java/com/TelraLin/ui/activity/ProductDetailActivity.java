/*
 * Shows one product page. The product id comes from a view URI or from extras, the details are
 * fetched over the network, and the reply is bound as prices, size chips, images, key features,
 * seller, reviews and stock state; delivery serviceability is then checked for a stored or entered
 * pincode. Every network reply comes back through onResponse or onError, which dispatch by request
 * id (416 product, 434 serviceability, 408 suggestions). The toolbar holds a search panel that
 * fetches suggestions through the same listener, and a cart badge fed by a cursor loader on the
 * cart provider. The loaded product is shared state: bindPrices rewrites its offer price,
 * serviceability replies rewrite its COD and next-day flags, and the cart and buy actions read it,
 * so those actions assume a successful load.
 */
package com.TelraLin.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.adapter.ImageClickListener;
import com.TelraLin.adapter.ReviewAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.PincodePrefs;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.StringUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.model.AddressData;
import com.TelraLin.model.ItemCatalogue;
import com.TelraLin.model.Product;
import com.TelraLin.model.ProductReview;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.model.SizeOption;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.ProductDetailRequest;
import com.TelraLin.network.ServiceabilityRequest;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.parser.ProductParser;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.TelraLin.ui.customviews.ViewPagerContainer;
import com.TelraLin.ui.customviews.fonts.EditTextYMRegular;
import com.TelraLin.ui.customviews.fonts.TextViewYMMedium;
import com.TelraLin.ui.customviews.fonts.TextViewYMRegular;
import com.crittercism.app.Crittercism;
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
 * Implements the cart cursor-loader callbacks that feed the toolbar badge, the image-click
 * callback handed to the gallery, and the network listener that receives every request this screen
 * sends.
 */
public class ProductDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ImageClickListener, ApiResponseListener {
    /**
     * Tags the serviceability error log line and is appended to the analytics label for suggestion
     * taps.
     */
    String TAG = "ProductDetailActivity";
    /**
     * These views are bound by ButterKnife from activity_product_detail. They stay null until
     * ButterKnife.bind runs in onCreate, and they are package-private so the binder in this
     * package can assign them.
     */
    @Bind(R.id.llSize)
    LinearLayout sizeValLayout;
    @Bind(R.id.productTitle)
    TextViewYMRegular mProductTitle;
    @Bind(R.id.productOfferPrice)
    TextViewYMMedium mProductOfferPrice;
    @Bind(R.id.productActualPrice)
    TextViewYMMedium mProductActualPrice;
    @Bind(R.id.bundle_item_discount)
    TextViewYMMedium mDiscountrate;
    @Bind(R.id.codIcon)
    TextViewYMRegular codIconView;
    @Bind(R.id.codText)
    TextViewYMRegular codTextVal;
    @Bind(R.id.productDescription)
    TextViewYMRegular mProductDescription;
    @Bind(R.id.rlSize)
    RelativeLayout sizeLayout;
    @Bind(R.id.nddIcon)
    TextViewYMRegular nddIcon;
    @Bind(R.id.nddText)
    TextViewYMRegular nddText;
    @Bind(R.id.productKeyFeatures)
    HtmlTextView mProductKeyFeatures;
    @Bind(R.id.payNowPayLaterLl)
    LinearLayout payNowPayLaterLl;
    @Bind(R.id.buyNowTV)
    TextViewYMMedium buyNow;
    @Bind(R.id.addToCartTV)
    TextViewYMMedium addToCart;
    @Bind(R.id.sellerName)
    TextViewYMRegular sellerNameTv;
    @Bind(R.id.llSellerName)
    LinearLayout llSellerLayout;
    @Bind(R.id.rl_support_layout)
    RelativeLayout mrlMainLayout;
    @Bind(R.id.outOfStockRl)
    RelativeLayout outOfStockButtonRl;
    @Bind(R.id.pincodeText)
    EditTextYMRegular etPincode;
    @Bind(R.id.checkPincode)
    TextViewYMMedium checkServiciability;
    @Bind(R.id.pbServiciableProgress)
    ProgressBar pbServiciableProgress;
    @Bind(R.id.tvInvalidPincode)
    TextView tvInvalidPincode;
    @Bind(R.id.ll_page_container)
    ViewPagerContainer mViewContainer;
    @Bind(R.id.rlEnterPincode)
    RelativeLayout rlEnterPincode;
    @Bind(R.id.llReview)
    LinearLayout llReviewList;
    @Bind(R.id.product_review_view)
    RecyclerView rvProductReview;
    /**
     * Toolbar, search and error views are looked up by hand in bindToolbar, bindSearch and
     * bindErrorViews rather than bound.
     */
    RelativeLayout searchLayout;
    SearchCoordinatorLayout searchView;
    SharedPreferences prefs;
    RelativeLayout cartCountLayout;
    Toolbar toolbar;
    TextView toolbarTitle, cartCountText;
    ImageView drawerMenuIcon, backIcon;
    FrameLayout drawerBackLayout;
    RelativeLayout errorLayout;
    ImageView errorImage;
    TextView errorTitle, errorSubTitle, retryButton;
    /**
     * request holds the product-detail call and suggestionRequest the latest suggestion call; each
     * new fetch replaces the previous reference.
     */
    ApiRequest request, suggestionRequest;
    /**
     * All three are filled by readIntent. sourceForLaunch is written into cart entries as the
     * analytics source, and searchFor becomes the toolbar title.
     */
    String productId, sourceForLaunch, searchFor;
    /**
     * pincode holds the value last sent for a serviceability check, so the 434 reply saves and
     * tracks that value rather than the current text of the edit field.
     */
    private String userId, sessionId, pincode;
    /**
     * mode is the app mode, read once in onCreate. It decides the cart badge, the cart loader,
     * where a search navigates and which tag suggestions ask for.
     */
    int selectedPosition, mode;
    /**
     * product is null until the first successful detail reply. buildCartModels, addToCart and the
     * serviceability reply read it without a null check.
     */
    Product product;
    ArrayList<ItemCatalogue> catalogue;
    ArrayList<SizeOption> sizeOptions;
    Context context;
    /**
     * Holds one chip per distinct size, indexed like the chip ids, and is rebuilt each time
     * bindSizeOptions runs.
     */
    TextViewYMMedium sizeViews[];
    CircularProgressView progressView;
    ReviewAdapter reviewAdapter;
    /**
     * Switches goBack to BackNavigator and, after a successful load, triggers the
     * notification-open tracking with notificationMessage.
     */
    private boolean fromNotification = false;
    private String notificationMessage = null;
    private RelativeLayout progressLayout;
    /**
     * A chip's view id equals its index in sizeViews, because bindSizeOptions sets it that way.
     * Comparing the tapped id against i highlights that chip and resets every other one. For
     * example, tapping the chip with id 2 of three turns chips 0 and 1 back to the plain colour
     * and chip 2 white on the rounded background.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            for (int i = 0; i < sizeViews.length; i++) {
                if (id != i) {
                    sizeViews[i].setBackgroundColor(Color.TRANSPARENT);
                    sizeViews[i].setTextColor(getResources().getColor(R.color.posted_by));
                } else {
                    sizeViews[i].setTextColor(getResources().getColor(R.color.white));
                    sizeViews[i].setBackgroundResource(R.drawable.round_text_view);
                }
            }
        }
    };
    boolean isLoading = false;

    /**
     * A new launch intent arriving while this page is alive replaces productId and the launch
     * fields, then reloads the page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        readIntent(intent);
        loadProduct();
    }

    /**
     * Order matters here. setContentView must come before ButterKnife.bind. readIntent must run
     * before the title reads searchFor. bindErrorViews must run before loadProduct touches
     * errorLayout. loadSessionIds must fill the ids before loadProduct builds the URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb("User on PDP Page");
        setContentView(R.layout.activity_product_detail);
        mode = AskMe.getInstance().getAppMode();
        ButterKnife.bind(this);
        // This single overlay is shown and hidden by the product load, the pincode loader and
        // every reply, and it is also handed to the buy-now task.
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        context = this;
        progressView.setIndeterminate(true);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        progressView.startAnimation();
        // The same preference file is read again in buildSuggestionPayload for the obtained city.
        prefs = getSharedPreferences("CurrentCityPrefData", BaseActivity.MODE_PRIVATE);
        readIntent(getIntent());
        bindToolbar();
        bindSearch();
        bindErrorViews();
        // searchFor is null on a fresh URI launch, because only the extras branch of readIntent
        // sets it, so the generic title is used in that case.
        if (AppUtils.isEmpty(searchFor))
            toolbarTitle.setText("Products");
        else
            toolbarTitle.setText(searchFor);
        loadSessionIds();
        loadProduct();
        // The shared-element exit transition is set only from API 22 up. onImageClick relies on it
        // when it opens the full-screen gallery.
        if (Build.VERSION.SDK_INT > 21) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.element_transition);
            getWindow().setSharedElementExitTransition(transition);
        }
        // Buy now hands a one-item cart list and the progress views to the fragment's
        // AddToCartTask, instead of inserting into the cart provider as addToCart does. It needs
        // product to have loaded.
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CartModel> cartModels = buildCartModels();
                com.TelraLin.ui.fragments.ProductDetailFragment.AddToCartTask addToCartTask = new com.TelraLin.ui.fragments.ProductDetailFragment.AddToCartTask(
                        ProductDetailActivity.this, cartModels,1,ProductDetailActivity.this,progressLayout,progressView);
                String[] payload = new String[]{};
                addToCartTask.getCartStatusApi(payload, 0);
            }
        });
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });

        mViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The same button shows either Check or Reset, and both labels submit whatever text is in
        // the pincode field.
        checkServiciability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPincode(etPincode.getText().toString());
            }
        });
    }

    /**
     * Both ids end up in the query string of the product-detail URL.
     */
    private void loadSessionIds() {
        userId = AppUtils.getUserId(context);
        sessionId = AppUtils.getUaId(context);
    }

    /**
     * Builds a single-entry checkout list from the loaded product with quantity 1. It is used by
     * buy now and by the checkout result in onActivityResult.
     */
    final ArrayList<CartModel> buildCartModels(){
        ArrayList<CartModel> cartModels = new ArrayList<>();
        CartModel model = new CartModel();
        // Price comes from getOfferPrice(), which bindPrices replaces with the special price if one
        // is present. A non-numeric string throws NumberFormatException.
        model.setProductPrice(Double.parseDouble(product.getOfferPrice()));
        model.setProductSubscriptionId(product.getSubscriptionId());
        model.setProductTitle(product.getTitle());
        model.setProductImageUrl(product.getImageUrl());
        model.setProductQuantity(1);
        model.setProductPrice(Double.parseDouble(product.getOfferPrice()));
        model.setNddCity(product.getNddCity());
        // The stock flag follows isInStock(), the same flag updateStockState uses to choose
        // between the buy buttons and the out-of-stock block.
        model.setInStock(product.isInStock()?1:0);
        model.setStoreType(product.getStoreType());
        model.setSellerId(product.getSellerId());
        model.setAnalyticsSource(sourceForLaunch);
        // Serviceability and COD are written as available, and the error reason as empty, whatever
        // the pincode check returned.
        model.setServiceable(1);
        model.setServiceableErrorReason("");
        model.setCodAvailable(1);
        cartModels.add(model);
        return cartModels;
    }

    /**
     * Inserts the product as a cart row through the content resolver, then opens CartActivity with
     * checkout_type 1 whether or not the insert produced a row.
     */
    final void addToCart() {
        ContentValues values = new ContentValues();

        values.put("product_subscription_id", product.getSubscriptionId());
        values.put("product_title", product.getTitle());
        values.put("product_image_url", product.getImageUrl());
        values.put("product_quantity", 1);
        // The price is stored as the string from getOfferPrice, which already holds the special
        // price if bindPrices replaced it.
        values.put("product_price", product.getOfferPrice());
        values.put("ndd_city", product.getNddCity());

        values.put("store_type", product.getStoreType());
        values.put("is_in_stock", product.isInStock() ? 1:0 );
        values.put("seller_id", product.getSellerId());
        values.put("is_serviceable", 1);
        values.put("is_cod_available", 1);
        values.put("serviceable_error_reason", "");
        values.put("l1_category", product.getCategoryL1());
        values.put("analytics_source", sourceForLaunch);
        values.put("l2_category", product.getCategoryL2());
        values.put("l3_category", product.getCategoryL3());

        // A null Uri from insert is reported to the user as a duplicate; no other failure cause is
        // told apart.
        Uri uri = context.getContentResolver().insert(CartContract.CONTENT_URI, values);

        if (uri != null) {
            Toast.makeText(context, "Added to Cart", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Product already added.", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(ProductDetailActivity.this,CartActivity.class);
        intent.putExtra("checkout_type", 1);
        startActivity(intent);

    }

    private void trackEvent(String eventName) {
        if (product != null) {
            String source = sourceForLaunch;
            String parts[] = source.split(":");
            HashMap<String, String> contentMap = new HashMap<>();
            String productPrice;
            // A special price of "0" counts as absent, and the offer price is logged in its place.
            if (product.getSpecialPrice() != null && !product.getSpecialPrice()
                    .equalsIgnoreCase("0"))
                productPrice = product.getSpecialPrice();
            else
                productPrice = product.getOfferPrice();

            String productPayload = productId + "," + productPrice + "," +
                    mProductTitle.getText().toString() + "," + parts[0] + "," +
                    parts[1] + "," + product.getCategoryL1() + "," + product.getCategoryL2()
                    +"," + product.getCategoryL3();
            contentMap.put(eventName, productPayload);
            contentMap.put("Category L1", product.getCategoryL1());
            contentMap.put("Category L2", product.getCategoryL2());
            contentMap.put("Category L3", product.getCategoryL3());
            contentMap.put("Source Type", parts[0]);
            contentMap.put("Source Title", parts[1]);
            String appMode = AppUtils.getAppMode();
            contentMap.put("App Mode", appMode);
            EventTracker.trackEvent("PDP Page",
                    "V3 PDP Detail", eventName,
                    productPayload + "," + appMode);

            ParamEventLogger.logEvent("V3 PDP Detail", contentMap);
        }
    }

    /**
     * Shows the overlay, hides any error page and requests the product by id; the reply arrives in
     * onResponse under id 416 or in onError. For example, productId 123 gives PRODUCT_DETAIL
     * followed by 123?session_id=S&user_id=U, where S and U are the stored ids.
     */
    final void loadProduct() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        request = ApiRequestFactory.create(this,
                416,
                "PRODUCT_DETAIL_VOLLEY",
                this);
        String url = ApiUrls.PRODUCT_DETAIL + productId + "?" + "session_id=" +
                sessionId + "&user_id=" + userId;
        ((ProductDetailRequest) request).send(url);
    }

    /**
     * The cart-count loader with id 105 starts only in bazaar and grocery modes. initLoader reuses
     * the existing loader on later resumes instead of creating a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mode == AskMe.MODE_BAZAAR ||
                mode == AskMe.MODE_GROCERY) {
            getSupportLoaderManager().initLoader(105, null, this);
        }
    }

    /**
     * An open search panel is closed first, so only a back press with search closed leaves the
     * page.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            goBack();
        }
    }

    public void onPageSelected(String motionType, int position) {
        selectedPosition = position;
    }

    /**
     * Hides the struck-through MRP and the discount when there is nothing to show: discount "0",
     * MRP "0" or "null", or MRP equal to the offer price. These are string comparisons, so "799"
     * and "799.0" count as different prices.
     */
    private void bindPrices() {
        mProductTitle.setText(product.getTitle());
        if (product.getDiscount().equals("0") || product.getMrp().equals("0") || product.getMrp().equals("null") ||
                product.getMrp().equals(product.getOfferPrice())) {
            mProductActualPrice.setVisibility(View.GONE);
            mDiscountrate.setVisibility(View.GONE);
            mProductOfferPrice.setText(product.getOfferPrice());
        } else {
            mProductActualPrice.setVisibility(View.VISIBLE);
            mDiscountrate.setVisibility(View.VISIBLE);
            mProductOfferPrice.setText(product.getOfferPrice());
            // For example, mrp "999", offer "799" and discount "20" show the Rs string with "999"
            // struck through and "20% Off".
            mProductActualPrice.setText(getResources().getString(R.string.Rs) + " " +
                    product.getMrp());
            // OR-ing the flag adds the strike-through while keeping the paint flags the view
            // already had.
            mProductActualPrice.setPaintFlags(mProductActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mDiscountrate.setText(product.getDiscount() + "% Off");
        }
        // A special price other than "0" replaces both the displayed offer price and the product's
        // offerPrice. Cart entries built later therefore use this value as the price.
        if (product.getSpecialPrice() != null && !product.getSpecialPrice().equalsIgnoreCase("0")) {
            mProductOfferPrice.setText(product.getSpecialPrice());
            product.setOfferPrice(product.getSpecialPrice());
        }
    }

    /**
     * Size chips are built only for products with sizes. Key features are rendered as HTML when
     * the key-features text looks like HTML, and as plain text otherwise.
     */
    private void bindProductDetails() {
        mProductDescription.setText(product.getProductDescription());
        if (product.hasSizes()) {
            bindSizeOptions();
        }
        bindImages();
        if (product.getKeyFeatures() != null) {
            if (StringUtils.isHtml(product.getKeyFeatures())) {
                try {
                    // An EmptyStackException from the HTML renderer is only recorded as a
                    // breadcrumb, and the key-features view keeps whatever it showed before.
                    mProductKeyFeatures.setHtmlFromString(product.getKeyFeatures(), new HtmlTextView.LocalImageGetter());
                }catch (EmptyStackException e){
                    Crittercism.leaveBreadcrumb(e.getLocalizedMessage());
                }
            } else {
                mProductKeyFeatures.setText(product.getKeyFeatures());
            }
        }
        // The seller row is only ever made visible here; a product without a seller name does
        // not hide it again.
        if(product.getSellerName()!= null) {
            sellerNameTv.setText(product.getSellerName());
            llSellerLayout.setVisibility(View.VISIBLE);
        }

        bindReviews();
    }

    /**
     * Builds one chip per distinct non-null size, in first-seen order. For example, variants with
     * sizes M, M, null and L give chips M and L with ids 0 and 1. When no variant carries a size,
     * sizeViews is empty and sizeLayout is left untouched.
     */
    private void bindSizeOptions() {
        int textViewheightandWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textViewheightandWidth, textViewheightandWidth);
        // All chips share one params object, and the margins and padding are raw pixels rather
        // than dp.
        layoutParams.setMargins(10, 5, 10, 5);
        sizeOptions = product.getVariants();
        String size;
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < sizeOptions.size(); i++) {

            size = sizeOptions.get(i).getSize();
            if (size != null && !items.contains(size)) {
                items.add(size);
            }
        }
        // Sized by the chips, not the options: itemClickListener walks every slot
        sizeViews = new TextViewYMMedium[items.size()];
        if (items.size() > 0) {
            sizeLayout.setVisibility(View.VISIBLE);
            // Clearing first stops a reload of the same page from stacking a second set of chips.
            sizeValLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                TextViewYMMedium textView = new TextViewYMMedium(this);
                textView.setLayoutParams(layoutParams);
                // The initial highlight is read from the variant at the same index as the chip.
                if(sizeOptions.get(i).isSelected()){
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.round_text_view);
                }else {
                    textView.setTextColor(getResources().getColor(R.color.posted_by));
                }
                textView.setGravity(Gravity.CENTER);
                textView.setText(items.get(i));
                // The id doubles as the chip's index, which itemClickListener compares against.
                textView.setId(i);
                textView.setPadding(20,20,20,20);

                sizeValLayout.addView(textView);
                sizeViews[i] = textView;
                sizeViews[i].setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Prefers the pincode of the default address and falls back to the last pincode saved in
     * PincodePrefs. If one is found, the check runs at once; if none is, the field opens in Check
     * mode with no error shown.
     */
    private void loadSavedPincode() {
        AddressData address = AddressManager.getInstance(this).getDefaultAddress();
        if (address != null && !address.getPincode().isEmpty()) {
            pincode = address.getPincode();
        } else {
            pincode = PincodePrefs.getPincode(this);
        }

        if (pincode != null) {
            showPincodeLoader(true);
            checkServiciability(pincode);
        } else {
            showPincodeLoader(false);
            // no pincode is stored so start in check state.
            setPincodeState(false, true);
        }
    }

    /**
     * Sends only a non-empty string of exactly six characters. The length is checked but not the
     * characters, so "11000" is refused and "ABCDEF" is sent.
     */
    private void submitPincode(String pincodeTxt) {
        AppUtils.hideKeyboard(etPincode, this);
        if (pincodeTxt != null && !pincodeTxt.equalsIgnoreCase("") && pincodeTxt.length() == 6)
            checkServiciability(pincodeTxt);
        else
            Toast.makeText(this, "Please enter a valid pincode", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the pincode before sending, so the 434 reply can track and save that value. A
     * JSONException while building the body hides the overlay and shows a toast instead of
     * sending.
     */
    private void checkServiciability(String pincode) {
        try {
            this.pincode = pincode;
            showPincodeLoader(true);
            ServiceabilityRequest request = (ServiceabilityRequest) ApiRequestFactory.create(context, 434, "SERVICIABLITY_CHECK", this);
            JSONObject requestBody = buildServiceabilityPayload(pincode);
            request.send(requestBody);
        } catch (JSONException e) {
            showPincodeLoader(false);
            Toast.makeText(this, "Unable to process request, Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without a loaded product only the pincode goes in. seller_id is sent as a string by
     * concatenating it with an empty string, so 77 becomes "77".
     */
    private JSONObject buildServiceabilityPayload(String pincode) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("pincode", pincode);
        if (product != null) {
            payload.put("subscription_id", product.getSubscriptionId());
            payload.put("seller_id", product.getSellerId() + "");
        }
        return payload;
    }

    /**
     * Leaves exactly one of the buy-button row and the out-of-stock block visible.
     */
    private void updateStockState() {
        if (product.isInStock()) {
            hideOutOfStock();
        } else {
            showOutOfStock();
        }
    }

    /**
     * Showing puts up the overlay and the pincode row but hides the edit field. Hiding removes
     * only the overlay and leaves the row for setPincodeState to arrange.
     */
    private void showPincodeLoader(boolean show) {
        if (show) {
                progressLayout.setVisibility(View.VISIBLE);
                checkServiciability.setVisibility(View.VISIBLE);
                rlEnterPincode.setVisibility(View.VISIBLE);
                etPincode.setVisibility(View.GONE);
        } else {
           progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * reset true follows a successful check and shows the saved pincode with the COD and next-day
     * rows. reset false is the entry state: the button reads Check, those rows are hidden, and the
     * invalid-pincode text appears only when valid is false.
     */
    private void setPincodeState(boolean reset, boolean valid) {
        // if reset then pincode was already stored so show reset button.
        if (reset) {
            // show reset button.
            etPincode.setVisibility(View.VISIBLE);
            rlEnterPincode.setVisibility(View.VISIBLE);
            etPincode.setText(PincodePrefs.getPincode(this));
            // PincodePrefs holds a value at this point because the success path saves the pincode
            // before calling this method with reset true.
            etPincode.setSelection(PincodePrefs.getPincode(this).length());
            tvInvalidPincode.setVisibility(View.GONE);
            setCodVisibility(true);
            checkServiciability.setText("Reset");
        } else {
            checkServiciability.setText("Check");
            checkServiciability.setVisibility(View.VISIBLE);
            etPincode.setVisibility(View.VISIBLE);
            rlEnterPincode.setVisibility(View.VISIBLE);
            setCodVisibility(false);
            if (valid) {
                tvInvalidPincode.setVisibility(View.GONE);
            } else {
                tvInvalidPincode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isNddAvailable() controls the next-day-delivery row. The COD row is green only when both
     * isCod() and isCodAvailable() are true.
     */
    private void setCodVisibility(boolean visible) {
        // With visible false, every COD and next-day view is hidden whatever the product flags
        // say.
        if (visible) {
            if (product.isNddAvailable()) {
                nddIcon.setVisibility(View.VISIBLE);
                nddText.setVisibility(View.VISIBLE);
            } else {
                nddIcon.setVisibility(View.GONE);
                nddText.setVisibility(View.GONE);
            }
            codIconView.setVisibility(View.VISIBLE);
            codTextVal.setVisibility(View.VISIBLE);
            if (product.isCod() && product.isCodAvailable()) {
                codIconView.setBackgroundResource(R.drawable.cod_green);
                codTextVal.setText("Cash on delivery available");
            } else {
                codIconView.setBackgroundResource(R.drawable.cod_grey);
                codTextVal.setText("Cash on delivery not available");
            }
        } else {
            nddIcon.setVisibility(View.GONE);
            nddText.setVisibility(View.GONE);
            codIconView.setVisibility(View.GONE);
            codTextVal.setVisibility(View.GONE);
        }
    }


    private void showPayNowPayLater() {
        payNowPayLaterLl.setVisibility(View.VISIBLE);
    }

    private void hidePayNowPayLater() {
        payNowPayLaterLl.setVisibility(View.GONE);
    }

    private void showOutOfStock() {
        hidePayNowPayLater();
        outOfStockButtonRl.setVisibility(View.VISIBLE);
    }

    private void hideOutOfStock() {
        outOfStockButtonRl.setVisibility(View.GONE);
        showPayNowPayLater();
    }

    /**
     * The catalogue is kept in a field because onImageClick passes the same list on to the
     * full-screen screen.
     */
    private void bindImages() {
        catalogue = product.getItemCatalogues();
        mViewContainer.showItems(catalogue, this, 0);
    }

    /**
     * Hides the drawer icon and shows the back icon, so the toolbar acts as a back bar. Tapping
     * the search area toggles the search panel open or closed.
     */
    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        drawerMenuIcon = (ImageView) findViewById(R.id.iv_drawer_menu);
        drawerMenuIcon.setVisibility(View.GONE);
        backIcon = (ImageView) findViewById(R.id.iv_back_btn);
        backIcon.setVisibility(View.VISIBLE);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchView.isSearchOpen()) {
                    searchView.openSearch();
                } else {
                    searchView.closeSearch();
                }
            }
        });
        drawerBackLayout = (FrameLayout) findViewById(R.id.fl_drawer_back_action);
        drawerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        cartCountText = (TextView) findViewById(R.id.tv_cart_count);
        cartCountLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
        // Both mode branches open CartActivity. In any other mode, listings included, the intent
        // stays null and the tap only records the click.
        cartCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackCartClick();
                Intent intent = null;
                if (mode == AskMe.MODE_GROCERY) {
                    intent = new Intent(context, CartActivity.class);
                } else if (mode == AskMe.MODE_BAZAAR ||
                        mode == AskMe.MODE_GROCERY) {
                    intent = new Intent(context, CartActivity.class);
                }
                if (intent != null)
                    startActivity(intent);
            }
        });
        // The badge is hidden in listings mode and shown in bazaar and grocery modes; any other
        // mode keeps the layout's own visibility.
        if (mode == AskMe.MODE_LISTINGS) {
            cartCountLayout.setVisibility(View.GONE);
        } else if (mode == AskMe.MODE_BAZAAR ||
                mode == AskMe.MODE_GROCERY) {
            cartCountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each non-empty text change fetches suggestions, and opening the panel fetches with an empty
     * query. Submitting stores the query under searchItemPref, the key onActivityResult reads
     * back, and opens results. Tapping a suggestion saves it in the panel and routes it through
     * handleSuggestionClick.
     */
    private void bindSearch() {
        searchView = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        searchView.setOnQueryTextListener(new SearchCoordinatorLayout.QueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() > 0) {
                    fetchSuggestions(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && query.length() > 0) {
                    // Save only if search keyword is not empty.
                    // Open search string Activity
                    SharedPreferences prefs = context.getSharedPreferences("searchItem", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("searchItemPref", query);
                    editor.apply();
                    if (AppUtils.isSearchEnabled(context))
                        openSearch(query);
                }
                return true;
            }

            public boolean onQueryTextCleared() {
                return false;
            }
        });
        searchView.setSearchViewListener(new SearchCoordinatorLayout.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Show recent searches by placing a search api call.
                fetchSuggestions("");
            }

            @Override
            public void onSearchViewClosed() {

            }
        });
        searchView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                SuggestionItem item = searchView.getSuggestion(position);
                searchView.saveSuggestion(item);
                handleSuggestionClick(item);
            }
        });
    }

    /**
     * Only bazaar and listings modes navigate; in grocery or any other mode a query opens nothing.
     */
    final void openSearch(String query) {
        if (mode == AskMe.MODE_BAZAAR) {
            // open ProductSearchActivity activity.
            Intent intent = new Intent(this, ProductSearchActivity.class);
            intent.putExtra("searchFor", query);
            startActivity(intent);
        } else if (mode == AskMe.MODE_LISTINGS) {
            // open Search Result Activity.
            Intent intent = new Intent(this, SearchResultsActivity.class);
            intent.putExtra("searchFor", query);
            startActivity(intent);
        }
    }

    /**
     * The reply comes back to onResponse under id 408. A null payload caused by a JSON failure is
     * passed on unchanged.
     */
    final void fetchSuggestions(String query) {
        suggestionRequest = ApiRequestFactory.create(context, 408, "SEARCH_SUGGESTION_VOLLEY", this);
        JSONObject payload = buildSuggestionPayload(query);
        ((SuggestionRequest) suggestionRequest).requestSuggestions(payload);
    }

    /**
     * Builds a body such as
     * {"query":{"filters":{"q":["shoes"],"city":["Delhi"],"tag":["products"]},"type":["suggestion"]}}.
     * The city comes from obtained_city, with Delhi used when none is stored. Any JSONException
     * yields null.
     */
    private JSONObject buildSuggestionPayload(String query) {
        String city = context.getSharedPreferences("CurrentCityPrefData", BaseActivity.MODE_PRIVATE).getString("obtained_city", "Delhi");
        JSONObject suggestionObj = null;
        try {
            JSONObject filters = new JSONObject();
            filters.put("q", new JSONArray().put(query));//{"q":[query]}
            filters.put("city", new JSONArray().put(city));//{"city":["city"]}
            filters.put("tag", buildTagArray());
            JSONObject queryObj = new JSONObject();
            queryObj.put("filters", filters);
            queryObj.put("type", new JSONArray().put("suggestion"));
            suggestionObj = new JSONObject();
            suggestionObj.put("query", queryObj);
        } catch (JSONException e) {
            Crittercism.logHandledException(e);
            suggestionObj = null;
        }
        return suggestionObj;
    }

    /**
     * Listings mode asks for outlets, bazaar mode for products, and grocery or any other mode for
     * categories.
     */
    private JSONArray buildTagArray() {
        JSONArray array = new JSONArray();
        switch (mode) {
            case AskMe.MODE_LISTINGS:
                array.put("outlet");
                break;
            case AskMe.MODE_BAZAAR:
                array.put("products");
                break;
            default:
                array.put("category");
                break;
        }
        return array;
    }

    /**
     * Routes on a substring of the suggestion type. Outlet opens PlaceDetailActivity, products
     * opens a new product page with the extras readIntent reads, and anything else is treated as a
     * keyword search that saves the label, opens results and closes this page. Analytics are sent
     * for any non-null item, with an empty name and type when the type is null.
     */
    private void handleSuggestionClick(SuggestionItem suggestItem) {

        String dtName="";
        String dttype="";
        if (suggestItem != null) {
            if (suggestItem.getType() != null){
                if (suggestItem.getType().contains("outlet")) {
                    dttype="outlet";
                    dtName=suggestItem.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                            ", User tapped on place in Suggestion page  with id " + dtName);
                    Intent intent = new Intent(context, PlaceDetailActivity.class);
                    intent.putExtra("id", suggestItem.getId());
                    startActivity(intent);
                    // dtName switches from the id to the display name after the launch, so
                    // analytics record the name.
                    dtName= suggestItem.getName();
                    overridePendingTransition(R.anim.slide_in,R.anim.slide_out);

                } else if(suggestItem.getType().contains("products")) {
                    Intent prodIntent = new Intent(context, ProductDetailActivity.class);
                    prodIntent.putExtra("id", suggestItem.getProductId());
                    prodIntent.putExtra("searchFor", suggestItem.getId());
                    // The part before the colon and the label after it form the new page's launch
                    // source, which its cart entries carry as analytics_source.
                    prodIntent.putExtra("source for page launch", "SearchSuggester:" + suggestItem.getLabel());
                    startActivity(prodIntent);
                } else {
                    dttype="srp";
                    dtName = suggestItem.getLabel();
                    if (dtName != null && dtName.length() > 0) {
                        // Save only if search keyword is not empty.
                        // Open search string Activity
                        SharedPreferences prefs = getSharedPreferences("searchItem", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("searchItemPref", dtName);
                        editor.apply();
                        if (AppUtils.isSearchEnabled(context))
                            openSearch(dtName);
                    }
                    // This page closes whether or not a search was opened.
                    finish();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                            ", User tapped on Search Suggestion keyword  " + dtName);
                }
            }
            String label = suggestItem.getLabel() + "," + AppUtils.getLocationString(context) + "," + TAG;
            String searchPayload = dtName + "," + dttype + "," + AppUtils.getLocationString(context);
            AnalyticsTracker.trackSearch(context, searchPayload, label, TAG);
        }
    }

    final void trackCartClick() {
        String appMode = AppUtils.getAppMode();
        HashMap<String, String> contentMap = new HashMap<>();
        contentMap.put("Source screen", "Product Details");
        contentMap.put("App Mode", appMode);
        ParamEventLogger.logEvent("V3 Cart Button clicked", contentMap);
        EventTracker.trackEvent("Cart Click",
                      "V3 Cart Button clicked","Product screen",
                     "Product Details," + appMode);
    }

    /**
     * A notification launch goes back through BackNavigator; any other launch finishes the page
     * with the reverse slide animation.
     */
    public void goBack() {
        if (fromNotification) {
            BackNavigator.navigateBack(this);
        } else {
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }
    }

    /**
     * Result codes are checked before the request code, so the speech branch for request 42 is
     * reached only with RESULT_OK and none of 206, 204 or 208. Codes 206 and 204 both reopen the
     * last saved query in the search screen and close this page. Code 208 with data rebuilds the
     * one-item cart and passes it to BackNavigator.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == 206) {
                SharedPreferences prefs = context.getSharedPreferences("searchItem", MODE_PRIVATE);
                searchFor = prefs.getString("searchItemPref", "");
                openSearch(searchFor);
                finish();
            } else if (resultCode == 204) {
                SharedPreferences prefs = context.getSharedPreferences("searchItem", MODE_PRIVATE);
                searchFor = prefs.getString("searchItemPref", "");
                openSearch(searchFor);
                finish();
            } else if (resultCode == 208 && data != null) {
                // buildCartModels reads product, so this path assumes the product has already
                // loaded.
                ArrayList<CartModel> cartModels = buildCartModels();
                BackNavigator.handleCheckoutResult(this, data,cartModels);
            } else if (requestCode == 42 && resultCode == RESULT_OK && data!=null) {
                // The first recognised phrase, if it is non-empty, is placed in the search box
                // without being submitted.
                ArrayList<String> speechText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (speechText != null && speechText.size()>0){
                    String selectedText = speechText.get(0);
                    if (!TextUtils.isEmpty(selectedText))
                        searchView.setQuery(selectedText,false);
                }
            }
        }
    }

    /**
     * Every reply, including suggestion and serviceability replies, first hides the overlay and
     * the error page and shows the main layout. The request id then picks the handler: 416 for
     * product details, 434 for serviceability and 408 for suggestions.
     */
    @Override
    public void onResponse(String response, int requestId) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mrlMainLayout.setVisibility(View.VISIBLE);
        if (requestId == 416) {
            if (response != null) {
                // A reply the parser cannot turn into a product leaves the page through goBack. A
                // null response string does nothing beyond the layout changes above.
                product = ProductParser.parse(response);
                if (product != null) {
                    // loadSavedPincode runs before bindPrices, so a check may already be in flight
                    // while the page binds; its reply reads the product assigned just above.
                    loadSavedPincode();
                    bindPrices();
                    bindProductDetails();
                    updateStockState();
                    if (fromNotification)
                        AppUtils.trackNotificationOpen(notificationMessage, "product detail", context);

                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                            ", Product Details loaded for Id" + productId);
                } else {
                    goBack();
                }
            }
        } else if (requestId == 434) {
            try {
                JSONObject serviceabilityResponse = new JSONObject(response);
                // On success, a missing cod_available or ndd_available key reads as false through
                // optBoolean. The pincode is then saved and the row switches to its Reset state.
                if (serviceabilityResponse.optString("status").equalsIgnoreCase("success")) {
                    JSONObject data = serviceabilityResponse.optJSONObject("data");
                    if (data != null) {
                        product.setCodAvailable(data.optBoolean("cod_available"));
                        product.setNddAvailable(data.optBoolean("ndd_available"));
                    }
                    trackPincodeCheck(pincode, product.isCod(), product.isNddAvailable());
                    PincodePrefs.savePincode(this, pincode);
                    showPincodeLoader(false);
                    setPincodeState(true, true);
                } else {
                    JSONObject data = serviceabilityResponse.optJSONObject("error");
                    if (data != null) {
                        // An error code of 401 leaves the current COD and next-day flags as they
                        // are, and any other code clears both. A missing code or message throws
                        // JSONException, which is only logged, so the steps after it are skipped.
                        if (data.getInt("code") != 401) {
                            product.setCodAvailable(false);
                            product.setNddAvailable(false);
                        }
                        tvInvalidPincode.setText(data.getString("message"));
                    }
                    trackPincodeCheck(pincode, product.isCod(), product.isNddAvailable());
                    showPincodeLoader(false);
                    setPincodeState(false, false);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error in Serviciability API.");
                Crittercism.logHandledException(e);
            }
        }
        else if (requestId == 408) {
            try {
                JSONObject outerObj = new JSONObject(response);
                // Flattens every results entry's items into one list; for example, two results
                // with three and two items give five suggestions. An item without an object throws
                // JSONException, and the whole batch is dropped after logging.
                JSONArray resultArray = outerObj.getJSONArray("results");
                List<SearchSuggestion> suggestion = new ArrayList<>();

                if (resultArray.length() > 0) {
                    int resultArrayLength = resultArray.length();
                    for (int i = 0; i < resultArrayLength; i++) {

                        JSONArray items = resultArray.getJSONObject(i).getJSONArray("items");
                        int itemsLength = items.length();
                        for (int j = 0; j < itemsLength; j++) {
                            SearchSuggestion searchSuggestion = new SearchSuggestion();
                            JSONObject item = items.getJSONObject(j);
                            searchSuggestion.setLabel(item.optString("label"));
                            searchSuggestion.setType(item.optString("type"));
                            JSONObject objectData = item.getJSONObject("object");
                            searchSuggestion.setCity(objectData.optString("city"));
                            searchSuggestion.setId(objectData.optString("id"));
                            searchSuggestion.setArea(objectData.optString("area"));
                            searchSuggestion.setLongitude(objectData.optString("lon"));
                            searchSuggestion.setLatitude(objectData.optString("lat"));
                            searchSuggestion.setAddress(objectData.optString("address"));
                            searchSuggestion.setOfferId(objectData.optString("offerId"));
                            searchSuggestion.setDisplayLabel(item.optString("label"));
                            suggestion.add(searchSuggestion);
                        }
                    }
                    searchView.saveApiSuggestions(suggestion);

                } else {
                    // An empty results array shows a toast and leaves the search view untouched.
                    Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }
            isLoading = false;
        }
    }

    /**
     * Any failed request, including suggestion and serviceability calls, swaps the main layout for
     * the error page. Volley's NoConnectionError is a subclass of NetworkError, so the
     * NetworkError branch catches it first. A VolleyError of no listed type shows the error page
     * with the image and text it last held.
     */
    @Override
    public void onError(com.android.volley.VolleyError error) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        mrlMainLayout.setVisibility(View.GONE);
        isLoading = false;
        if (error instanceof com.android.volley.NetworkError) {
            showError(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof com.android.volley.ServerError) {
            showError(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        } else if (error instanceof com.android.volley.AuthFailureError) {
            showError(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.auth_error, "RETRY");
        } else if (error instanceof com.android.volley.ParseError) {
            showError(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.parse_error, "RETRY");
        } else if (error instanceof com.android.volley.NoConnectionError) {
            showError(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof com.android.volley.TimeoutError) {
            showError(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        }
        Crittercism.logHandledException(error);
    }

    /**
     * A VIEW intent with data takes the product id from the text after the last slash, so a path
     * ending in /product/12345 gives 12345. An empty tail, such as a trailing slash, leaves
     * productId unchanged. Other intents read the id, searchFor and the launch source from extras.
     */
    protected void readIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            try {
                String id = data.substring(data.lastIndexOf("/") + 1);
                fromNotification = intent.getBooleanExtra("notification launch", false);
                if (id != null && id.trim().length() > 0) {

                    if (fromNotification) {
                        notificationMessage = intent.getStringExtra("notification message");
                        // For URI launches the source is set only when the launch came from a
                        // notification; otherwise sourceForLaunch keeps its previous value.
                        sourceForLaunch = "Notifications:" + notificationMessage;
                    }
                    productId = id;
                }
            } catch (Exception e) {
                Crittercism.logHandledException(e);
            }
        } else {
            fromNotification = intent.getBooleanExtra("notification launch", false);
            searchFor = intent.getStringExtra("searchFor");
            productId = intent.getStringExtra("id");
            sourceForLaunch = intent.getStringExtra("source for page launch");
        }
    }

    /**
     * For example, subscription 55, title Shirt, pincode 560001, cod true and nddAvailable false
     * give the payload 55,Shirt,560001,CodAvailAble, followed by a comma and the app mode.
     */
    private void trackPincodeCheck(String pincode, boolean cod, boolean nddAvailable) {
        HashMap<String, String> contentMap = new HashMap<>();
        contentMap.put("pin code", pincode);
        contentMap.put("Subscription Id ", "" + product.getSubscriptionId());
        String appMode = AppUtils.getAppMode();
        contentMap.put("App Mode", appMode);
        contentMap.put("ProductName", product.getTitle());
        contentMap.put("Subscription Id ", "" + product.getSubscriptionId());
        String payload = product.getSubscriptionId() + "," + product.getTitle() + "," + pincode;
        // The cod and nddAvailable flags are appended to the tracked payload as CodAvailAble and
        // NDDAvailable respectively.
        if (cod) {
            payload += ",CodAvailAble";
            contentMap.put("nddAvailable", "true");
        } else {
            contentMap.put("nddAvailable", "false");
        }
        if (nddAvailable) {
            payload += ",NDDAvailable";
            contentMap.put("nddAvailable", "true");
        } else {
            contentMap.put("nddAvailable", "false");
        }
        payload += "," + appMode;
        ParamEventLogger.logEvent("V3 PDP Availability Check", contentMap);
        EventTracker.trackEvent("PDP Page",
                       "V3 PDP Detail","Check Pin Code", payload);
    }


    /**
     * These views must exist before loadProduct or onError run, which is why onCreate calls this
     * before the first load.
     */
    private void bindErrorViews() {

        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImage = (ImageView) findViewById(R.id.iv_error_image);
        errorTitle = (TextView) findViewById(R.id.tv_error_title);
        errorSubTitle = (TextView) findViewById(R.id.tv_error_sub_title);
        retryButton = (TextView) findViewById(R.id.tv_retry_btn);
    }

    private void showError(int errorImageId, int errorTitleID, int errorSubTitleId, String retryText) {

        errorImage.setImageResource(errorImageId);
        errorTitle.setText(getString(errorTitleID));
        errorSubTitle.setText(getString(errorSubTitleId));
        retryButton.setText(retryText);
        // onTick is empty, so the timer only delays the reload by three seconds. Each tap starts
        // its own timer, so repeated taps give repeated reloads.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountDownTimer timer = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        loadProduct();
                    }
                };
                timer.start();
            }
        });
    }

    /**
     * Queries every cart row with no projection, selection or sort order; only the row count is
     * used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context,
                                CartContract.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    /**
     * The badge shows the row count, capped at 9+ above nine: 0 hides it, 4 shows 4 and 12 shows
     * 9+. INVISIBLE keeps the badge's space in the layout.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            int cartCount = data.getCount();
            if (cartCount > 9) {
                cartCountText.setVisibility(View.VISIBLE);
                cartCountText.setText("9+");
            } else if (cartCount > 0) {
                cartCountText.setVisibility(View.VISIBLE);
                cartCountText.setText(cartCount + "");
            } else {
                cartCountText.setVisibility(View.INVISIBLE);
            }
        } else {
            cartCountText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Passes the tapped position and the whole catalogue to FullScreenActivity; the ArrayList goes
     * through putExtra's Serializable overload. mViewContainer is the shared element, under the
     * name product_images.
     */
    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(this, FullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("catalogue", catalogue);
        ActivityCompat.startActivity(this,
                intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, mViewContainer, "product_images").toBundle());
    }

    /**
     * The review list is shown only for a non-empty list; otherwise its visibility stays as the
     * layout set it.
     */
    private void bindReviews() {
        if (product != null) {
            ArrayList<ProductReview> productReviews = product.getReviews();
            if (productReviews != null && productReviews.size() > 0) {
                llReviewList.setVisibility(View.VISIBLE);
                rvProductReview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                reviewAdapter = new ReviewAdapter(context, productReviews);
                rvProductReview.setAdapter(reviewAdapter);
            }
        }
    }
}
