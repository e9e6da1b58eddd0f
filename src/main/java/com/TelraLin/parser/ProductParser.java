/*
 * Copies the product detail JSON into a Product: scalar fields first, then the optional seller and
 * category objects, then the size, image and review lists. Title and offer_price are read with
 * getString, so a reply lacking either one throws and yields null like any other JSON error. The
 * other fields fall back to defaults.
 */
package com.TelraLin.parser;

import com.TelraLin.model.ItemCatalogue;
import com.TelraLin.model.Product;
import com.TelraLin.model.ProductReview;
import com.TelraLin.model.SizeOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a product detail reply, {"status":"success","data":{...}}, into a Product. The product page
 * reads each value back through the getter matching the setter used here.
 */
public class ProductParser {

    /** Null when the reply is not a successful product. */
    public static Product parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // status is compared ignoring case, so "SUCCESS" passes; a success reply without a
            // data object still gives null.
            if (!"success".equalsIgnoreCase(json.optString("status")) || data == null) {
                return null;
            }
            Product product = new Product();
            product.setTitle(data.getString("title"));
            // mrp, special_price and discount default to the string "0" when absent, the same
            // value that marks no special price.
            product.setMrp(data.optString("mrp", "0"));
            product.setOfferPrice(data.getString("offer_price"));
            product.setSpecialPrice(data.optString("special_price", "0"));   // special price, "0" = none
            product.setDiscount(data.optString("discount", "0"));            // discount percent
            product.setImageUrl(data.optString("image_url"));                // image for the cart
            product.setSubscriptionId(data.optInt("subscription_id"));
            product.setStoreType(data.optInt("store_type"));
            // isNull holds for a missing key or JSON null, and in that case the field is set to
            // null rather than to text.
            product.setNddCity(data.isNull("ndd_city") ? null : data.optString("ndd_city"));
            product.setInStock(data.optBoolean("in_stock"));
            product.setProductDescription(data.optString("description"));
            product.setKeyFeatures(data.isNull("key_features") ? null : data.optString("key_features"));
            product.setCod(data.optBoolean("cod"));                          // product-level COD
            JSONObject seller = data.optJSONObject("seller");
            // Without a seller object, the seller id and name keep Product's own defaults.
            if (seller != null) {
                product.setSellerId(seller.optInt("id"));
                product.setSellerName(seller.optString("name", null));
            }
            JSONObject category = data.optJSONObject("category");
            if (category != null) {
                product.setCategoryL1(category.optString("l1"));
                product.setCategoryL2(category.optString("l2"));
                product.setCategoryL3(category.optString("l3"));
            }
            ArrayList<SizeOption> sizes = new ArrayList<>();
            JSONArray sizeArray = data.optJSONArray("sizes");
            for (int i = 0; sizeArray != null && i < sizeArray.length(); i++) {
                JSONObject size = sizeArray.getJSONObject(i);
                sizes.add(new SizeOption(size.optString("size", null), size.optBoolean("selected")));
            }
            product.setVariants(sizes);
            // hasSizes follows from the list: it is true only when at least one size entry was
            // read.
            product.setHasSizes(!sizes.isEmpty());
            ArrayList<ItemCatalogue> images = new ArrayList<>();
            JSONArray imageArray = data.optJSONArray("images");
            for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                // Each image is paired with the product title; a non-string entry throws, and the
                // whole product comes back null.
                images.add(new ItemCatalogue(imageArray.getString(i), data.getString("title")));
            }
            product.setItemCatalogues(images);
            ArrayList<ProductReview> reviews = new ArrayList<>();
            JSONArray reviewArray = data.optJSONArray("reviews");
            for (int i = 0; reviewArray != null && i < reviewArray.length(); i++) {
                JSONObject item = reviewArray.getJSONObject(i);
                ProductReview review = new ProductReview();
                review.setReviewer(item.optString("reviewer"));
                review.setComment(item.optString("comment"));
                review.setDate(item.optString("date"));
                // A missing rating becomes 0; the double is narrowed to float, so 4.5 stays 4.5.
                review.setRating((float) item.optDouble("rating", 0));
                reviews.add(review);
            }
            product.setReviews(reviews);
            return product;
        } catch (JSONException e) {
            return null;
        }
    }
}
