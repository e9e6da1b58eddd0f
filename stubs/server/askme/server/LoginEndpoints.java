// Part of the API server's stand-in: sign-in with an OTP, places to review, stickers, reviews
// with their images, and ads with their images. Users, OTPs, reviews and ads are kept in memory;
// tests read them back through the static methods here.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LoginEndpoints {

    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String> otps = new LinkedHashMap<String, String>();
    private static final List<JSONObject> reviews = new ArrayList<JSONObject>();
    private static final List<JSONObject> ads = new ArrayList<JSONObject>();
    private static final Random random = new Random();
    private static int nextMediaId = 9000;

    static void register(ApiServer server) {
        JSONObject data;
        JSONArray listings;
        try {
            data = new JSONObject(ApiServer.read(LoginEndpoints.class.getResourceAsStream("seed-login.json")));
            listings = server.seed.getJSONArray("listings");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("POST", "/user/auth/login", call -> login(call.json()));
        server.route("POST", "/user/auth/otp", call -> resend(call.json()));
        server.route("POST", "/user/auth/otp/verify", call -> verify(call.json()));
        server.route("GET", "/reviews/places/suggest", call -> suggest(listings, call));
        server.route("GET", "/reviews/places", call -> places(listings, call));
        server.route("GET", "/reviews/stickers", call -> stickers(data.getJSONArray("stickers")));
        server.route("POST", "/reviews", call -> postReview(listings, call.json()));
        server.route("POST", "/reviews/(\\d+)/images", call -> reviewImage(Integer.parseInt(call.groups.get(0)), call.json()));
        server.route("POST", "/ads", call -> postAd(server.seed, call.json()));
        server.route("POST", "/ads/images", call -> adImages(new JSONArray(call.body)));
    }

    /** The OTP last issued to the phone, or null. */
    public static synchronized String otp(String phone) {
        return otps.get(phone);
    }

    /** The user signed in with the phone ({userid, name, phone, verified}), or null. */
    public static synchronized JSONObject user(String phone) {
        return users.get(phone);
    }

    /** The reviews posted so far, each with its "images" (MediaId to byte count). */
    public static synchronized List<JSONObject> reviews() {
        return new ArrayList<JSONObject>(reviews);
    }

    /** The ads posted so far, each with its "images" count. */
    public static synchronized List<JSONObject> ads() {
        return new ArrayList<JSONObject>(ads);
    }

    private static ApiServer.Reply error(String message) throws Exception {
        return ApiServer.Reply.json(new JSONObject().put("error", message));
    }

    private static synchronized ApiServer.Reply login(JSONObject body) throws Exception {
        String name = body.optString("name").trim();
        String phone = body.optString("phone").trim();
        if (name.isEmpty() || !phone.matches("\\d{10}")) {
            return error("A name and a 10 digit mobile number are needed");
        }
        JSONObject user = users.get(phone);
        if (user == null) {
            user = new JSONObject().put("userid", String.valueOf(1000 + users.size())).put("phone", phone)
                    .put("verified", false);
            users.put(phone, user);
        }
        user.put("name", name);
        issueOtp(phone);
        return ApiServer.Reply.json(new JSONObject().put("userid", user.getString("userid"))
                .put("login_status", user.getBoolean("verified") ? "verified" : "unverified")
                .put("lastSeen", System.currentTimeMillis()).put("ua", "ua-" + user.getString("userid")));
    }

    private static void issueOtp(String phone) throws Exception {
        otps.put(phone, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
    }

    private static synchronized ApiServer.Reply resend(JSONObject body) throws Exception {
        String phone = body.optString("phone");
        if (!users.containsKey(phone)) {
            return error("Sign in first");
        }
        issueOtp(phone);
        return ApiServer.Reply.json(new JSONObject().put("status", "sent"));
    }

    private static synchronized ApiServer.Reply verify(JSONObject body) throws Exception {
        String phone = body.optString("phone");
        JSONObject user = users.get(phone);
        String otp = otps.get(phone);
        if (user == null || otp == null || !otp.equals(body.optString("otp"))) {
            return error("Wrong OTP");
        }
        otps.remove(phone);
        user.put("verified", true);
        String userId = user.getString("userid");
        return ApiServer.Reply.json(new JSONObject().put("ua", "token-" + userId + "-" + random.nextInt(100000))
                .put("login_status", "verified").put("user", new JSONObject().put("userid", userId))
                .put("userid", userId).put("lastSeen", System.currentTimeMillis()));
    }

    /** The listings of the call's city whose name has every word of the query. */
    private static List<JSONObject> find(JSONArray listings, ApiServer.Call call) throws Exception {
        String query = call.param("query", "");
        String city = call.param("city", "");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < listings.length(); i++) {
            JSONObject l = listings.getJSONObject(i);
            if (l.getString("city").equalsIgnoreCase(city) && hasWords(l.getString("name"), query)) {
                found.add(l);
            }
        }
        return found;
    }

    /** Whether the text has every word of the query, ignoring case. */
    private static boolean hasWords(String text, String query) {
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.toLowerCase(Locale.ROOT).contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static ApiServer.Reply suggest(JSONArray listings, ApiServer.Call call) throws Exception {
        JSONArray payload = new JSONArray();
        for (JSONObject l : find(listings, call)) {
            payload.put(new JSONObject()
                    .put("display", new JSONObject().put("label", l.getString("name")).put("area", l.getString("area"))
                            .put("city", l.getString("city")).put("categories", new JSONArray().put(l.getString("category"))))
                    .put("queries", new JSONArray().put(new JSONObject().put("id", "L" + l.getString("id")))));
        }
        return ApiServer.Reply.json(new JSONObject().put("results", new JSONArray().put(new JSONObject().put("payload", payload))));
    }

    private static synchronized ApiServer.Reply places(JSONArray listings, ApiServer.Call call) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject l : find(listings, call)) {
            int count = 0;
            for (JSONObject r : reviews) {
                count += r.getString("ObjectId").equals(l.getString("id")) ? 1 : 0;
            }
            items.put(new JSONObject().put("id", "L" + l.getString("id")).put("title", l.getString("name"))
                    .put("area", l.getString("area")).put("city", l.getString("city")).put("phone", l.getString("phone"))
                    .put("rating", String.valueOf(l.get("rating")))
                    .put("latLong", new JSONObject().put("lat", l.get("lat")).put("lon", l.get("lon")))
                    .put("l2Categories", new JSONArray().put(l.getString("category")))
                    .put("imageUrl", "https://img.shop.example/places/" + l.getString("id") + ".png")
                    .put("totalUserReviews", count));
        }
        JSONObject group = new JSONObject().put("type", "listing").put("template", "listing_card").put("items", items);
        return ApiServer.Reply.json(new JSONObject().put("results",
                new JSONArray().put(new JSONObject().put("items", new JSONArray().put(group)))));
    }

    private static ApiServer.Reply stickers(JSONArray all) throws Exception {
        JSONObject byRating = new JSONObject();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            String key = s.getInt("rating") + "-Star";
            if (!byRating.has(key)) {
                byRating.put(key, new JSONArray());
            }
            byRating.getJSONArray(key).put(new JSONObject().put("id", s.getString("id"))
                    .put("thumb", "https://img.shop.example/stickers/" + s.getString("id") + ".png")
                    .put("rating", String.valueOf(s.getInt("rating"))).put("text", s.getString("text"))
                    .put("set", s.getString("set")));
        }
        return ApiServer.Reply.json(byRating);
    }

    /** Keeps a review of a known place with a rating of 1 to 5; Id 0 otherwise. */
    private static synchronized ApiServer.Reply postReview(JSONArray listings, JSONObject review) throws Exception {
        boolean known = false;
        for (int i = 0; i < listings.length(); i++) {
            known |= listings.getJSONObject(i).getString("id").equals(review.optString("ObjectId"));
        }
        int rating = review.optInt("Rating", 0);
        if (!known || rating < 1 || rating > 5) {
            return ApiServer.Reply.json(new JSONObject().put("Id", 0).put("error", "Unknown place or rating"));
        }
        int id = 700 + reviews.size();
        JSONArray media = new JSONArray();
        JSONArray sent = review.optJSONArray("ReviewMediaList");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            media.put(new JSONObject().put("Key", sent.getJSONObject(i).opt("Key")).put("MediaId", String.valueOf(nextMediaId++)));
        }
        review.put("Id", id).put("ReviewMediaList", media).put("images", new JSONObject());
        reviews.add(review);
        return ApiServer.Reply.json(new JSONObject().put("Id", id).put("ReviewMediaList", media));
    }

    private static synchronized ApiServer.Reply reviewImage(int reviewId, JSONObject image) throws Exception {
        for (JSONObject r : reviews) {
            if (r.getInt("Id") == reviewId) {
                String mediaId = image.optString("MediaId");
                JSONArray media = r.getJSONArray("ReviewMediaList");
                for (int i = 0; i < media.length(); i++) {
                    if (media.getJSONObject(i).getString("MediaId").equals(mediaId)) {
                        int bytes = java.util.Base64.getDecoder().decode(image.optString("ImageData")).length;
                        r.getJSONObject("images").put(mediaId, bytes);
                        return ApiServer.Reply.json(new JSONObject().put("MediaId", mediaId)
                                .put("Url", "https://img.shop.example/reviews/" + mediaId + ".jpg"));
                    }
                }
                return error("No such media");
            }
        }
        return error("No such review");
    }

    /** Keeps an ad with a title, a known category and sub-category, and a known city. */
    private static synchronized ApiServer.Reply postAd(JSONObject seed, JSONObject ad) throws Exception {
        if (ad.optString("AdTitle").trim().isEmpty()) {
            return error("The ad needs a title");
        }
        boolean category = false;
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (String.valueOf(c.getInt("id")).equals(ad.optString("CategoryID"))) {
                JSONArray subs = c.getJSONArray("sub_categories");
                for (int j = 0; j < subs.length(); j++) {
                    category |= String.valueOf(subs.getJSONObject(j).getInt("id")).equals(ad.optString("SubCategoryID"));
                }
            }
        }
        boolean city = false;
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            city |= cities.getJSONObject(i).getString("name").equalsIgnoreCase(ad.optString("City"));
        }
        if (!category || !city) {
            return error("Unknown category or city");
        }
        String listingId = String.valueOf(80000 + ads.size());
        ad.put("ListingID", listingId).put("images", 0);
        ads.add(ad);
        return ApiServer.Reply.json(new JSONObject().put("ListingID", listingId));
    }

    private static synchronized ApiServer.Reply adImages(JSONArray images) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            JSONObject ad = null;
            for (JSONObject a : ads) {
                ad = a.getString("ListingID").equals(image.optString("ListingID")) ? a : ad;
            }
            if (ad == null || image.optString("ImageData").isEmpty()) {
                return error("Unknown ad or empty image");
            }
            ad.put("images", ad.getInt("images") + 1);
            urls.put("https://img.shop.example/ads/" + ad.getString("ListingID") + "/" + ad.getInt("images") + ".jpg");
        }
        return ApiServer.Reply.json(new JSONObject().put("images", urls));
    }
}
