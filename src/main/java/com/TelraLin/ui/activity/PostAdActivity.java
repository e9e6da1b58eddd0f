/*
 * Runs a two-step ad posting screen. On the image step the user picks up to ten pictures through a
 * gallery screen; on the details step a title, a category and a location must be set before
 * posting. showMainLayout and showFooterForStep switch the views between the two steps, and two
 * overlay views act as gates: the next button advances only while nextOverlayText is hidden, and
 * the post button sends only while postOverlayText is hidden. Each picked image is kept both in
 * the grid adapter and in selectedImagePaths at the same slot index, and the adapter reports
 * changes back through onImageCaptured, onImageRemoved and onImagesSelected. Posting uses two
 * chained requests: the ad JSON goes first, and only when the returned listing ID parses as a
 * number and images exist is a second request sent with the images under that ID.
 */
package com.TelraLin.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.PostImageGridAdapter;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.JsonBodyRequest;
import com.TelraLin.ui.customviews.ExpandableHeightGridView;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.ImageUtils;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.crittercism.app.Crittercism;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header and footer views and as the network listener for both
 * requests built here, which onResponse tells apart by request code.
 */
public class PostAdActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {

    ImageView backButton;
    TextView  headerText;
    TextView  postText;
    TextView  backText;
    TextView  skipText;
    TextView            uploadPicturesText;
    TextView            adMoreText;
    TextView            nextText;
    TextView            locationText;
    TextView            selectionText;
    TextView            categoryText;
    TextView            subCategoryText;
    TextView            maxCharText;
    LinearLayout        footerLayout;
    LinearLayout        footerPostLayout;
    LinearLayout        postImageLayout;
    LinearLayout        postSelectionLayout;
    LinearLayout        locationLayout;
    LinearLayout        categoryLayout;
    LinearLayout        subCategoryLayout;
    SharedPreferences   userPrefs;
    SharedPreferences   loginPrefs;
    SharedPreferences   cityPrefs;
    TextView             nextOverlayText;
    TextView             postOverlayText;
    CardView            bigImageCard;
    TextView             bigImageText;
    /**
     * Holds the most recently created request; uploadImages replaces the ad request with the image
     * request once the ad has been accepted.
     */
    ApiRequest          requestTask;
    ExpandableHeightGridView imageGrid;
    EditText            titleEdit;
    EditText            priceEdit;
    Context             context;
    RelativeLayout      progressLayout;
    PostImageGridAdapter        imageAdapter;


    /**
     * Sets the size of every image array created in this class. onImagesSelected reads the
     * adapter's arrays up to this bound, so those arrays must hold at least this many entries.
     */
    private int     maxImages         = 10;
    /**
     * The title length limit that the watcher in initTitle enforces and counts down in
     * maxCharText.
     */
    int             maxChars          = 50;
    /**
     * Screen-dependent preview height from AppUtils.getImageHeight. It is reapplied each time the
     * image step is shown, because showFooterForStep collapses the preview to zero height once
     * images exist.
     */
    private int     imageHeight;
    /**
     * cityName and areaName are filled only by applyLocation and are sent as City and Locality in
     * buildAdJson.
     */
    private String  cityName          = "";
    private String  areaName          = "";
    /**
     * These stay empty until a category result arrives. After that they hold integers as decimal
     * strings, with "-1" for a missing extra.
     */
    private String  categoryId        = "";
    private String  subCategoryId     = "";
    /**
     * Set from the ListingID in the reply to the ad request and copied into every image object in
     * buildImagesJson, so the image payload can only be built after that reply.
     */
    private String  listingId         = "";
    /**
     * Slot i holds the file path of the image in adapter slot i, or null. onImageRemoved sets the
     * whole array to null when no image stays selected, and addImagePath recreates it on the next
     * pick.
     */
    private String[] selectedImagePaths;
    /**
     * Controls both the HasImage field of the ad body and whether onResponse chains the image
     * upload after the ad is accepted.
     */
    private boolean hasImages = false;

