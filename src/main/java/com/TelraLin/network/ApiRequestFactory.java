/*
 * Maps a string key to a new, unsent request object bound to the given context, request code and
 * listener. The caller then starts it, either with execute() or with the subclass's own method
 * that stores its input first, such as a body, id or query. Several requests read a stored body in
 * execute(), so calling plain execute() before the typed method fails with a NullPointerException.
 * Some subclasses also pick their path from the request code, so the code passed here changes
 * which endpoint is hit.
 */
package com.TelraLin.network;

import android.content.Context;

/**
 * Makes the request that a key names.
 */
public class ApiRequestFactory {

    public static ApiRequest create(Context context, int requestCode, String key, ApiResponseListener listener) {
        // Keys must match exactly as spelt here, case included. Because this is a switch on a
        // String, a null key throws NullPointerException before any case is tried.
        switch (key) {
            // search box, provider
            case "SEARCH_SUGGESTION_VOLLEY": return new SuggestionRequest(context, requestCode, listener);
            // home, drawer, city picker, see all, info
            case "CREATE_USER_VOLLEY": return new CreateUserRequest(context, requestCode, listener);
            case "USER_DATA_VOLLEY": return new UserDataRequest(context, requestCode, listener);
            case "TOP_10_CATEGORY_VOLLEY": return new TopCategoryRequest(context, requestCode, listener);
            case "HOME_SECTIONS_VOLLEY": return new HomeSectionsRequest(context, requestCode, listener);
            case "CITY_LIST_VOLLEY": return new CityListRequest(context, requestCode, listener);
            // search results, places, deals, categories
            case "SEARCH_RESULTS_VOLLEY":
            // Both keys fall through to the same UrlRequest, so search results and the all-deals
            // list are fetched the same way.
            case "VIEW_ALL_DEALS_VOLLEY": return new UrlRequest(context, requestCode, listener);
            case "PLACE_DETAIL_VOLLEY": return new PlaceDetailRequest(context, requestCode, listener);
            // DealDetailRequest is itself a UrlRequest, kept as its own type.
            case "DEAL_DETAIL_VOLLEY": return new DealDetailRequest(context, requestCode, listener);
            case "DEAL_VOUCHER_VOLLEY": return new VoucherRequest(context, requestCode, listener);
            case "SEND_SMS_VOLLEY": return new SmsRequest(context, requestCode, listener);
            case "CATEGORY_VOLLEY": return new CategoryRequest(context, requestCode, listener);
            case "SUBCATEGORY_VOLLEY": return new SubCategoryRequest(context, requestCode, listener);
            // products, cart, checkout, orders, addresses
            case "PRODUCT_DETAIL_VOLLEY": return new ProductDetailRequest(context, requestCode, listener);
            case "SERVICIABLITY_CHECK": return new ServiceabilityRequest(context, requestCode, listener);
            case "CART_STATUS_VOLLEY": return new CartStatusRequest(context, requestCode, listener);
            case "ORDER_VALUE_VOLLEY": return new OrderValueRequest(context, requestCode, listener);
            case "CHECK_COUPON_VOLLEY": return new CheckCouponRequest(context, requestCode, listener);
            case "VERIFY_ORDER": return new VerifyOrderRequest(context, requestCode, listener);
            case "CREATE_ORDER_VOLLEY": return new CreateOrderRequest(context, requestCode, listener);
            case "PAAS_TRANSACTION": return new TransactionService(context, requestCode, listener);
            case "ORDER_FETCH_VOLLEY": return new OrderFetchRequest(context, requestCode, listener);
            case "USER_ADDRESS_VOLLEY": return new AddressListRequest(context, requestCode, listener);
            // DeleteAddressRequest extends SetDefaultAddressRequest and only changes the path, so
            // both send the same shape of request.
            case "DELETE_ADDRESS_VOLLEY": return new DeleteAddressRequest(context, requestCode, listener);
            case "SET_DEFAULT_ADDRESS_VOLLEY": return new SetDefaultAddressRequest(context, requestCode, listener);
            case "ADD_ADDRESS_VOLLEY": return new AddAddressRequest(context, requestCode, listener);
            case "EDIT_ADDRESS_VOLLEY": return new EditAddressRequest(context, requestCode, listener);
            case "PINCODE_LOOKUP_VOLLEY": return new PincodeLookupRequest(context, requestCode, listener);
            // login, OTP, reviews, gallery, post ad
            case "LOGIN_VOLLEY": return new LoginRequest(context, requestCode, listener);
            // Both OTP keys build the same class. The flag chooses the path, and on true it also
            // adds the stored code to the body, so true verifies and false asks for a new code.
            case "OTP_VERIFY_VOLLEY": return new OtpRequest(context, requestCode, listener, true);
            case "RESEND_OTP_VOLLEY": return new OtpRequest(context, requestCode, listener, false);
            // PlaceSearchRequest uses the suggest path for request code 402 and the full listing
            // path for any other code.
            case "REVIEW_VOLLEY": return new PlaceSearchRequest(context, requestCode, listener);
            case "STICKER_VOLLEY": return new StickerRequest(context, requestCode, listener);
            case "SINGLE_REVIEW_VOLLEY": return new ReviewPostRequest(context, requestCode, listener);
            case "REVIEW_IMAGES_VOLLEY": return new ReviewImagesRequest(context, requestCode, listener);
            // JsonBodyRequest posts to the image path only when the request code is 419 and posts
            // to the ad path for every other code.
            case "POST_AD_VOLLEY": return new JsonBodyRequest(context, requestCode, listener);
            // An unknown key fails at once with IllegalArgumentException rather than returning
            // null, so no caller receives a request that would silently do nothing.
            default:
                throw new IllegalArgumentException("No request for " + key);
        }
    }
}
