package com.TelraLin.common.util;

/**
 * The API server's addresses. The base is the system property askme.api.url when it is set, else
 * the app's own host.
 */
public class ApiUrls {

    public static final String DEFAULT_BASE_URL = "https://api.shop.example/";

    public static final String BASE_URL = withSlash(System.getProperty("askme.api.url", DEFAULT_BASE_URL));

    /** One deal with its offers, by deal id appended (deals service). */
    public static final String DEAL_DETAIL_URL = "https://developers.deals.example/service/service.ashx?method=getdealdetail&format=json&dealid=";

    /** Search suggestions: POST of the suggestion query (SuggestionRequest). */
    public static final String SUGGESTION_URL = BASE_URL + "unified/v1/suggest/";

    /** Creates an anonymous user: POST, answers ua, userid, login_status, lastSeen. */
    public static final String CREATE_USER_URL = BASE_URL + "unified/v1/user/create";

    /** Updates one field of the user: POST {ua_id, key, value}. */
    public static final String USER_DATA_URL = BASE_URL + "unified/v1/user/update";

    /** The home sections of a city: GET ?city=&client= (HomeResponse). */
    public static final String HOME_URL = BASE_URL + "unified/v1/home/sections";

    /** One home section's items, by section id appended: GET ?city=&client= (SectionItemsResponse). */
    public static final String HOME_SECTION_URL = BASE_URL + "unified/v1/home/section/";

    /** The top categories of the shop: GET, answers status and results[{name, store_front_id}]. */
    public static final String TOP_CATEGORIES_URL = BASE_URL + "unified/v1/categories/top";

    /** The cities the app serves, with their areas: GET. */
    public static final String CITIES_URL = BASE_URL + "unified/v1/cities";

    /** One product's details, by product id appended (416). */
    public static final String PRODUCT_DETAIL = BASE_URL + "products/detail/";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