    /**
     * ******** Activity methods *******
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ad);
        context = this;
        // loginPrefs and userPrefs open the same preferences file. loginPrefs supplies the mobile
        // number for analytics, and userPrefs supplies the user id for the ad body.
        loginPrefs = getSharedPreferences("user_login_pref", MODE_PRIVATE);
        cityPrefs = getSharedPreferences("CurrentCityPrefData", MODE_PRIVATE);

        userPrefs = getSharedPreferences("user_login_pref", MODE_PRIVATE);

        // Allocated before showMainLayout runs, so hasNoImages sees an all-null array and returns
        // true. That shows the next overlay and blocks the next button until an image is added.
        selectedImagePaths = new String[maxImages];

        imageHeight = AppUtils.getImageHeight(context);

        // All init calls must come before showMainLayout, which touches views from the header,
        // footer and grid setup. initTitle must also run before any updateOverlay call, because
        // that method reads titleEdit.
        initHeaderViews();
        initImageGrid();
        initLocation();
        initCategory();
        initFooter();
        initTitle();

        showMainLayout();

        // Records the device's UaID in the crash reporter's breadcrumb trail, so later reports
        // show that the screen was populated.
        Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                ", Populated UI for Posting Ad");

    }

    @Override
    public void onBackPressed() {
        // Hardware back uses the same logic as the header arrow: it either leaves the screen or
        // returns from the details step to the image step.
        handleBack("footer");
    }

    /**
     * ******** Views Setup *******
     */

