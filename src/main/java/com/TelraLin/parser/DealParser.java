/*
 * Turns the deals JSON text into Deal objects, each holding its DealOffer list, in the order the
 * server sends them. Any JSON error, including a missing Deals array or an entry that isn't an
 * object, turns the whole result into null. This lets callers tell a bad reply from an empty Deals
 * array, which yields an empty list.
 */
package com.TelraLin.parser;

import com.TelraLin.model.Deal;
import com.TelraLin.model.DealOffer;
import com.crittercism.app.Crittercism;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the deals service's reply, {"Deals":[{dealId, title, ..., "offers":[{offerId, ...}]}]},
 * into deals. Gives null when the reply is not such JSON.
 */
public class DealParser {

    public static ArrayList<Deal> parseDeals(String response) {
        try {
            // For {"Deals":[]} the result is an empty list; for "{}" getJSONArray throws and the
            // result is null.
            JSONArray dealsArray = new JSONObject(response).getJSONArray("Deals");
            ArrayList<Deal> deals = new ArrayList<>();
            for (int i = 0; i < dealsArray.length(); i++) {
                JSONObject json = dealsArray.getJSONObject(i);
                Deal deal = new Deal();
                // optString with a null default leaves absent text fields null rather than empty;
                // isCoupon defaults to false.
                deal.setDealId(json.optString("dealId", null));
                deal.setCoupon(json.optBoolean("isCoupon"));
                deal.setImageUrl(json.optString("imageUrl", null));
                deal.setTitle(json.optString("title", null));
                deal.setMerchantName(json.optString("merchantName", null));
                deal.setMerchantMobile(json.optString("merchantMobile", null));
                deal.setMerchantEmail(json.optString("merchantEmail", null));
                deal.setLandmark(json.optString("landmark", null));
                deal.setFeatures(json.optString("features", null));
                deal.setFinePrint(json.optString("finePrint", null));
                deal.setDescription(json.optString("description", null));
                ArrayList<DealOffer> offers = new ArrayList<>();
                JSONArray offersArray = json.optJSONArray("offers");
                // A deal with no offers array gets an empty list, never null.
                for (int j = 0; offersArray != null && j < offersArray.length(); j++) {
                    JSONObject o = offersArray.getJSONObject(j);
                    DealOffer offer = new DealOffer();
                    offer.setOfferId(o.optString("offerId", null));
                    offer.setName(o.optString("name", null));
                    offer.setActualPrice(o.optString("actualPrice", null));
                    offer.setOfferPrice(o.optString("offerPrice", null));
                    offer.setPayablePrice(o.optString("payablePrice", null));
                    offers.add(offer);
                }
                deal.setOffers(offers);
                deals.add(deal);
            }
            return deals;
        } catch (JSONException e) {
            // The error is logged as handled before null is returned.
            Crittercism.logHandledException(e);
            return null;
        }
    }
}
