/*
 * Shows one place's card and lets the user review it either by picking a ready-made sticker from
 * one of five star tabs or by writing text with up to three attached images, then posts the review
 * to the server. onCreate binds the views, renders the card and sends the sticker request (type
 * 404), whose response onResponse sorts into five per-rating lists before showing the five-star
 * tab. The submit button's label selects the mode: "Submit" posts the chosen sticker (type 405),
 * and any other label posts the typed text either alone (405) or with images (406). A 406 response
 * hands out media ids, and each 407 response then uploads the next image, using uploadIndex and
 * uploadCount, until the screen closes with a result. The builders fill reviewPayload and
 * requestBody before a send method posts requestBody, and any request error closes the screen.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.ReviewImageAdapter;
import com.TelraLin.adapter.StickerGridAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.ImageUtils;
import com.TelraLin.model.Places;
import com.TelraLin.model.ReviewImage;
import com.TelraLin.model.ReviewPayload;
import com.TelraLin.model.Sticker;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.ReviewImagesRequest;
import com.TelraLin.network.ReviewPostRequest;
import com.TelraLin.helper.AnalyticsTracker;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Class to show and send data related to Stickers
 */
public class PostReviewSingleActivity extends BaseActivity implements
		ApiResponseListener {

	TextView headerText;
	ImageView backButton;
	RelativeLayout progressLayout;
	TextView rateThisText;
	GridView stickerGrid;
	RelativeLayout placesView;
	RelativeLayout writeReviewView;
	GridView postImageGrid;

	EditText reviewEditText;
	ImageView cameraIcon;
	/**
	 * One indicator sits under each star tab; resetStarColors hides all five, and the chosen tab
	 * then shows only its own.
	 */
	View fiveStarIndicator, fourStarIndicator, threeStarIndicator,
			twoStarIndicator, oneStarIndicator;
	TextView fiveStarText, fourStarText, threeStarText, twoStarText,
			oneStarText;
	LinearLayout fiveStarLayout, fourStarLayout, threeStarLayout,
			twoStarLayout, oneStarLayout;

	/**
	 * The label doubles as the mode flag: onSubmitClick treats "Submit" as sticker mode and any
	 * other text as write-review mode, so changing these strings changes behaviour.
	 */
	TextView submitButton;
	private ReviewImageAdapter imageAdapter;
	StickerGridAdapter stickerAdapter;
	Places place;

	Context context;
	SharedPreferences loginPrefs;

	/**
	 * Filled by submitSticker from the list that matches selectedRating; if selectedRating is
	 * outside 1 to 5 it keeps its earlier value.
	 */
	Sticker selectedSticker = null;
	/**
	 * Flat list from the last parse, before onResponse copies its items into the five per-rating
	 * lists.
	 */
	ArrayList<Sticker> stickers;

	ApiRequest stickerRequest;
	ApiRequest reviewRequest;
	ApiRequest imagesRequest;

	private ReviewPayload reviewPayload;

	/**
	 * Filled only by the 404 branch of onResponse; selectedIndex is a position inside whichever of
	 * these lists matches selectedRating.
	 */
	List<Sticker> fiveStarStickers;
	List<Sticker> fourStarStickers;
	List<Sticker> threeStarStickers;
	List<Sticker> twoStarStickers;
	List<Sticker> oneStarStickers;

	/**
	 * -1 means no sticker is chosen; onSubmitClick refuses to post a sticker while it holds -1.
	 */
	private int selectedIndex = -1;
	/**
	 * 0 until a star tab is shown, then 1 to 5; submitTextReview also sends it as the text
	 * review's rating.
	 */
	int selectedRating = 0;
	/**
	 * Set from the place id in onCreate and stays empty when no id can be extracted.
	 */
	private String placeId;
	private String lastText = "";
	/**
	 * Built by prepareReview or buildReviewPayload and read by both send methods, so a builder
	 * must run before each send.
	 */
	private JSONObject requestBody = null;

	private Bitmap selectedBitmap = null;

	/**
	 * Holds at most three images (see addImage); its order must match the ReviewMediaList entries,
	 * because the 406 response assigns media ids by position.
	 */
	List<ReviewImage> reviewImages = new ArrayList<ReviewImage>();
	ReviewImage newImage;

	/**
	 * postedReviewId is the server's id for the new review and is needed by uploadImage;
	 * uploadIndex is the next image to upload and uploadCount the number of images, both driven by
	 * onResponse.
	 */
	private int postedReviewId, uploadIndex, uploadCount;

	LinearLayout postImageLayout;

	/**
	 * The per-rating lists are created up front so that onResponse and hasAnyStickers can use them
	 * before any sticker arrives.
	 */
	public PostReviewSingleActivity() {
		placeId = "";
		fiveStarStickers = new ArrayList<Sticker>();
		fourStarStickers = new ArrayList<Sticker>();
		threeStarStickers = new ArrayList<Sticker>();
		twoStarStickers = new ArrayList<Sticker>();
		oneStarStickers = new ArrayList<Sticker>();
	}

	private ArrayList<Map<String, String>> mediaMaps = new ArrayList<Map<String, String>>();

	private Map<String, String> userDetailsMap = new HashMap<String, String>();

	/**
	 * on create method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_review_single);
		// The source of device_id, user_id, user_name and mobile_number for the payload and for
		// analytics.
		loginPrefs = getSharedPreferences("user_login_pref", MODE_PRIVATE);
		context = this;
		progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);

		// place may be null; renderPlaceCard then shows no card and placeId stays empty.
		place = (Places) getIntent().getSerializableExtra("place_entity");

		// setting place id
		if (place != null) {
			String currentPlaceId = place.getId();
			if (currentPlaceId != null) {
				// The lowercased id is split on the letter l and the second piece is kept: "L123"
				// becomes "l123", which splits into "" and "123", giving placeId "123". An id with
				// no l gives one piece, so placeId stays empty.
				currentPlaceId = currentPlaceId.toLowerCase();
				String[] splitId = currentPlaceId.split("l");
				if (splitId.length > 1) {
					placeId = splitId[1];
				}
			}
		}

		// bindViews must run first, because renderPlaceCard, loadStickers and the star listeners
		// use the views it looks up.
		bindViews();
		bindRatingViews();
		renderPlaceCard();
		loadStickers();
		setStarClickListeners();

		// Clicks on the overlay are consumed while a request runs, so taps do not reach the views
		// beneath it.
		progressLayout.setOnClickListener(new ProgressLayoutClickListener(this));

	}

	/**
	 * Overridden method called on back button
	 */
	@Override
	public void onBackPressed() {
		// With the write view open, back returns to the sticker grid and restores the "Submit"
		// label, switching onSubmitClick back to sticker mode; otherwise the screen closes without
		// a result.
		if (writeReviewView.getVisibility() == View.VISIBLE) {
			writeReviewView.setVisibility(View.GONE);
			stickerGrid.setVisibility(View.VISIBLE);
			submitButton.setText("Submit");
		} else {
			closeScreen();
		}
	}

	/**
	 * method to bind the views
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.ivBackBtn);
		// set header text
		headerText = (TextView) findViewById(R.id.tvHeader);
		headerText.setText(getString(R.string.post_review_header));
		rateThisText = (TextView) findViewById(R.id.tvRateThisText);
		stickerGrid = (GridView) findViewById(R.id.gvStickerGrid);
		writeReviewView = (RelativeLayout) findViewById(R.id.rlWriteReviewView);
		placesView = (RelativeLayout) findViewById(R.id.rlPlacesView);
		submitButton = (TextView) findViewById(R.id.tvSubmit);
		submitButton.setVisibility(View.VISIBLE);
		postImageLayout = (LinearLayout) findViewById(R.id.llPostImageLayout);
		// The image strip stays hidden until addImage shows it.
		postImageLayout.setVisibility(View.GONE);
		reviewEditText = (EditText) findViewById(R.id.etWriteReviewText);
		cameraIcon = (ImageView) findViewById(R.id.ivWriteReviewCameraIcon);

		// The screen starts in sticker mode: grid visible, write view hidden and the label
		// "Submit".
		stickerGrid.setVisibility(View.VISIBLE);
		writeReviewView.setVisibility(View.GONE);

		submitButton.setText("Submit");
		// Each listener keeps a reference to this activity and forwards to one of its methods.
		submitButton.setOnClickListener(new SubmitClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		cameraIcon.setOnClickListener(new CameraClickListener(this));
		// Looked up here because addImage sets its adapter later.
		postImageGrid = (GridView) findViewById(R.id.gvPostImageGrid);
	}

	/**
	 * method to bind the views related to ratings
	 */
	private void bindRatingViews() {
		fiveStarLayout = (LinearLayout) findViewById(R.id.llFiveStarLayout);
		fourStarLayout = (LinearLayout) findViewById(R.id.llFourStarLayout);
		threeStarLayout = (LinearLayout) findViewById(R.id.llThreeStarLayout);
		twoStarLayout = (LinearLayout) findViewById(R.id.llTwoStarLayout);
		oneStarLayout = (LinearLayout) findViewById(R.id.llOneStarLayout);

		fiveStarText = (TextView) findViewById(R.id.tvText5Star);
		fourStarText = (TextView) findViewById(R.id.tvText4Star);
		threeStarText = (TextView) findViewById(R.id.tvText3Star);
		twoStarText = (TextView) findViewById(R.id.tvText2Star);
		oneStarText = (TextView) findViewById(R.id.tvText1Star);
		fiveStarIndicator = (View) findViewById(R.id.vRating5Star);
		fourStarIndicator = (View) findViewById(R.id.vRating4Star);
		threeStarIndicator = (View) findViewById(R.id.vRating3Star);
		twoStarIndicator = (View) findViewById(R.id.vRating2Star);
		oneStarIndicator = (View) findViewById(R.id.vRating1Star);
	}

	/**
	 * method to show and render the place card
	 */
	private void renderPlaceCard() {

		// Stays 0 when the place lacks either count or has zero users, so the bar then shows no
		// stars.
		float userRating = 0;
		if (place != null) {
			if (placesView != null) {
				// Clearing first keeps a second render from stacking a new card on top of the old
				// one.
				placesView.removeAllViews();
			}
			rateThisText.setText("Review for " + place.getName());
			// Inflated with no parent; the card is attached to placesView at the end.
			View placeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_places_view, null);
			Places aPlace = place;
			LinearLayout mainLayout = (LinearLayout) placeView
					.findViewById(R.id.llFreeViewLayout);
			ImageView userImage = (ImageView) placeView
					.findViewById(R.id.ivFreePlacesImage);
			ImageView addressIcon = (ImageView) placeView
					.findViewById(R.id.ivFreePlaceAddressIcon);
			TextView placeName = (TextView) placeView
					.findViewById(R.id.tvFreePlaceName);
			TextView companyName = (TextView) placeView
					.findViewById(R.id.tvFreePlaceCompany);
			TextView placeAddress = (TextView) placeView
					.findViewById(R.id.tvFreePlaceAddress);
			TextView userRatingText = (TextView) placeView
					.findViewById(R.id.tvFreeUserRatingsPlaceText);
			RatingBar ratingBar = (RatingBar) placeView
					.findViewById(R.id.rbFreePlaceUserRating);
			addressIcon.setVisibility(View.GONE);
			if (aPlace != null) {
				// Picasso shows the placeholder while loading and on failure; with no URL the
				// placeholder is set directly.
				if (!AppUtils.isEmpty(aPlace.getImageUrl())) {
					Picasso.with(context).load(aPlace.getImageUrl())
							.tag("PostReview")
							.placeholder(R.drawable.place_holder)
							.error(R.drawable.place_holder).into(userImage);
				} else {
					userImage.setImageResource(R.drawable.place_holder);
				}
				placeName.setText(aPlace.getName());
				companyName.setText(aPlace.getCompany());

				// Address and icon appear only when a city is present; otherwise the address text
				// keeps its layout default and the icon stays hidden.
				if (aPlace.getCity() != null && aPlace.getCity().length() > 0) {
					addressIcon.setVisibility(View.VISIBLE);
					placeAddress.setText(aPlace.getAddress() + ", " + aPlace.getCity());
				}

				userRatingText.setText("User Ratings");
				int totalStars = 0;
				int numberOfUsers = 0;
				// Both counts must be present; an empty string counts as 0, so the average is
				// computed only when both strings hold numbers.
				if (aPlace.getUserCount() != null && aPlace.getTotalStars() != null) {
					if (!aPlace.getTotalStars().isEmpty()) {
						totalStars = Integer.parseInt(AppUtils.normalizeNumber(aPlace.getTotalStars()));
					}
					if (!aPlace.getUserCount().isEmpty()) {
						numberOfUsers = Integer.parseInt(AppUtils.normalizeNumber(aPlace.getUserCount()));
					}
					// The label shows the raw total-stars string, not the computed average.
					userRatingText.setText("User Ratings (" + aPlace.getTotalStars() + ")");
					// This check avoids division by zero; the rating stays 0 when there are no
					// users. The float division keeps the fraction, so 14 stars from 4 users gives 3.5.
					if (numberOfUsers != 0) {
						userRating = (float) totalStars / numberOfUsers;
					}
				}
				ratingBar.setRating(userRating);
				mainLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				if (placesView != null) {
					placesView.addView(placeView);
				}
			}
		}
	}

	/**
	 * method to load stickers
	 */
	private void loadStickers() {
		// start progress bar
		progressLayout.setVisibility(View.VISIBLE);
		// request all stickers
		if (stickers != null) {
			// Only the flat list is reset before the new request.
			stickers.clear();
		}
		// Type 404 is the value onResponse matches to route this reply to the sticker branch; this
		// activity is the listener for the reply.
		stickerRequest = ApiRequestFactory.create(context,
				404, "STICKER_VOLLEY", this);
		stickerRequest.execute();
	}

	/**
	 * method to set star click listeners
	 */
	private void setStarClickListeners() {
		fiveStarLayout.setOnClickListener(new FiveStarClickListener(this));
		fourStarLayout.setOnClickListener(new FourStarClickListener(this));
		threeStarLayout.setOnClickListener(new ThreeStarClickListener(this));
		twoStarLayout.setOnClickListener(new TwoStarClickListener(this));
		oneStarLayout.setOnClickListener(new OneStarClickListener(this));
	}

	/**
	 * method to close with result
	 */
	private void closeWithResult() {
		// Result 205 tells the caller a review was posted; only the success paths in onResponse
		// call this, while back and errors finish without it.
		setResult(205);
		finish();
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}

	/**
	 * handle the selection of a sticker
	 * 
	 * @param index
	 *            the index of the selected view
	 * @param isSelected
	 *            whether the sticker has been selected
	 * @param rating
	 *            the rating whose stickers are shown
	 */
	public void selectSticker(int index, boolean isSelected, int rating) {
		// index is a position in the list for rating; submitSticker reads both values later.
		selectedIndex = index;
		selectedRating = rating;

	}

	/**
	 * method to reset the selection
	 */
	public void clearSelection() {
		selectedIndex = -1;
	}

	/**
	 * method to submit a selected sticker
	 */
	public void submitSticker() {
		// pick the selected sticker from the list of the selected rating
		if (selectedRating == 5) {
			// onSubmitClick calls this only when selectedIndex is not -1, so the index points into
			// the list of the tab on which the user chose the sticker.
			selectedSticker = fiveStarStickers.get(selectedIndex);
		} else if (selectedRating == 4) {
			selectedSticker = fourStarStickers.get(selectedIndex);
		} else if (selectedRating == 3) {
			selectedSticker = threeStarStickers.get(selectedIndex);
		} else if (selectedRating == 2) {
			selectedSticker = twoStarStickers.get(selectedIndex);
		} else if (selectedRating == 1) {
			selectedSticker = oneStarStickers.get(selectedIndex);
		}

		String appRunMode = AppUtils.getAppMode();
		// The event label carries the sticker id and the app mode.
		EventTracker.trackEvent("Write a Review",
				"V3 Write a Review", "Step 6 - "
						+ "Sticker Submit Click", selectedSticker.getId() + ","
						+ appRunMode);
		HashMap<String, String> articleStickers = new HashMap<String, String>();
		// The analytics map pairs the event name with the user's stored mobile number, or an empty
		// string if none is stored.
		articleStickers.put("Sticker Submit click",
				loginPrefs.getString("mobile_number", ""));
		articleStickers.put("App Mode", appRunMode);
		ParamEventLogger.logEvent("V3 Write a Review", articleStickers);
		
		AnalyticsTracker.track("V3 Write a Review",
				articleStickers, context);

		// create the payload
		prepareReview(selectedSticker, true);

	}

	/**
	 * method to submit text review
	 * 
	 * @param review
	 *            the review entered
	 */
	private void submitTextReview(String review) {
		Sticker sticker = new Sticker();
		sticker.setRating(String.valueOf(selectedRating));
		sticker.setText(review);
		prepareReview(sticker, false);
	}

	/**
	 * method to prepare the review payload
	 * 
	 * @param currentSticker
	 *            for the sticker / 'text' if it is a submitted review
	 * @param isSticker
	 *            if true it is sticker else it is a review
	 */

	private void prepareReview(Sticker currentSticker, boolean isSticker) {
		// A null sticker builds nothing and leaves requestBody as it was.
		if (currentSticker != null) {
			reviewPayload = new ReviewPayload();
			reviewPayload.setDeviceId(loginPrefs.getString("device_id", ""));
			reviewPayload.setId("");
			// The sticker text serves as both description and title.
			reviewPayload.setDescription(currentSticker.getText());
			reviewPayload.setObjectId(placeId);
			reviewPayload.setObjectType("place");
			reviewPayload.setRating(currentSticker.getRating());
			// time stamp
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			String dateString = dateFormat.format(date);
			reviewPayload.setPostedDate(dateString);
			// No media, so buildRequestJson sends an empty ReviewMediaList.
			reviewPayload.setMediaList(null);
			if (isSticker) {
				reviewPayload.setReviewSticker("true");
			} else {
				reviewPayload.setReviewSticker("false");
			}

			reviewPayload.setReviewType("user");
			reviewPayload.setTitle(currentSticker.getText());
			reviewPayload.setReviewStickerId(currentSticker.getId());
			// This local map shadows the field of the same name; only the payload's map is filled.
			Map<String, String> userDetailsMap = new HashMap<String, String>();
			userDetailsMap.put("UserId", loginPrefs.getString("user_id", ""));
			userDetailsMap.put("Name", loginPrefs.getString("user_name", ""));
			userDetailsMap.put("MobilePhone",
					loginPrefs.getString("mobile_number", ""));
			userDetailsMap.put("EmailAddress", "");
			userDetailsMap.put("ProfilePic", "");
			reviewPayload.setUserDetails(userDetailsMap);

			// create the JSON body request
			requestBody = buildRequestJson(reviewPayload);
		}
	}

	/**
	 * Method to prepare the review payload object
	 * 
	 * @param review
	 */
	private void buildReviewPayload(String review) {
		// Unlike prepareReview, this attaches reviewImages as the media list and fixes the sticker
		// id at "0"; it is used only when images are attached.
		reviewPayload = new ReviewPayload();
		reviewPayload.setDeviceId(loginPrefs.getString("device_id", ""));
		reviewPayload.setId("");
		reviewPayload.setDescription(review);
		reviewPayload.setObjectId(placeId);
		reviewPayload.setObjectType("place");
		reviewPayload.setRating(String.valueOf(selectedRating));
		// time stamp
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		String dateString = dateFormat.format(date);
		reviewPayload.setPostedDate(dateString);
		// buildRequestJson emits one ReviewMediaList entry per non-null image, so the server's
		// reply lists media in image order.
		reviewPayload.setMediaList(reviewImages);
		reviewPayload.setReviewSticker("false");
		reviewPayload.setReviewType("user");
		reviewPayload.setTitle(review);
		reviewPayload.setReviewStickerId("0");
		Map<String, String> userDetailsMap = new HashMap<String, String>();
		userDetailsMap.put("UserId", loginPrefs.getString("user_id", ""));
		userDetailsMap.put("Name", loginPrefs.getString("user_name", ""));
		userDetailsMap.put("MobilePhone",
				loginPrefs.getString("mobile_number", ""));
		userDetailsMap.put("EmailAddress", "");
		userDetailsMap.put("ProfilePic", "");
		reviewPayload.setUserDetails(userDetailsMap);

		// create the JSON body request
		requestBody = buildRequestJson(reviewPayload);

	}

	/**
	 * method to send the review request
	 */
	private void sendReviewRequest() {
		// The overlay stays up until the 405 reply or an error arrives.
		progressLayout.setVisibility(View.VISIBLE);
		// post review
		reviewRequest = ApiRequestFactory.create(context,
				405,
				"SINGLE_REVIEW_VOLLEY", this);
		((ReviewPostRequest) reviewRequest).post(requestBody);
	}

	/**
	 * show the write review section
	 */
	public void showWriteReview() {
		// Switches to write mode: the grid is hidden and the label below stops matching "Submit".
		stickerGrid.setVisibility(View.GONE);
		writeReviewView.setVisibility(View.VISIBLE);

		String appRunMode = AppUtils.getAppMode();
		EventTracker.trackEvent("Write a Review",
				"V3 Write a Review",
				"Step 5 - Write a Review Click", AppUtils.getUserTrackingLabel(this) + ","
						+ appRunMode);
		
		HashMap<String, String> articleWriteText = new HashMap<String, String>();
		articleWriteText.put("write a review click",
				loginPrefs.getString("mobile_number", ""));
		articleWriteText.put("App Mode", appRunMode);
		ParamEventLogger.logEvent("V3 Write a Review", articleWriteText);
		
		AnalyticsTracker.track("V3 Write a Review",
				articleWriteText, context);

		// Each opening starts with no text and no images.
		clearReviewForm();
		submitButton.setText("Submit Review");
	}

	/**
	 * show the stickers for five star rating
	 */
	public void showFiveStarStickers() {
		// The selection is not cleared here; FiveStarClickListener clears it before calling, while
		// the 404 reply calls this directly on first load.
		resetStarColors();
		selectedRating = 5;
		fiveStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_blue));
		fiveStarIndicator.setVisibility(View.VISIBLE);
		showStickerGrid(fiveStarStickers, selectedRating);
	}

	/**
	 * method to reset the star colors
	 */
	public void resetStarColors() {
		// Puts every tab back to grey with a hidden indicator, so that only the tab chosen
		// afterwards stands out.
		fiveStarIndicator.setVisibility(View.INVISIBLE);
		fourStarIndicator.setVisibility(View.INVISIBLE);
		threeStarIndicator.setVisibility(View.INVISIBLE);
		twoStarIndicator.setVisibility(View.INVISIBLE);
		oneStarIndicator.setVisibility(View.INVISIBLE);
		fiveStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_grey));
		fourStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_grey));
		threeStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_grey));
		twoStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_grey));
		oneStarText.setTextColor(this.getResources().getColor(
				R.color.search_tab_line_grey));
	}

	/**
	 * show the given stickers in the sticker grid
	 */
	public void showStickerGrid(List<Sticker> list, int rating) {
		// A fresh adapter is made on every call, so any position selected in the previous adapter
		// is dropped.
		stickerAdapter = new StickerGridAdapter(context, (List<Sticker>) list,
				rating);
		stickerGrid.setAdapter(stickerAdapter);
		stickerAdapter.notifyDataSetChanged();
	}

	/**
	 * to handle on back button click
	 */
	public void closeScreen() {
		// slide out
		finish();
		// No setResult here, so the caller gets the default result.
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}

	/**
	 * to open photo gallery
	 */
	public void openPhotoGallery() {
		// The picker's answer comes back through onActivityResult, which checks only the result
		// code, not request code 303.
		Intent gallery_Intent = new Intent(PostReviewSingleActivity.this,PhotoGalleryActivity.class);
		gallery_Intent.putExtra("header",
				"Post Review");
		startActivityForResult(gallery_Intent,
				303);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Method to handle submit button event.
	 */
	public void onSubmitClick() {
		// The comparison ignores case, so "submit" would also count as sticker mode.
		if (submitButton.getText().toString().equalsIgnoreCase("Submit")) {
			// No stickers loaded and no sticker selected both lead to the same message; hiding the
			// overlay clears any overlay still showing.
			if (hasAnyStickers()) {
				if (selectedIndex != -1) {
					// send the sticker
					submitSticker();
					sendReviewRequest();
				} else {
					progressLayout.setVisibility(View.GONE);
					Toast.makeText(this,
							"Select any sticker or Write your review to post",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(this,
						"Select any sticker or Write your review to post",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// After trim, text made only of spaces counts as empty.
			String review = reviewEditText.getText().toString().trim();
			// Images take priority: with at least one image the review goes through the 406 path
			// even when the text is empty, in which case the body carries an empty description.
			if (reviewImages.size() > 0) {
				if (review != null && review.length() > 0) {
					buildReviewPayload(review);
				} else {
					buildReviewPayload("");
				}
				// send the images along with the request
				sendPostWithImages();
			} else if (review != null && review.length() > 0) {
				// send the review
				submitTextReview(review);
				// With no images, the text alone is posted through the 405 path.
				sendReviewRequest();

			} else {
				Toast.makeText(this, "No data for posting", Toast.LENGTH_SHORT)
						.show();
			}

			// These analytics fire on every write-mode submit, including the "No data for posting"
			// case.
			String appRunMode = AppUtils.getAppMode();
			EventTracker.trackEvent("Write a Review",
					"V3 Write a Review",
					"Step 6 - Text Review Preview Click", AppUtils.getUserTrackingLabel(this)
							+ "," + appRunMode);
			HashMap<String, String> articleReviewPreview = new HashMap<String, String>();
			articleReviewPreview.put("Text Review - Preview click",
					loginPrefs.getString("mobile_number", ""));
			ParamEventLogger.logEvent("V3 Write a Review", articleReviewPreview);
			
			AnalyticsTracker.track("V3 Write a Review",
					articleReviewPreview, context);
		}
	}

	/**
	 * True as soon as any of the five rating lists holds a sticker; for example, stickers only
	 * under 2 stars still give true.
	 */
	private boolean hasAnyStickers() {
		boolean hasStickers = false;
		if (oneStarStickers != null && oneStarStickers.size() > 0) {
			hasStickers = true;
		}
		if (twoStarStickers != null && twoStarStickers.size() > 0) {
			hasStickers = true;
		}
		if (threeStarStickers != null && threeStarStickers.size() > 0) {
			hasStickers = true;
		}
		if (fourStarStickers != null && fourStarStickers.size() > 0) {
			hasStickers = true;
		}
		if (fiveStarStickers != null && fiveStarStickers.size() > 0) {
			hasStickers = true;
		}
		return hasStickers;
	}

	/**
	 * send the review with images
	 */
	public void sendPostWithImages() {
		// Type 406 shares the request tag with the 405 post, but its reply starts the image
		// uploads instead of closing the screen.
		progressLayout.setVisibility(View.VISIBLE);
		// post review
		reviewRequest = ApiRequestFactory.create(context,
				406,
				"SINGLE_REVIEW_VOLLEY", this);
		((ReviewPostRequest) reviewRequest).post(requestBody);
	}

	/**
	 * Method to upload the selected image.
	 * 
	 * @param reviewImage
	 */
	public void uploadImage(ReviewImage reviewImage) {
		// start progress bar
		progressLayout.setVisibility(View.VISIBLE);
		// post review image
		imagesRequest = ApiRequestFactory.create(context,
				407,
				"REVIEW_IMAGES_VOLLEY", this);
		((ReviewImagesRequest) imagesRequest).upload(postedReviewId, reviewImage);
	}

	/**
	 * method to build the request body json object from review payload
	 * 
	 * @param payload
	 * @return
	 */
	public JSONObject buildRequestJson(ReviewPayload payload) {
		// Each key is accumulated once on a fresh object, so accumulate behaves like put; a null
		// payload gives an empty object.
		JSONObject requestJson = new JSONObject();
		if (payload != null) {
			try {
				requestJson.accumulate("Description", payload.getDescription());
				requestJson.accumulate("DeviceId", payload.getDeviceId());

				// check if id is null
				if (payload.getId() != null && payload.getId().trim().length() > 0) {
					requestJson.accumulate("Id",
							Double.parseDouble(AppUtils.normalizeNumber(payload.getId())));
				} else {
					requestJson.accumulate("Id", 0);
				}

				// ObjectId comes from the placeId field, which is also what both builders store in
				// the payload.
				requestJson.accumulate("ObjectId", placeId);
				requestJson.accumulate("ObjectType", payload.getObjectType());
				requestJson.accumulate("Rating", payload.getRating());

				// One entry is made per non-null image, with a 1-based Key: two images give keys 1
				// and 2. A null entry is skipped, but pos still advances, so keys after it jump.
				JSONArray mediaList = new JSONArray();
				if (payload.getMediaList() != null && payload.getMediaList().size() > 0) {
					for (int pos = 0; pos < payload.getMediaList().size(); pos++) {
						if (payload.getMediaList().get(pos) != null) {
							JSONObject reviewImagesJson = new JSONObject();
							reviewImagesJson
									.accumulate("MIME", "application/jpeg");
							reviewImagesJson.accumulate("Key", pos + 1);
							reviewImagesJson.accumulate("Label", "");
							reviewImagesJson.accumulate("Description", "");
							reviewImagesJson.accumulate("Tags", "");
							// add each object to array
							mediaList.put(reviewImagesJson);
						}
					}
				}
				requestJson.accumulate("ReviewMediaList", mediaList);
				// The stored string is parsed: "true" gives true, and any other value, including
				// null, gives false.
				requestJson.accumulate("ReviewSticker",
						Boolean.parseBoolean(payload.getReviewSticker()));
				// check if id is null
				if (payload.getReviewStickerId() != null && payload.getReviewStickerId().trim().length() > 0) {
					requestJson.accumulate("ReviewStickerId", payload.getReviewStickerId());
				} else {
					requestJson.accumulate("ReviewStickerId", 0);
				}
				requestJson.accumulate("ReviewType", payload.getReviewType());
				requestJson.accumulate("Title", payload.getTitle());
				JSONObject userDetailsJson = new JSONObject();
				Map<String, String> userDetailsMap = payload.getUserDetails();
				// With no user details, an empty UserDetails object is sent.
				if (userDetailsMap != null && userDetailsMap.size() > 0) {
					userDetailsJson.accumulate("EmailAddress",
							userDetailsMap.get("EmailAddress"));
					userDetailsJson.accumulate("MobilePhone",
							userDetailsMap.get("MobilePhone"));
					userDetailsJson.accumulate("Name",
							userDetailsMap.get("Name"));
					userDetailsJson.accumulate("ProfilePic",
							userDetailsMap.get("ProfilePic"));
					userDetailsJson.accumulate("UserId",
							userDetailsMap.get("UserId"));
				}
				requestJson.accumulate("UserDetails", userDetailsJson);
				requestJson.accumulate("PostedDate", payload.getPostedDate());

			} catch (JSONException e) {
				e.printStackTrace();
				Crittercism.logHandledException(e);
			}
		}
		return requestJson;
	}

	/**
	 * Method handles activity result for camera and gallery
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code decides the branch: 201 is treated as a camera result and 202 as a
		// gallery result, while any other code, or missing data, is ignored.
		if (resultCode == 201) {
			if (data != null)
				handleCameraResult(data);
		} else if (resultCode == 202) {
			if (data != null)
				handleGalleryResult(data);
		}
	}

	/**
	 * Method to handle result from camera.
	 * 
	 * @param data
	 */
	private void handleCameraResult(Intent data) {
		Bundle extras = data.getExtras();
		// The camera result carries a bitmap under "data"; it is saved through ImageUtils to
		// obtain a file path for the upload.
		Bitmap cameraImage = (Bitmap) extras.get("data");
		addImage(
				cameraImage,
				ImageUtils.getPathFromUri(
						ImageUtils.saveBitmap(this, cameraImage), this));
	}

	/**
	 * Method to handle result from gallery.
	 * 
	 * @param data
	 */
	private void handleGalleryResult(Intent data) {
		Bundle extras = data.getExtras();
		// The gallery result carries a Uri under "data"; BitmapFactory.decodeFile returns null if
		// the file cannot be decoded, and that null is passed to addImage unchanged.
		Uri selectedImage = (Uri) extras.get("data");
		String pathString = ImageUtils.getPathFromUri(selectedImage, this);
		// decode the image file into a bitmap
		Bitmap galleryImage = BitmapFactory.decodeFile(pathString);
		addImage(galleryImage, pathString);
	}

	/**
	 * Method to add image to list.
	 * 
	 * @param bmp
	 * @param path
	 */
	public void addImage(Bitmap bmp, String path) {

		// The strip is shown even when the limit is reached; a fourth image is ignored without a
		// message.
		selectedBitmap = bmp;
		postImageLayout.setVisibility(View.VISIBLE);
		postImageGrid.setVisibility(View.VISIBLE);
		if (reviewImages.size() < 3) {
			newImage = new ReviewImage();
			newImage.setBitmap(bmp);
			newImage.setPath(path);
			reviewImages.add(newImage);
			// A new adapter is set after each add so the grid shows the whole list.
			imageAdapter = new ReviewImageAdapter(context, reviewImages);
			postImageGrid.setAdapter(imageAdapter);
		}
	}

	/**
	 * Method to remove images.
	 * 
	 * @param reviewImage
	 */
	public void removeImage(ReviewImage reviewImage) {
		// The size is checked before removal, so the camera icon reappears when the last image is
		// removed.
		if (reviewImages.size() == 1)
			cameraIcon.setVisibility(View.VISIBLE);
		if (reviewImages.contains(reviewImage)) {
			reviewImages.remove(reviewImage);
		}
	}

	/**
	 * Method to clear the post review data.
	 */
	public void clearReviewForm() {
		// Clears the images, the text and the strip, and shows the camera icon again.
		reviewImages.clear();
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
		if (reviewEditText != null)
			reviewEditText.setText("");
		postImageLayout.setVisibility(View.GONE);
		cameraIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * method to parse the sticker response
	 * 
	 * @param response
	 *            the response string to be parsed
	 * 
	 * @return the array list of stickers
	 */
	private ArrayList<Sticker> parseStickers(String response) {
		// The groups are read in order from 5-Star to 1-Star into one flat list, and a missing key
		// is skipped; on a JSON error, whatever was parsed before it is returned.
		ArrayList<Sticker> stickers = new ArrayList<Sticker>();
		JSONObject stickerReap;
		try {
			stickerReap = new JSONObject(response);

			if (stickerReap.has("5-Star")) {
				JSONArray fiveStarStickers = stickerReap
						.getJSONArray("5-Star");
				parseStickerArray(fiveStarStickers, stickers);
			}

			if (stickerReap.has("4-Star")) {
				JSONArray twoStarStickers = stickerReap.getJSONArray("4-Star");
				parseStickerArray(twoStarStickers, stickers);
			}

			if (stickerReap.has("3-Star")) {
				JSONArray twoStarStickers = stickerReap.getJSONArray("3-Star");
				parseStickerArray(twoStarStickers, stickers);
			}

			if (stickerReap.has("2-Star")) {
				JSONArray twoStarStickers = stickerReap.getJSONArray("2-Star");
				parseStickerArray(twoStarStickers, stickers);
			}

			if (stickerReap.has("1-Star")) {
				JSONArray oneStarStickers = stickerReap.getJSONArray("1-Star");
				parseStickerArray(oneStarStickers, stickers);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Crittercism.logHandledException(e);
		}
		return stickers;
	}

	/**
	 * Method to parse json array of stickers.
	 * 
	 * @param sticker
	 * @param stickers
	 */
	public void parseStickerArray(JSONArray sticker,
			ArrayList<Sticker> stickers) {
		if (sticker != null && sticker.length() > 0) {
			int arraySize = sticker.length();
			for (int i = 0; i < arraySize; i++) {
				// The sticker is added even when a field is missing: fields are read in the order
				// id, thumb, rating, text, set, so a missing "text" leaves both text and set
				// unset.
				Sticker newSticker = new Sticker();
				try {
					JSONObject stickerObject = sticker.getJSONObject(i);
					newSticker.setId(stickerObject.getString("id"));
					newSticker.setThumb(stickerObject.getString("thumb"));
					newSticker.setRating(stickerObject.getString("rating"));
					newSticker.setText(stickerObject.getString("text"));
					newSticker.setStickerSet(stickerObject.getString("set"));
					newSticker.setBitmap(null);

				} catch (JSONException e) {
					e.printStackTrace();
					Crittercism.logHandledException(e);
				}
				stickers.add(newSticker);
			}
		}
	}

	/**
	 * OnReponse override from ApiResponseListener interface
	 * 
	 * @param response
	 *            the response as string
	 * @param volleyReqType
	 *            the request type
	 */
	@Override
	public void onResponse(String response, int volleyReqType) {
		// sticker response
		if (volleyReqType == 404) {
			// stop progress bar
			progressLayout.setVisibility(View.GONE);

			// Stickers go to the list that matches their rating.
			stickers = parseStickers(response);
			// show the stickers in the grid view
			if (stickers != null && stickers.size() > 0) {
				for (int i = 0; i < stickers.size(); i++) {
					Sticker sticker = stickers.get(i);
					if (sticker != null) {
						double stickerRating;
						// The rating is parsed as a double, so "5" and "5.0" both match 5; a
						// rating outside 1 to 5 drops the sticker.
						stickerRating = Double
								.parseDouble(AppUtils.normalizeNumber(sticker.getRating()));
						if (stickerRating == 1) {
							oneStarStickers.add(sticker);
						} else if (stickerRating == 2) {
							twoStarStickers.add(sticker);
						} else if (stickerRating == 3) {
							threeStarStickers.add(sticker);
						} else if (stickerRating == 4) {
							fourStarStickers.add(sticker);
						} else if (stickerRating == 5) {
							fiveStarStickers.add(sticker);
						}
					}
				}
				// The five-star tab opens only if at least one sticker arrived.
				showFiveStarStickers();

			}
		} else if (volleyReqType == 405) {
			progressLayout.setVisibility(View.GONE);
			// An empty reply hides the overlay but shows no message and leaves the screen open.
			if (response != null && response.trim().length() > 0) {
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					// A missing Id or an Id of 0 counts as failure.
					postedReviewId = responseJson.optInt("Id", 0);
					if (postedReviewId != 0) {
						AppUtils.showMessage(context, "Sent Review successfully");
						// reset the selected number and position
						if (stickerAdapter != null) {
							// The adapter's selected position is reset before the screen closes
							// with a result.
							stickerAdapter.setSelectedPosition(-1);
						}
						cameraIcon.setVisibility(View.VISIBLE);
						postImageLayout.setVisibility(View.GONE);
						clearReviewForm();
						closeWithResult();

					} else {
						AppUtils.showMessage(context,
								"Error while posting review. Try again");
					}
				} catch (JSONException e) {
					Crittercism.logHandledException(e);
					AppUtils.showMessage(context,
							"Error while posting review. Try again");
				}

			}
		} else if (volleyReqType == 406) {

			try {
				JSONObject postDataResponse = new JSONObject(response);
				postedReviewId = postDataResponse.optInt("Id", 0);
				if (postedReviewId != 0) {
					// Media ids are assigned by position, so reply entry i belongs to reviewImages
					// item i.
					JSONArray responseArray = postDataResponse
							.optJSONArray("ReviewMediaList");
					if (responseArray != null) {
						int size = responseArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject myUserObject = responseArray
									.getJSONObject(i);
							reviewImages.get(i).setMediaId(
									myUserObject.optString("MediaId", null));
						}
						// The overlay stays visible from here through the uploads. uploadIndex is
						// raised after each call, so the 407 branch uploads the next image, and an
						// image whose media id is null is not uploaded.
						uploadCount = reviewImages.size();
						// upload the images one by one
						if ((uploadIndex < uploadCount)
								&& reviewImages.get(uploadIndex).getMediaId() != null) {
							uploadImage(reviewImages.get(uploadIndex));
						}
						uploadIndex++;
					} else {
						progressLayout.setVisibility(View.GONE);
						Toast.makeText(context, "Error while getting image Id",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					progressLayout.setVisibility(View.GONE);
					Toast.makeText(context, "Error while getting image Id",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Crittercism.logHandledException(e);
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(context, "Error while getting image Id",
						Toast.LENGTH_SHORT).show();
			}
		} else if (volleyReqType == 407) {

			// Trace with two images: the 406 reply uploads image 0 and raises the index to 1; the
			// first 407 reply uploads image 1 and raises it to 2; the second 407 reply finds 2
			// equal to uploadCount and closes the screen.
			if ((uploadIndex < uploadCount)
					&& reviewImages.get(uploadIndex).getMediaId() != null) {
				uploadImage(reviewImages.get(uploadIndex));
			}

			if (uploadIndex == uploadCount) {
				progressLayout.setVisibility(View.GONE);
				clearReviewForm();
				closeWithResult();
			}
			uploadIndex++;
		}

	}

	@Override
	public void onError(VolleyError error) {
		// Any failed request, whatever its type, hides the overlay, reports the error and finishes
		// without a result.
		progressLayout.setVisibility(View.GONE);
		AppUtils.handleNetworkError(error, this);
		Crittercism.logHandledException(error);
		finish();
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

	}

	/** Takes the taps on the progress overlay, so the screen below does not get them. */
	static class ProgressLayoutClickListener implements View.OnClickListener {

		/**
		 * The activity argument is ignored; the empty onClick below only consumes the tap.
		 */
		ProgressLayoutClickListener(PostReviewSingleActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private final PostReviewSingleActivity activity;

		SubmitClickListener(PostReviewSingleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onSubmitClick();
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final PostReviewSingleActivity activity;

		BackClickListener(PostReviewSingleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The header back button goes through onBackPressed, so an open write view is closed
			// before the screen is.
			activity.onBackPressed();
		}
	}

	static class CameraClickListener implements View.OnClickListener {
		private final PostReviewSingleActivity activity;

		CameraClickListener(PostReviewSingleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The camera icon opens the photo picker activity rather than a camera directly.
			activity.openPhotoGallery();
		}
	}

	/**
	 * A star tab: marks its rating, shows its stickers and clears the sticker selection, which
	 * indexed the list of the tab shown before.
	 */
	abstract static class StarClickListener implements View.OnClickListener {
		final PostReviewSingleActivity activity;

		StarClickListener(PostReviewSingleActivity activity) {
			this.activity = activity;
		}

		void showTab(int rating, TextView text, View indicator, List<Sticker> list) {
			// The selection is cleared before the grid changes, because the old index pointed into
			// the previous tab's list.
			activity.clearSelection();
			activity.resetStarColors();
			activity.selectedRating = rating;
			text.setTextColor(activity.getResources().getColor(R.color.search_tab_line_blue));
			indicator.setVisibility(View.VISIBLE);
			activity.showStickerGrid(list, rating);
		}
	}

	static class FiveStarClickListener extends StarClickListener {
		FiveStarClickListener(PostReviewSingleActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// Same steps as showTab, done through the activity's five-star method.
			activity.clearSelection();
			activity.showFiveStarStickers();
		}
	}

	static class FourStarClickListener extends StarClickListener {
		FourStarClickListener(PostReviewSingleActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			showTab(4, activity.fourStarText, activity.fourStarIndicator, activity.fourStarStickers);
		}
	}

	static class ThreeStarClickListener extends StarClickListener {
		ThreeStarClickListener(PostReviewSingleActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			showTab(3, activity.threeStarText, activity.threeStarIndicator, activity.threeStarStickers);
		}
	}

	static class TwoStarClickListener extends StarClickListener {
		TwoStarClickListener(PostReviewSingleActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			showTab(2, activity.twoStarText, activity.twoStarIndicator, activity.twoStarStickers);
		}
	}

	static class OneStarClickListener extends StarClickListener {
		OneStarClickListener(PostReviewSingleActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			showTab(1, activity.oneStarText, activity.oneStarIndicator, activity.oneStarStickers);
		}
	}
}
