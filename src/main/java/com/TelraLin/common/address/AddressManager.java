/*
 * Stores one default shipping address as a JSON string in private preferences and checks address
 * forms. A single instance is shared through getInstance. storeAddress writes the JSON with fixed
 * keys, and getDefaultAddress reads back those same keys. A key renamed on one side breaks the
 * other. validate needs no stored state and returns the first failing check as an
 * AddressValidation.
 */
package com.TelraLin.common.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's default shipping address on the device and checks address forms.
 */
public class AddressManager {

    private static final String PREFS = "address_pref";
    private static final String KEY = "default_address";
    /**
     * The shared instance; getInstance is synchronized so concurrent first calls build only one.
     */
    private static AddressManager instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private AddressManager(Context context) {
        // Holding the application context, not the caller's, keeps an activity from being retained
        // by the static instance.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The manager of the running application's storage. */
    public static synchronized AddressManager getInstance(Context context) {
        // The instance is rebuilt whenever the caller's application context is not the same object
        // it was built with.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AddressManager(context);
        }
        return instance;
    }

    /** The stored default address, or null. */
    public AddressData getDefaultAddress() {
        String stored = prefs.getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // optString yields "" for a missing key, so absent fields come back empty rather than
            // null; the type is not stored and is always BOTH.
            AddressData address = new AddressData(json.optString("pincode"), json.optString("city"),
                    json.optString("state"), json.optString("name"), json.optString("firstline"),
                    json.optString("phone"), AddressType.BOTH, json.optString("email"), json.optString("landmark"));
            address.setLabel(json.optString("label"));
            // optInt gives 0 when no id was stored.
            address.setAddressId(json.optInt("id"));
            // Only the default address is ever stored, so whatever is read back is marked default.
            address.setDefaultAddress(true);
            return address;
        } catch (JSONException e) {
            // Unparsable stored text is treated like no stored address.
            return null;
        }
    }

    /** Stores the address as the default one; false when it could not be written. */
    public boolean storeAddress(AddressData address) {
        JSONObject json = new JSONObject();
        try {
            json.put("pincode", address.getPincode());
            json.put("city", address.getCity());
            json.put("state", address.getState());
            json.put("name", address.getName());
            json.put("firstline", address.getStreet());
            json.put("phone", address.getMobileNumber());
            json.put("email", address.getEmail());
            json.put("landmark", address.getLandmark());
            json.put("label", address.getLabel());
            json.put("id", address.getAddressId());
        } catch (JSONException e) {
            return false;
        }
        // commit writes synchronously and reports success, which becomes this method's result;
        // clearDefaultAddress uses apply and reports nothing.
        return prefs.edit().putString(KEY, json.toString()).commit();
    }

    public void clearDefaultAddress() {
        prefs.edit().remove(KEY).apply();
    }

    /**
     * Pincode, name, street and phone must be filled; the pincode has 6 digits, the phone 10, and
     * an email, when given, has the form of one.
     */
    public AddressValidation validate(AddressData address) {
        String pincode = address.getPincode();
        String phone = address.getMobileNumber();
        String email = address.getEmail();
        // Blank checks run first, so a blank pincode gives HAS_NULL_FIELDS, not INVALID_PINCODE;
        // email is not required.
        if (isBlank(pincode) || isBlank(address.getName()) || isBlank(address.getStreet()) || isBlank(phone)) {
            return AddressValidation.HAS_NULL_FIELDS;
        }
        // Trimmed first: " 110017 " passes, while "11001" and "1100172" fail.
        if (!pincode.trim().matches("\\d{6}")) {
            return AddressValidation.INVALID_PINCODE;
        }
        // Only outer whitespace is trimmed, so "98765 43210" fails while "9876543210" passes.
        if (!phone.trim().matches("\\d{10}")) {
            return AddressValidation.MOBILE_NOT_TEN;
        }
        // Email is checked only when it has non-blank text.
        if (!isBlank(email) && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return AddressValidation.INVALID_EMAIL;
        }
        return AddressValidation.ALL_GOOD;
    }

    /**
     * Whitespace-only text counts as blank, like null.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
