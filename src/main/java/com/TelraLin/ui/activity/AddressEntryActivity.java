/*
 * Collects a shipping address, either a new one or one to edit, passed in as "address_object" with
 * "edit_address_action". Typing a six-digit pincode sends a lookup (request id 422) whose reply
 * fills city and state. The Next button or the landmark field's editor action logs the click and
 * calls saveAddress, which builds an AddressData from the form and validates it through
 * AddressManager. For a user whose "verified" preference is set, it then sends an add (428) or
 * edit (429) request; otherwise it stores the address locally. onResponse dispatches on the
 * request id, and each server success returns the address with result code 208 and closes the
 * screen.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.address.AddressValidation;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;
import com.TelraLin.model.LocationModel;
import com.TelraLin.network.AddAddressRequest;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.EditAddressRequest;
import com.TelraLin.parser.LocationParser;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.crittercism.app.Crittercism;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEntryActivity extends BaseActivity implements
		ApiResponseListener {

	/**
	 * Raised around code-driven changes to the pincode field so that PincodeTextWatcher ignores
	 * them. Without it, writing the looked-up six-digit pincode back in onResponse would start
	 * another lookup, and so on.
	 */
	boolean autoFilling = false;
	ImageView backButton;
	EditText pincodeInput;
	EditText nameInput;
	EditText addressInput;
	EditText emailInput;
	EditText phoneInput;
	EditText landmarkInput;
	CheckBox defaultCheckBox;
	TextView headerText;
	TextView nextButton;
	TextView cityText;
	TextView stateText;
	/**
	 * Starts as the passed-in address and is replaced in saveAddress by one built from the form;
	 * that replacement is what results and requests carry.
	 */
	private AddressData address;
	private boolean editMode;
	/**
	 * Holds the latest pincode lookup; a fresh request is created for each six-digit entry.
	 */
	ApiRequest request;
	Context context;
	String addressLabel;
	int addressId;
	RelativeLayout progressBar;
	/**
	 * Created on first use and reused for later submissions.
	 */
	ApiRequest addAddressRequest;
	ApiRequest editAddressRequest;
	/**
	 * Decides in saveAddress between server requests and local storage.
	 */
	private boolean verifiedUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_entry);
		context = this;
		// fetches user verified info from shared preferences
		verifiedUser = context.getSharedPreferences(
				"user_login_pref", 0).getBoolean(
				"verified", false);
		// Without extras the address stays null and edit mode stays false, which gives an empty
		// add form.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = bundle.getParcelable("address_object");
			editMode = bundle.getBoolean("edit_address_action");
		}
		initViews();
		// Edit mode needs an address in the extras, since its label and id are read here. The
		// label is kept on save, and the id addresses the edit request.
		if (editMode) {
			addressLabel = address.getLabel();
			addressId = address.getAddressId();
		}
		if (address != null)
			fillForm();
		// Registered after fillForm, so the prefilled pincode does not trigger a lookup.
		pincodeInput.addTextChangedListener(new PincodeTextWatcher(this));
		landmarkInput.setOnEditorActionListener(new NextEditorActionListener(
				this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitScreen();
	}

	private void initViews() {
		bindHeader();
		bindFormViews();
		bindNextButton();
	}

	private void bindNextButton() {
		nextButton = (TextView) findViewById(R.id.tv_next_step_btn);
	}

	private void bindFormViews() {
		progressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
		pincodeInput = (EditText) findViewById(R.id.et_pincode);
		cityText = (TextView) findViewById(R.id.tv_city);
		stateText = (TextView) findViewById(R.id.tv_state);
		nameInput = (EditText) findViewById(R.id.et_name);
		emailInput = (EditText) findViewById(R.id.et_email);
		addressInput = (EditText) findViewById(R.id.et_Address);
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
		landmarkInput = (EditText) findViewById(R.id.et_land_mark);
		defaultCheckBox = (CheckBox) findViewById(R.id.chk_box_set_as_default);
		// New addresses default to checked; fillForm overrides this with the stored flag.
		defaultCheckBox.setChecked(true);
	}

	private void bindHeader() {

		backButton = (ImageView) findViewById(R.id.ivBackBtn);
		headerText = (TextView) findViewById(R.id.tvHeader);
		if (editMode) {
			headerText.setText(getResources().getString(
					R.string.button_edit_address));
		} else {
			headerText.setText(getResources().getString(
					R.string.button_edit_address));
		}
		backButton.setOnClickListener(new BackClickListener(this));

	}

	/**
	 * Hides the keyboard and plays the reverse slide after finishing.
	 */
	private void exitScreen() {
		finish();
		AppUtils.hideKeyboard(pincodeInput, this);
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}

	/**
	 * The id is the one passed to ApiRequestFactory.create: 422 for the pincode lookup, 428 for
	 * add, 429 for edit. A null response leaves the overlay visible.
	 */
	@Override
	public void onResponse(String response, int id) {
		if (response != null) {

			if (id == 422) {
				progressBar.setVisibility(View.GONE);
				ArrayList<LocationModel> locationCityState = LocationParser
						.parseLocations(response);
				// Only the first parsed location is used. An empty list marks the pincode invalid
				// and hides the city and state row.
				if (locationCityState.size() > 0) {
					LocationModel locationModel = locationCityState.get(0);
					if (locationModel != null) {
						showCityState(locationModel.getCity(),
								locationModel.getState());
						autoFilling = true;
						pincodeInput.setText(locationModel.getPincode());
						autoFilling = false;
						moveCursorsToEnd();
						setCityStateVisible(true);
					}

				} else {
					pincodeInput.setError("Please enter valid pincode");
					pincodeInput.requestFocus();
					showCityState("", "");
				}
			} else if (id == 428) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(response);
					// A reply carrying an "error" key shows that text and keeps the screen open
					// for correction.
					if (obj.has("error")) {
						String error = obj.optString("error",
								"Couldn't add Address");
						Toast.makeText(context, error, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "New Address Added",
								Toast.LENGTH_SHORT).show();
						trackAddressAdded();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("address_object", address);
						// 208 is the result code returned on every successful save, with the
						// address under "address_object".
						setResult(208, returnIntent);
						exitScreen();
					}
				} catch (JSONException e) {
					Crittercism.logHandledException(e);
				}
			} else if (id == 429) {
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("error")) {
						String error = obj.optString("error",
								"Couldn't add Address");
						Toast.makeText(context, error, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "Address Updated",
								Toast.LENGTH_SHORT).show();
						// An edited default address is also written to the local store.
						if (address.isDefaultAddress()) {
							AddressManager.getInstance(this).storeAddress(
									address);
						}
						trackAddressEdited();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("address_object", address);
						setResult(208, returnIntent);
						exitScreen();
					}
				} catch (JSONException e) {
					Crittercism.logHandledException(e);
				}
			}
		}
	}

	private void setCityStateVisible(boolean isVisible) {

		if (isVisible) {
			findViewById(R.id.ll_city_state).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_city_state).setVisibility(View.GONE);
		}

	}

	/**
	 * Either value being empty hides the row, but both texts are still set, so an empty pair also
	 * clears earlier values.
	 */
	private void showCityState(String city, String state) {
		if (city.isEmpty() || state.isEmpty()) {

			setCityStateVisible(false);
		} else {
			setCityStateVisible(true);
		}
		cityText.setText(city);
		stateText.setText(state);
	}

	/**
	 * Clears the overlay so the form can be used again, then leaves the message to
	 * AppUtils.handleNetworkError.
	 */
	@Override
	public void onError(VolleyError error) {
		progressBar.setVisibility(View.GONE);
		Crittercism.logHandledException(error);
		AppUtils.handleNetworkError(error, this);
	}

	private void fillForm() {
		if (address != null) {
			nameInput.setText(address.getName());
			addressInput.setText(address.getStreet());
			autoFilling = true;
			pincodeInput.setText(address.getPincode());
			autoFilling = false;
			showCityState(address.getCity(), address.getState());
			landmarkInput.setText(address.getLandmark());
			emailInput.setText(address.getEmail());
			phoneInput.setText(address.getMobileNumber());
			defaultCheckBox.setChecked(address.isDefaultAddress());
			moveCursorsToEnd();
		}
	}

	/**
	 * City and state come from the text views filled by the lookup or by fillForm, not from user
	 * typing. New addresses are labelled "Home", while edits keep their original label.
	 */
	final void saveAddress() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		String pinCode = pincodeInput.getText().toString();
		String city = cityText.getText().toString();
		String state = stateText.getText().toString();
		String name = nameInput.getText().toString();
		String areaAdress = addressInput.getText().toString();
		String mobileNumber = phoneInput.getText().toString();
		String email = emailInput.getText().toString();
		String landmark = landmarkInput.getText().toString();
		boolean isDefault = defaultCheckBox.isChecked();
		address = new AddressData(pinCode, city, state, name, areaAdress,
				mobileNumber, AddressType.BOTH, email, landmark);
		address.setDefaultAddress(isDefault);
		if (editMode)
			address.setLabel(addressLabel);
		else
			address.setLabel("Home");
		AddressValidation validation = AddressManager.getInstance(context)
				.validate(address);
		if (validation == AddressValidation.ALL_GOOD) {
			if (verifiedUser) {
				if (editMode) {
					// edit address of user present in db
					editAddress();
				} else {
					// add new address of user in db
					addAddress();
				}
			} else {
				// add address in local db and return back
				if (AddressManager.getInstance(context).storeAddress(address)) {
					// User details are saved and the result set only when local storing succeeds;
					// the screen closes either way.
					AppUtils.saveUserDetails(context,
							nameInput.getText().toString(), phoneInput
									.getText().toString());
					Toast.makeText(context, "Address saved.",
							Toast.LENGTH_SHORT).show();

					Intent returnIntent = new Intent();
					returnIntent.putExtra("address_object", address);
					setResult(208, returnIntent);
				}
				exitScreen();
			}

		} else if (validation == AddressValidation.INVALID_EMAIL) {
			emailInput.setError("Invalid email");
			emailInput.requestFocus();
		} else if (validation == AddressValidation.MOBILE_NOT_TEN) {
			phoneInput.setError("Invalid phone number");
			phoneInput.requestFocus();
		} else if (validation == AddressValidation.INVALID_PINCODE) {
			pincodeInput.setError("Pincode should be 6 digits");
			pincodeInput.requestFocus();
		} else if (validation == AddressValidation.HAS_NULL_FIELDS) {
			// Null fields mark every empty required field rather than just one.
			showFieldErrors();
		}

	}

	private void addAddress() {
		// The cast below relies on the factory returning an AddAddressRequest for id 428.
		if (addAddressRequest == null)
			addAddressRequest = ApiRequestFactory
					.create(context, 428,
							"ADD_ADDRESS_VOLLEY", this);
		JSONObject request = buildAddressJson();
		// A null JSON object means building failed, so nothing is sent and the overlay stays
		// hidden.
		if (request != null) {
			progressBar.setVisibility(View.VISIBLE);
			((AddAddressRequest) addAddressRequest).execute(request);
		}

	}

	private void editAddress() {
		if (editAddressRequest == null)
			editAddressRequest = ApiRequestFactory.create(context, 429,
					"EDIT_ADDRESS_VOLLEY", this);
		JSONObject request = buildAddressJson();
		if (request != null) {
			progressBar.setVisibility(View.VISIBLE);
			((EditAddressRequest) editAddressRequest).execute(request,
					addressId);
		}

	}

	/**
	 * Sends the same event to three analytics sinks, with the street and phone joined into the
	 * "Next" value.
	 */
	private void trackAddressAdded() {
		HashMap<String, String> eventData = new HashMap<String, String>();
		String appMode = AppUtils.getAppMode();
		eventData.put("App Mode", appMode);
		eventData.put("Next", "New Address Added, "
				+ addressInput.getText().toString() + ","
				+ phoneInput.getText().toString());
		EventTracker.trackEvent("Shipping Address Page",
				"V3 Shipping Address", "Next", "New Address Added" + ","
						+ appMode);
		ParamEventLogger.logEvent("V3 Shipping Address", eventData);
		AnalyticsTracker.track("V3 Shipping Address", eventData, context);
	}

	/**
	 * Uses the same three sinks as trackAddressAdded, labelled "Address Edited".
	 */
	private void trackAddressEdited() {
		HashMap<String, String> eventData = new HashMap<String, String>();
		String appMode = AppUtils.getAppMode();
		eventData.put("App Mode", appMode);
		eventData.put("Next", "Address Edited, "
				+ addressInput.getText().toString() + ","
				+ phoneInput.getText().toString());
		EventTracker.trackEvent("Shipping Address Page",
				"V3 Shipping Address", "Next", "Address Edited" + ","
						+ appMode);
		ParamEventLogger.logEvent("V3 Shipping Address", eventData);
		AnalyticsTracker.track("V3 Shipping Address", eventData, context);
	}

	/**
	 * Joins the non-empty street and phone. For example, "12 Main St" and "9876543210" give "12
	 * Main St,9876543210"; the street alone gives "12 Main St,"; the phone alone gives
	 * "9876543210"; both empty give "".
	 */
	final void trackNextClick() {
		String value = "";
		String address = addressInput.getText().toString();
		String phone = phoneInput.getText().toString();
		if (address.length() > 0) {
			value = value + addressInput.getText().toString() + ",";
		}
		if (phone.length() > 0) {
			value = value + phoneInput.getText().toString();
		}
		HashMap<String, String> eventData = new HashMap<String, String>();
		String appMode = AppUtils.getAppMode();
		eventData.put("App Mode", appMode);
		eventData.put("Next Click", value);
		EventTracker.trackEvent("Shipping Address Page",
				"V3 Shipping Address", "Next Click", "" + appMode);
		ParamEventLogger.logEvent("V3 Shipping Address", eventData);
		AnalyticsTracker.track("V3 Shipping Address", eventData, context);
	}

	/**
	 * Each empty required field gets an error and requests focus, so focus ends on the last empty
	 * one in the order pincode, name, address, phone. With pincode and phone both empty, focus
	 * lands on phone.
	 */
	private void showFieldErrors() {
		if (pincodeInput.length() == 0) {
			pincodeInput.setError("Please enter a valid pincode");
			pincodeInput.requestFocus();
		}
		if (nameInput.length() == 0) {
			nameInput.setError("Please enter a valid name");
			nameInput.requestFocus();
		}
		if (addressInput.length() == 0) {
			addressInput.setError("Please enter a valid address");
			addressInput.requestFocus();
		}
		if (phoneInput.length() == 0) {
			phoneInput.setError("Please enter a valid mobile number");
			phoneInput.requestFocus();
		}

	}

	private void moveCursorsToEnd() {
		// Puts each cursor after its text so further typing appends.
		pincodeInput.setSelection(pincodeInput.getText().length());
		addressInput.setSelection(addressInput.getText().length());
		nameInput.setSelection(nameInput.getText().length());
		emailInput.setSelection(emailInput.getText().length());
		phoneInput.setSelection(phoneInput.getText().length());
		landmarkInput.setSelection(landmarkInput.getText().length());
	}

	private JSONObject buildAddressJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("name", address.getName());
			json.put("phone", address.getMobileNumber());
			json.put("email", address.getEmail());
			json.put("city", address.getCity());
			json.put("firstline", address.getStreet());
			json.put("state", address.getState());
			json.put("pincode", address.getPincode());
			json.put("label", address.getLabel());
			json.put("landmark", address.getLandmark());
			// Read from the checkbox directly, which holds the same value that saveAddress copied
			// into the address.
			json.put("isdefault", defaultCheckBox.isChecked());
		} catch (JSONException e) {
			Crittercism.logHandledException(e);
			// Any JSON failure yields null, which callers treat as nothing to send.
			json = null;
		}
		return json;

	}

	static class BackClickListener implements View.OnClickListener {
		private final AddressEntryActivity activity;

		BackClickListener(AddressEntryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Routes through onBackPressed so the arrow and the system back key leave the same
			// way.
			activity.onBackPressed();
		}
	}

	/** Six typed digits look the pincode up (422); fewer hide the city and state. */
	static class PincodeTextWatcher implements android.text.TextWatcher {
		private final AddressEntryActivity activity;

		PincodeTextWatcher(AddressEntryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			if (activity.autoFilling) {
				return;
			}
			// Exactly six characters start a lookup. Any other length, including a seventh
			// character, hides the city and state row.
			if (s.length() == 6) {
				activity.progressBar.setVisibility(View.VISIBLE);
				// The cast below relies on the factory returning a PincodeLookupRequest for id
				// 422.
				activity.request = ApiRequestFactory.create(activity, 422, "PINCODE_LOOKUP_VOLLEY", activity);
				((com.TelraLin.network.PincodeLookupRequest) activity.request).send(s.toString());
			} else {
				activity.findViewById(R.id.ll_city_state).setVisibility(View.GONE);
			}
		}
	}

	static class NextEditorActionListener implements TextView.OnEditorActionListener {
		private final AddressEntryActivity activity;

		NextEditorActionListener(AddressEntryActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
			// Any editor action on the landmark field submits the form, and returning true
			// consumes the action.
			activity.trackNextClick();
			activity.saveAddress();
			return true;
		}
	}

	static class NextClickListener implements View.OnClickListener {
		private final AddressEntryActivity activity;

		NextClickListener(AddressEntryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.trackNextClick();
			activity.saveAddress();
		}
	}
}