    /*
     * Get handles for all views in Post Ad UI and assign corresponding listener
     */
    private void initHeaderViews() {

        backButton = (ImageView) findViewById(R.id.ivBackBtn);
        backButton.setOnClickListener(this);

        headerText = (TextView) findViewById(R.id.tvHeader);
        headerText.setText(R.string.post_ad_header);

        bigImageText = (TextView) findViewById(R.id.tvPostBigImage);
        // Gives the preview its full height before the first image is picked.
        bigImageText.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));

        uploadPicturesText = (TextView) findViewById(R.id.tvUploadYourPictures);

        adMoreText = (TextView) findViewById(R.id.tvAdMoreText);
        priceEdit = (EditText) findViewById(R.id.etEditPrice);

        postImageLayout = (LinearLayout) findViewById(R.id.llPostImage);
        postSelectionLayout = (LinearLayout) findViewById(R.id.llPostSelection);

        bigImageCard = (CardView) findViewById(R.id.cvPostAdBigImage);

        progressLayout = (RelativeLayout)findViewById(R.id.rlProgressBar);
        // The empty listener makes the progress overlay consume taps, so views under it cannot be
        // clicked while a request runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /*
     * Get a handle on image GridView
     */
    private void initImageGrid() {
        imageGrid = (ExpandableHeightGridView) findViewById(R.id.gvPostView);
        imageGrid.setExpanded(true);
        imageAdapter = new PostImageGridAdapter(context);
        imageGrid.setAdapter(imageAdapter);

        /*
         * On click on an image from grid, show it if it is already selected, otherwise open the gallery
         */
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long length) {

                // A tap on a slot that already holds a picked image previews that image; a tap on
                // any other slot opens the gallery for a new pick.
                if (!toggleImage(position)) {
                    openPhotoGallery();
                }
            }
        });
    }

    /*
     * This method is called to check if a image is already added to grid. If yes, then image is
     * displayed in the big image and true is returned. If No, false is returned
     */
    private boolean toggleImage(final int position) {
        // image already selected, show it in the big image area
        if (imageAdapter.checked[position]) {
            // checked is indexed by grid position, so position must fall inside the adapter's slot
            // range.
            showBigImage(imageAdapter.getBitmap(position));
            return true;
        }
        // image not selected
        else {
            return false;
        }
    }

    /*
     * Open photo gallery
     */
    final void openPhotoGallery() {

        // The header extra passes this screen's title on. Results come back through
        // onActivityResult, which dispatches on the result code and not on the request code 303
        // given here.
        Intent i = new Intent(PostAdActivity.this, PhotoGalleryActivity.class);
        i.putExtra("header", getString(R.string.post_ad_header));
        startActivityForResult(i, 303);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /*
     * Initialize location view. User may be shown city/area selected by user previously
     */
    private void initLocation() {
        locationLayout = (LinearLayout) findViewById(R.id.llPostLocation);
        locationLayout.setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.tvPostLocation);

        // Restores the last stored city and area, falling back to the default city and an empty
        // area.
        applyLocation(cityPrefs.getString("obtained_city", "Delhi"),
                cityPrefs.getString("obtained_area", ""));
    }

    /**
     * Shows "city, area", or only the city when the area is empty; for example, city Pune with
     * area Baner displays "Pune, Baner". area must be non-null because isEmpty is called on it.
     */
    private void applyLocation(String city, String area) {
        locationText.setText(city);
        if (!area.isEmpty()) {
            locationText.setText(city + ", " + area);
        }
        cityName = city;
        areaName = area;
    }

    /*
     * Initialize category selection view
     */
    private void initCategory() {
    	
        categoryText = (TextView) findViewById(R.id.tvCategory);
        subCategoryText = (TextView) findViewById(R.id.tvSubCategory);

        subCategoryLayout = (LinearLayout) findViewById(R.id.llSubCategory);
        // The sub-category row stays hidden and the selection prompt stays visible until
        // applyCategoryResult swaps them. updateOverlay treats a hidden prompt as the sign that a
        // category was chosen.
        subCategoryLayout.setVisibility(View.GONE);

        selectionText = (TextView) findViewById(R.id.tvSelection);
        selectionText.setVisibility(View.VISIBLE);

        categoryLayout = (LinearLayout) findViewById(R.id.llPostCategory);
        categoryLayout.setOnClickListener(this);

    }

    /*
     * Initialize footer
     */
    private void initFooter() {
        footerLayout = (LinearLayout) findViewById(R.id.llFooterView);
        // The two footers are shown one at a time: footerLayout holds skip and next for the image
        // step, and footerPostLayout holds back and post for the details step.
        footerLayout.setVisibility(View.VISIBLE);
        footerPostLayout = (LinearLayout) findViewById(R.id.llFooterViewPost);
        footerPostLayout.setVisibility(View.GONE);

        postOverlayText = (TextView) findViewById(R.id.tvPostOverlay);

        nextText = (TextView) findViewById(R.id.tvNext);
        nextText.setOnClickListener(this);

        skipText = (TextView) findViewById(R.id.tvSkip);
        skipText.setOnClickListener(this);

        backText = (TextView) findViewById(R.id.tvBack);
        backText.setOnClickListener(this);

        postText = (TextView) findViewById(R.id.tvPost);
        postText.setOnClickListener(this);

        nextOverlayText = (TextView) findViewById(R.id.tvNextOverlay);
        // Hidden only until showMainLayout recomputes it from the image paths.
        nextOverlayText.setVisibility(View.GONE);
    }

    /*
     * Show main layout with images/ title/ city/category
     */
    private void showMainLayout() {

        // Resets the screen to the image step. This runs for the footer back button, and for
        // header or hardware back whenever the details step is showing.
        postImageLayout.setVisibility(View.VISIBLE);
        postSelectionLayout.setVisibility(View.GONE);

        uploadPicturesText.setVisibility(View.VISIBLE);

        // Restores the preview height that showFooterForStep may have set to zero.
        bigImageText.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));

        // The skip label also marks the step: handleBack finishes the activity only while the
        // label reads skip, and showFooterForStep changes it to the back text.
        skipText.setText(getResources().getString(R.string.skip));
        skipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        adMoreText.setVisibility(View.VISIBLE);

        bigImageCard.setVisibility(View.VISIBLE);

        // On the image step, the overlay is shown only while no image is selected
        if (postSelectionLayout.getVisibility() == View.GONE) {
            // While no image path exists, the next overlay stays visible, and onClick will not
            // advance because it checks this overlay.
            if (hasNoImages()) {
                Log.d("PostAdActivity", "isEmpty::true");
                nextOverlayText.setVisibility(View.VISIBLE);
            } else {
                Log.d("PostAdActivity", "isEmpty::false");
                nextOverlayText.setVisibility(View.GONE);
            }
        }

        // Switches to the image-step footer even when this is reached from the details step.
        footerPostLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);

    }
    
    /*
     * Show the Post Ad layout at selected step
     */
    private void showFooterForStep(String label) {

        // ad title
        postSelectionLayout.setVisibility(View.VISIBLE);

        // this indicates user must enter ad title
        postOverlayText.setVisibility(View.VISIBLE);

        // skip button behaves as back button for rest of the screens
        skipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_back, 0, 0, 0);
        skipText.setText(getResources().getString(R.string.back));

        // step is skip. No images are required
        if (label.equalsIgnoreCase("skip")) {
            // The skip path hides the whole image section and clears hasImages. The ad then posts
            // with HasImage false and no upload follows, even if images were picked earlier.
            postImageLayout.setVisibility(View.GONE);
            hasImages = false;
        }
        // images were selected, collapse the big image
        else if (selectedImagePaths != null) {
            // Only slot 0 is checked. When it holds a path, the preview collapses to zero height
            // and the add-more hint is hidden; otherwise the preview view is hidden.
            if (selectedImagePaths[0] != null) {
                hasImages = true;
                bigImageText.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, 0));
                adMoreText.setVisibility(View.GONE);
            } else {
                bigImageText.setVisibility(View.GONE);
            }
        } else {
            bigImageText.setVisibility(View.GONE);
        }
        // Recomputes the post gate, since the title and category may already be filled from an
        // earlier visit to this step.
        updateOverlay();
    }

    /*
     * True if the image path array is null, or is not empty and holds no path
     */
    private boolean hasNoImages() {

        // A null array, which onImageRemoved leaves once every image is gone, counts as empty. A
        // zero-length array stays false.
        boolean result = selectedImagePaths == null;

        // For example, [null, "a.jpg", null, ...] first sets true, then sets false at the second
        // slot and breaks, so the result is false. An array of all nulls ends true.
        if(selectedImagePaths != null) {
            Log.d("PostAdActivity", "selectedImagePath size: " + selectedImagePaths.length);
            for (String selectedImagePath : selectedImagePaths) {
                if(selectedImagePath != null) {
                    result = false;
                    break;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /*
     * Overlay flag should be set correctly when user navigate to category level, edits title etc.
     */
    final void updateOverlay() {

        // "" + getText() turns the text into a plain string. Posting opens only when the title is
        // non-empty and a category was chosen; a title "Sofa" with the selection prompt still
        // visible keeps the overlay shown.
        if (!("" + titleEdit.getText()).isEmpty() && selectionText.getVisibility() == View.GONE) {
            postOverlayText.setVisibility(View.GONE);
        } else {
            postOverlayText.setVisibility(View.VISIBLE);
        }
    }

    /*
     * If user enters title corresponding character limit should be updated
     */
    private void initTitle() {
        maxCharText = (TextView) findViewById(R.id.tvMaxCharView);
        // The counter starts at the full limit, so 50 characters are left.
        maxCharText.setText(String.valueOf(maxChars) + "");
 
        titleEdit = (EditText) findViewById(R.id.etEditTitle);
        titleEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Typing the 30th character shows 20 left. If a paste makes 53 characters, the
                // text is cut to the first 50 and the cursor moves to the end; that setText fires
                // this listener again with exactly 50 characters, which sets the counter to 0.
                if (s.length() <= maxChars) {
                    maxCharText.setText(String.valueOf(maxChars - s.length())
                            + "");
                } else {
                    titleEdit.setText(s.toString().substring(0, maxChars));
                    titleEdit.setSelection(maxChars);
                    Toast.makeText(context, getResources().getString(R.string.limit_reached),
                            Toast.LENGTH_SHORT).show();
                }

                // At exactly maxChars the counter turns red and the limit toast appears, so
                // reaching the limit by plain typing also warns the user.
                if (s.length() < maxChars) {
                    maxCharText.setTextColor(getResources().getColor(
                            R.color.saddly));
                } else {
                    maxCharText.setTextColor(Color.parseColor("#EA3E3E"));
                    Toast.makeText(context, getResources().getString(R.string.limit_reached),
                            Toast.LENGTH_SHORT).show();
                }

                // Clearing the title shows the post overlay here because afterTextChanged calls
                // updateOverlay only for non-empty text.
                if (s.length() == 0) {
                    postOverlayText.setVisibility(View.VISIBLE);
                }

            }

            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    updateOverlay();
                }
            }
        });

        // Listen for field's 'done' key and hide keyboard
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The done action is consumed after the keyboard is hidden. Other actions return
                // false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * ******** Reacting to User events *******
     */

    /*
     * Open up category selection screen
     */
    private void openCategoryPicker() {
        Intent i = new Intent(PostAdActivity.this, CategoryActivity.class);
        startActivityForResult(i, 301);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /*
     * Handles back presses from the header and the footer
     */
    private void handleBack(String from) {
        // The "" + concatenation reads the label as a plain string for the comparison below.
        String backTxt = skipText.getText() + "";
        Log.d( "PostAdActivity", "back txt:" + backTxt);

        // Activity opened through the notification flow
        if (getIntent().getBooleanExtra("notification", false)) {
            // A launch flagged with the notification extra always goes through BackNavigator,
            // whatever step is showing.
            BackNavigator.navigateBack(this);
        } else if (backTxt.equalsIgnoreCase("skip")) {
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        } else {
            showMainLayout();
        }
    }

    /*
     * Handle clicks to UI elements in this activity.
     */
    @Override
    public void onClick(final View v) {

        // The app mode and attribute map are built on every click, but only the skip, next and
        // post cases fill and send them.
        String appMode = AppUtils.getAppMode();
        HashMap<String, String> attributes = new HashMap<String, String>();

        switch (v.getId()) {

            case R.id.ivBackBtn:
                handleBack("header");
                break;

            case R.id.llPostLocation:
                openLocationPicker();
                break;

            case R.id.llPostCategory:
                openCategoryPicker();
                break;

            case R.id.tvSkip:

                EventTracker.trackEvent("Advertise", "V3 Advertise"
                        , "Step 3 - Skip Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                // Passes the current skip label to showFooterForStep. On the image step that label
                // matches "skip", so the image section is dropped.
                showFooterForStep(skipText.getText() + "");
                footerPostLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);

                attributes.put("Skip click", loginPrefs.getString("mobile_number", "") + "," + appMode);
                attributes.put("App Mode", appMode);
                ParamEventLogger.logEvent("V3 Advertise", attributes);
				AnalyticsTracker.track("V3 Advertise", attributes, context);
                break;

            case R.id.tvNext:
                // Next advances only from the image step and only while the next overlay is
                // hidden, which addImagePath ensures after a successful pick. The analytics below
                // are sent even when the click does not advance.
                if (postSelectionLayout.getVisibility() == View.GONE) {
                    if (nextOverlayText.getVisibility() == View.GONE) {

                        showFooterForStep("next");

                        footerPostLayout.setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.GONE);

                        uploadPicturesText.setVisibility(View.GONE);

                    }
                }

                EventTracker.trackEvent("Advertise", "V3 Advertise"
                        , "Step 3 - Next Image Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                attributes.put("Next - With Image click", loginPrefs.getString("mobile_number", ""));
                attributes.put("App Mode", appMode);
                ParamEventLogger.logEvent("V3 Advertise", attributes);
				AnalyticsTracker.track("V3 Advertise", attributes, context);
                break;

            case R.id.tvBack:
                showMainLayout();
                break;

            case R.id.tvPost:

                // Posts only while the post overlay is hidden, that is, after updateOverlay has
                // seen a non-empty title and a chosen category.
                if (postOverlayText.getVisibility() == View.GONE) {

                    EventTracker.trackEvent("Advertise", "V3 Advertise", "Step 5 - Post your Ad click",
                            AppUtils.getUserTrackingLabel(this));
                    attributes.put("Post your ad click", categoryId + "," + loginPrefs.getString("mobile_number",
                            "") + appMode);
                    attributes.put("App Mode", appMode);
                    ParamEventLogger.logEvent("V3 Advertise", attributes);
					AnalyticsTracker.track("V3 Advertise", attributes, context);
                    postAd();
                }
                break;

            default:
                break;

        }
    }

    /*
     * Handle results from Gallery/ Location selection/ Category Selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d( "PostAdActivity", "post ad requestCode=" + requestCode + ",resultCode=" + resultCode + "," + intent);
        // Results are dispatched by result code alone; requestCode is only logged, so any launched
        // screen returning one of these codes is handled the same way.
        if (resultCode == 201) {
            if (intent != null) {
                handlePickedBitmap(intent);
            }

        } else if (resultCode == 202) {
            if (intent != null) {
                handlePickedUri(intent);
            }

        } else if (resultCode == UserLocationActivity.RESULT_LOCATION_SELECTED) {
            // A location result is applied only when it carries a non-empty city; see
            // applyLocationResult.
            applyLocationResult(intent);

        } else if (resultCode == 200) {
            // The post gate is recomputed because applyCategoryResult has just hidden the
            // selection prompt.
            applyCategoryResult(intent);
            updateOverlay();

        } else if (resultCode == 203) {
            // Result code 203 closes this screen too, with no exit animation.
            finish();
        }
    }

    /*
     * Handle image Uri returned by gallery selection
     */
    private void handlePickedUri(Intent intent) {
        if ((intent != null) && (intent.getExtras() != null)) {
            Uri uri = (Uri) intent.getExtras().get("data");

            if (uri != null) {
                // The path is resolved and decoded first, and the bitmap is added to the grid
                // before its path is stored, because addImagePath asks the adapter for the index
                // of the bitmap added last.
                String pathToImage = ImageUtils.getPathFromUri(uri, this);

                if ((pathToImage != null) && (pathToImage.trim().length() > 0)) {
                    // get the bitmap and show in grid
                    Bitmap bitmap = ImageUtils.decodeBitmap(pathToImage);
                    if (bitmap != null) {
                        imageAdapter.addBitmap(bitmap);
                        addImagePath(pathToImage);
                    }
                }
            }
        }
    }

    /*
     * Handle Bitmap returned by camera selection
     */
    private void handlePickedBitmap(Intent intent) {
        if ((intent != null) && (intent.getExtras() != null)) {
            // get bitmap
            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
            // The bitmap is shown in the grid first and then saved to get a path. If saving or the
            // path lookup fails, the image stays in the grid but no path is recorded, so it is not
            // uploaded.
            if (bitmap != null) {
                // have the image shown in grid first, then store it
                imageAdapter.addBitmap(bitmap);
                // store the image and get its Uri
                Uri imageUri = ImageUtils.saveBitmap(this, bitmap);
                if (imageUri != null) {
                    String pathToImage = ImageUtils.getPathFromUri(imageUri, this);
                    if ((pathToImage != null) && (pathToImage.trim().length() > 0)) {

                        addImagePath(pathToImage);
                    }
                }
            }
        }
    }

    private void addImagePath(String pathToImage) {
        // Called right after addBitmap, so the index points at the new bitmap's slot. An index of
        // -1 stores nothing and leaves the overlay as it was.
        int index = imageAdapter.getLastIndex();
        if (index != -1) {
            if (selectedImagePaths != null) {
                selectedImagePaths[index] = pathToImage;
            } else {
                // Recreates the array that onImageRemoved set to null after every image was
                // removed.
                selectedImagePaths = new String[maxImages];
                selectedImagePaths[index] = pathToImage;
            }
            hasImages = true;

            // Remove overlay from image selection screen, when at least one image has been selected.
            if (postSelectionLayout.getVisibility() == View.GONE) {
                nextOverlayText.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Handle category, subCategory data from CategoryActivity
     */
    private void applyCategoryResult(Intent intent) {
        if (intent != null) {
            if (categoryText != null) {
                // The names are shown as received. IDs become decimal strings; for example,
                // CategoryID 12 becomes "12", and a missing extra becomes "-1".
                categoryText.setText(intent.getStringExtra(
                        "CategoryName"));
                subCategoryText.setText(intent.getStringExtra(
                        "SubCategoryName"));
                categoryId = intent.getIntExtra(
                        "CategoryID", -1) + "";
                subCategoryId = intent.getIntExtra(
                        "SubCategoryID", -1) + "";

                // Swapping the prompt for the sub-category row is what marks the category as
                // chosen for updateOverlay and onImageRemoved.
                subCategoryLayout.setVisibility(View.VISIBLE);
                selectionText.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Handle location from user location activity
     */
    private void applyLocationResult(Intent intent) {
        // A missing or empty city leaves the current location unchanged. The area extra is passed
        // to applyLocation as is.
        if ((intent != null) && (intent.getStringExtra("location_city") != null)) {
            if (intent.getStringExtra("location_city").length() > 0) {
                applyLocation(intent.getStringExtra("location_city")
                        , intent.getStringExtra("location_area"));
            }
        }
    }

    private void openLocationPicker() {
        Intent i = new Intent(context, UserLocationActivity.class);
        // The chosen location comes back with result code
        // UserLocationActivity.RESULT_LOCATION_SELECTED.
        startActivityForResult(i, 302);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /*
     * This method is called by grid adapter when image is captured or image is added and is ready
     * to be shown in Big image area. An index of -1 shows the placeholder instead.
     */
    public void onImageCaptured(int index, Bitmap bitmap) {
        if (index == -1) {
            showImagePlaceholder();

        } else {
            showBigImage(bitmap);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showBigImage(Bitmap bitmap) {
        // The image becomes the text view's background, and clearing the text removes the
        // placeholder label from over it.
        bigImageText.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        bigImageText.setText("");
    }

    private void showImagePlaceholder() {
        // Restores the label and a solid background colour, replacing any image background.
        bigImageText.setText(getResources().getString(R.string.image_preview));
        bigImageText.setBackgroundColor(getResources().getColor(R.color.post_big_image_bg));
    }

    /*
     * This method is called by grid adapter when image is removed or image is unselected and is
     * ready to be shown in Big image area
     */
    public void onImageRemoved(boolean[] selected, int position) {
        // When the adapter reports no selected slot, every path is dropped by nulling the array
        // and hasImages is cleared.
        if (allUnchecked(selected)) {
            selectedImagePaths = null;
            hasImages = false;

            // No image is left, so show the overlay again on the image selection screen
            if (postSelectionLayout.getVisibility() == View.GONE) {
                nextOverlayText.setVisibility(View.VISIBLE);
            } else if (!("" + titleEdit.getText()).isEmpty()
                    && selectionText.getVisibility() == View.GONE) {
                nextOverlayText.setVisibility(View.GONE);
            }
            showImagePlaceholder();

        } else {
            // Otherwise only the removed slot's path is cleared, which requires selectedImagePaths
            // to be non-null and position to be within its bounds. The next overlay is hidden
            // because at least one image remains.
            selectedImagePaths[position] = null;
            nextOverlayText.setVisibility(View.GONE);
        }
    }

    /*
     * Check if all images are unselected or if any one image is still selected
     */
    private boolean allUnchecked(boolean[] checkedItems) {
        // For example, null gives true, [false, false] gives true and [false, true] gives false. A
        // zero-length array gives false because the loop never runs.
        boolean result = false;
        if (checkedItems != null) {
            for (boolean checkedItem : checkedItems) {
                if (checkedItem) {
                    result = false;
                    break;
                } else {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /*
     * Keep only the selected images, moved to the front, and hand them to the grid adapter
     */
    public void onImagesSelected(boolean[] selected, Bitmap[] bitmapArray) {

        // Moves the selected entries to the front in order. For example, selected [true, false,
        // true, ...] with bitmaps A, B, C gives [true, true, false, ...] with A, C. Paths move
        // with their bitmaps, so slot indices still match. selected, bitmapArray and
        // selectedImagePaths must each hold at least maxImages entries.
        boolean[] selected1 = new boolean[maxImages];
        Bitmap[] bitmapArray1 = new Bitmap[maxImages];
        String[] selectedImagePaths1 = new String[maxImages];

        int j = 0;
        for (int i = 0; i < maxImages; i++) {
            if (selected[i]) {
                selected1[j] = selected[i];
                bitmapArray1[j] = bitmapArray[i];
                selectedImagePaths1[j] = selectedImagePaths[i];
                j++;
            }
        }

        // Paths of unselected images are dropped along with their bitmaps.
        selectedImagePaths = selectedImagePaths1;

        imageAdapter.setImages(selected1, bitmapArray1);
    }

    /*
     * Send title, category, subcategory and location to server for posting the ad
     */
    final void postAd() {

        // The category is logged for analytics; a JSONException is only printed, and the event is
        // still sent.
        JSONObject gaObj = new JSONObject();
        try {
            gaObj.put("Post your ad  click ", categoryText.getText().toString());
            Log.d("PostAdActivity", "post your ad for category " +
                    categoryText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ParamEventLogger.logEvent("V3 Advertise", gaObj);


        Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                ", Posting Ad text.");

        // buildAdJson returns null when the JSON cannot be built, and then no request is made.
        String adJson = buildAdJson();

        if (!AppUtils.isEmpty(adJson)) {
            // The overlay stays up across the chained image request; onError and the success
            // branches of onResponse hide it again.
            progressLayout.setVisibility(View.VISIBLE);
            // Request code 418 marks the ad request for onResponse. The cast relies on the factory
            // returning a JsonBodyRequest for this code.
            requestTask = ApiRequestFactory.create(context, 418,
                    "POST_AD_VOLLEY", this);

            // Cast to specific instance for passing dynamic data
            ((JsonBodyRequest) requestTask).send(adJson);
        }
    }

    private void uploadImages() {

        JSONObject gaObj = new JSONObject();
        try {
            gaObj.put("Posting Images for your ad ", categoryText.getText().toString());
            Log.d("PostAdActivity", "post your ad for category " +
                    categoryText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ParamEventLogger.logEvent("V3 Advertise", gaObj);

        Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) +
                ", Uploading images for ads");
        // Built only after onResponse has set listingId. Request code 419 marks this second
        // request.
        String imagesJson = buildImagesJson();

        if (!AppUtils.isEmpty(imagesJson)) {
            progressLayout.setVisibility(View.VISIBLE);
            requestTask = ApiRequestFactory.create(context, 419,
                    "POST_AD_VOLLEY", this);

            // Cast to specific instance for passing dynamic data
            ((JsonBodyRequest) requestTask).send(imagesJson);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {


        // Responses that AppUtils.isEmpty treats as empty are ignored.
        if (!AppUtils.isEmpty(response)) {
            if (requestCode == 418) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optString falls back to null, and Long.parseLong(null) throws
                    // NumberFormatException, as does text such as "abc". So only a numeric ID such
                    // as "4521" lets the flow go on.
                    listingId = jObj.optString("ListingID", null);
                    Long.parseLong(listingId);
                    // With images, the progress overlay stays up and the image request follows;
                    // without images, success is shown at once.
                    if (hasImages) {
                        uploadImages();
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        showSuccessDialog("Your ad has been posted successfully. " +
                                "You will receive a confirmation call soon.");
                    }

                } catch (JSONException e) {
                    // Both parse failures show the same message and close the screen.
                    e.printStackTrace();
                    Crittercism.logHandledException(e);
                    AppUtils.showMessage(context, "Some error occurred while Posting your ad. " +
                            "Please try again.");
                    finish();
                    overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Crittercism.logHandledException(e);
                    AppUtils.showMessage(context, "Some error occurred while Posting your ad. " +
                            "Please try again.");
                    finish();
                    overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                }
            } else if (requestCode == 419) {
                // The image reply counts as success only if it contains "https:" somewhere. Any
                // other reply shows the error and closes the screen.
                if (response.contains("https:")) {
                    progressLayout.setVisibility(View.GONE);
                    showSuccessDialog("Your ad has been posted successfully. " +
                            "You will receive a confirmation call soon.");
                } else {

                    AppUtils.showMessage(context, "Some error occurred while Posting your ad. " +
                            "Please try again.");
                    finish();
                    overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                }
            }
        }
    }

    @Override
    public void onError(com.android.volley.VolleyError error) {
        // On a network error the progress overlay is hidden and the screen stays open, so the user
        // can press post again.
        progressLayout.setVisibility(View.GONE);
        AppUtils.handleNetworkError(error, PostAdActivity.this);
    }

    /**
     * Shows a dialog box when post ad is posted successfully
     *
     * @param message Message which is to be shown in dialog
     */
    public void showSuccessDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PostAdActivity.this);
        builder.setMessage(message);
        // Not cancelable, so only the Ok button dismisses the dialog and closes the screen.
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // close dialog and go back
                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

			/* add analytics for post ad success */
                String appMode = AppUtils.getAppMode();
                // This still runs after finish, because finish only schedules the activity to
                // close.
                HashMap<String, String> attributes = new HashMap<String, String>();
                attributes.put("Post ad success", loginPrefs.getString("mobile_number", ""));
                attributes.put("App Mode", appMode);
                ParamEventLogger.logEvent("V3 Advertise", attributes);
				AnalyticsTracker.track("V3 Advertise", attributes, context);
            }
        });

        // Skips the dialog when the activity is already finishing, since a dialog needs a live
        // window.
        if (!isFinishing()) {
            builder.show();
        }
		

    }

    private String buildAdJson() {

        // Most fields are fixed values. Only the IDs, title, HasImage, Locality, City and UId come
        // from user input or stored state.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("ListingID", 0);
            jsonObj.put("UserID", 0);
            // The IDs go out as strings. Before a category is chosen they would be empty, but the
            // post gate requires a category first.
            jsonObj.put("SubCategoryID", subCategoryId);
            jsonObj.put("CategoryID", categoryId);
            jsonObj.put("AdType", "O");
            jsonObj.put("AdTitle", titleEdit.getText().toString());
            jsonObj.put("AdDesc", "");
            jsonObj.put("AdRepostStatus", "");
            jsonObj.put("MarkAsBusinessAd", "1");
            jsonObj.put("ContactModesPlatformWiseId", "");
            jsonObj.put("StopAdReasonId", 0);
            jsonObj.put("NetPrice", 0);
            jsonObj.put("PackageId", 1);
            jsonObj.put("AdvertiserType", 10);
            jsonObj.put("SourceID", 4);
            jsonObj.put("OriginalListingId", 0);
            jsonObj.put("AgentName", "Samir");
            jsonObj.put("ImageName", "");
            jsonObj.put("ResumeURL", "");
            // Set in showFooterForStep, addImagePath and onImageRemoved. The same flag decides
            // whether uploadImages runs after this request.
            jsonObj.put("HasImage", hasImages);
            jsonObj.put("IsResume", false);
            jsonObj.put("Locality", areaName);
            jsonObj.put("City", cityName);
            // The user id comes from the login preferences, or an empty string if it is absent.
            jsonObj.put("UId", userPrefs.getString("user_id", ""));

        } catch (JSONException e) {
            e.printStackTrace();
            // A null return tells postAd to skip the request.
            return null;
        }
        return jsonObj.toString();
    }

    private String buildImagesJson() {
        JSONArray imagesArray = new JSONArray();

        // Requires selectedImagePaths to be non-null. Null slots are skipped, and each file is
        // decoded and encoded by AppUtils.encodeBitmap in slot order.
        for (String imagePath : selectedImagePaths) {
            if (imagePath != null) {
                try {
                    String imageData = AppUtils.encodeBitmap(
                            BitmapFactory.decodeFile(imagePath));
                    JSONObject jsonObj = new JSONObject();
                    // Every image object carries the same listing ID string returned for the ad.
                    jsonObj.put("ListingID", listingId);
                    jsonObj.put("ImageData", imageData);
                    imagesArray.put(jsonObj);
                } catch (JSONException e) {
                    // An image whose object fails to build is skipped, and the others are still
                    // sent.
                    e.printStackTrace();
                }
            }
        }
        // With no stored paths this returns an empty JSON array.
        return imagesArray.toString();
    }
}
