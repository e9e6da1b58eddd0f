package com.TelraLin.parser;

import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the server's address objects ({id, name, phone, email, city, firstline, state, pincode,
 * label, landmark, isdefault}) into AddressData, each value in the field that holds it.
 */
public class AddressParser {

    /** Null for a null object. */
    public static AddressData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AddressData address = new AddressData(json.optString("pincode"), json.optString("city"),
                json.optString("state"), json.optString("name"), json.optString("firstline"),
                json.optString("phone"), AddressType.BOTH, json.optString("email"), json.optString("landmark"));
        address.setLabel(json.optString("label"));
        address.setAddressId(json.optInt("id"));
        address.setDefaultAddress(json.optBoolean("isdefault"));
        return address;
    }

    public static Collection<AddressData> parseAddressList(JSONArray array) {
        ArrayList<AddressData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AddressData address = parse(array.optJSONObject(i));
            if (address != null) {
                list.add(address);
            }
        }
        return list;
    }
}
