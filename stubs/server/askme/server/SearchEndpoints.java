// Part of the API server's stand-in: search results per type, a store front's products, place
// detail, deals of a city, deal detail and voucher, SMS send (recorded, not sent), the ad
// categories and sub-categories. Built on seed.json; extra place and deal fields in
// seed-search.json.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchEndpoints {

    static JSONObject extra;
    /** Messages the app asked to send: {phone, text, name}. */
    public static final List<JSONObject> smsSent = new ArrayList<JSONObject>();
    /** Vouchers issued: {dealid, offerid, downloadedby, phone, code}. */
    public static final List<JSONObject> vouchers = new ArrayList<JSONObject>();

    static void register(ApiServer server) {
        try {
            extra = new JSONObject(ApiServer.read(SearchEndpoints.class.getResourceAsStream("seed-search.json")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JSONObject seed = server.seed;
        server.route("GET", "/unified/v1/search/(outlets|deals|products)", call ->
                search(seed, call.groups.get(0), call.param("q", ""), call.param("city", "")));
        server.route("GET", "/unified/v1/storefront/(\\d+)/products", call ->
                storeFront(seed, Integer.parseInt(call.groups.get(0)), call.param("city", "")));
        server.route("GET", "/unified/v1/place/([^/]+)", call -> place(seed, call.groups.get(0)));
        server.route("GET", "/unified/v1/viewall/deals/([^/]+)", call -> dealsOfCity(seed, call.groups.get(0)));
        server.route("GET", "/service/service.ashx", call -> dealsService(seed, call));
        server.route("POST", "/unified/v1/sms/send", call -> {
            synchronized (smsSent) {
                smsSent.add(call.json());
            }
            return ApiServer.Reply.json(new JSONObject().put("status", "sent"));
        });
        server.route("GET", "/unified/v1/ads/categories", call -> categories(seed));
        server.route("GET", "/unified/v1/ads/categories/(\\d+)/subcategories", call ->
                subCategories(seed, Integer.parseInt(call.groups.get(0))));
    }

    /** Whether every word of the query is in the text, ignoring case. */
    static boolean matches(String query, String text) throws Exception {
        String haystack = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static JSONObject listing(JSONObject seed, String id) throws Exception {
        JSONArray listings = seed.getJSONArray("listings");
        for (int i = 0; i < listings.length(); i++) {
            if (listings.getJSONObject(i).getString("id").equals(id)) {
                return listings.getJSONObject(i);
            }
        }
        return null;
    }

    static ApiServer.Reply search(JSONObject seed, String type, String q, String city) throws Exception {
        JSONArray found = new JSONArray();
        if (type.equals("outlets")) {
            JSONArray listings = seed.getJSONArray("listings");
            for (int i = 0; i < listings.length(); i++) {
                JSONObject l = listings.getJSONObject(i);
                if (l.getString("city").equalsIgnoreCase(city)
                        && matches(q, l.getString("name") + " " + l.getString("category") + " " + l.getString("area"))) {
                    found.put(new JSONObject().put("id", l.getString("id")).put("name", l.getString("name"))
                            .put("address", l.getString("address")).put("area", l.getString("area"))
                            .put("city", l.getString("city")).put("rating", l.get("rating")));
                }
            }
            return ApiServer.Reply.json(new JSONObject().put("outlets", found));
        }
        if (type.equals("deals")) {
            JSONArray deals = seed.getJSONArray("deals");
            for (int i = 0; i < deals.length(); i++) {
                JSONObject d = deals.getJSONObject(i);
                JSONObject merchant = listing(seed, d.getString("listing_id"));
                if (d.getString("city").equalsIgnoreCase(city)
                        && matches(q, d.getString("title") + " " + merchant.getString("name") + " " + merchant.getString("category"))) {
                    found.put(deal(seed, d));
                }
            }
            return ApiServer.Reply.json(new JSONObject().put("Deals", found));
        }
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("city").equalsIgnoreCase(city)
                    && matches(q, p.getString("name") + " " + p.getString("brand") + " " + p.getString("category"))) {
                found.put(p);
            }
        }
        return ApiServer.Reply.json(new JSONObject().put("products", found));
    }

    static ApiServer.Reply storeFront(JSONObject seed, int storeFrontId, String city) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getInt("store_front_id") == storeFrontId && p.getString("city").equalsIgnoreCase(city)) {
                found.put(p);
            }
        }
        return ApiServer.Reply.json(new JSONObject().put("products", found));
    }

    static ApiServer.Reply place(JSONObject seed, String id) throws Exception {
        JSONObject l = listing(seed, id);
        if (l == null) {
            return ApiServer.Reply.text(404, "no such place");
        }
        JSONObject more = extra.getJSONObject("places").optJSONObject(id);
        if (more == null) {
            more = new JSONObject();
        }
        String state = "";
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name").equals(l.getString("city"))) {
                state = cities.getJSONObject(i).getString("state");
            }
        }
        Matcher pin = Pattern.compile("(\\d{6})\\s*$").matcher(l.getString("address"));
        JSONObject place = new JSONObject()
                .put("address", l.getString("address")).put("area", l.getString("area"))
                .put("businessType", l.getString("category")).put("city", l.getString("city"))
                .put("country", "India").put("state", state)
                .put("userrating", String.valueOf(l.get("rating")))
                .put("latitude", String.valueOf(l.get("lat"))).put("longitude", String.valueOf(l.get("lon")))
                .put("imageUrl", "http://img.shop.example/l/" + id + ".png")
                .put("company", new JSONObject().put("name", l.getString("name")).put("description", more.optString("description")))
                .put("contact", new JSONObject().put("name", l.getString("name")).put("mobile", l.getString("phone"))
                        .put("email", more.optString("email")))
                .put("media", more.optJSONArray("media") == null ? new JSONArray() : more.getJSONArray("media"));
        if (pin.find()) {
            place.put("pinCode", pin.group(1));
        }
        return ApiServer.Reply.json(place);
    }

    /** A seed deal as the deals service gives it, its merchant the deal's listing. */
    static JSONObject deal(JSONObject seed, JSONObject d) throws Exception {
        JSONObject merchant = listing(seed, d.getString("listing_id"));
        JSONObject more = extra.getJSONObject("deals").optJSONObject(d.getString("id"));
        if (more == null) {
            more = new JSONObject();
        }
        JSONArray offers = new JSONArray();
        JSONArray seedOffers = d.getJSONArray("offers");
        for (int i = 0; i < seedOffers.length(); i++) {
            JSONObject o = seedOffers.getJSONObject(i);
            offers.put(new JSONObject().put("offerId", o.getString("id")).put("name", o.getString("title"))
                    .put("actualPrice", String.valueOf(o.getInt("mrp"))).put("offerPrice", String.valueOf(o.getInt("price")))
                    .put("payablePrice", String.valueOf(o.getInt("price"))));
        }
        return new JSONObject().put("dealId", d.getString("id")).put("title", d.getString("title"))
                .put("imageUrl", d.getString("image")).put("isCoupon", more.optBoolean("isCoupon", true))
                .put("merchantName", merchant.getString("name")).put("merchantMobile", merchant.getString("phone"))
                .put("merchantEmail", "deals@" + merchant.getString("id") + ".example")
                .put("landmark", merchant.getString("address"))
                .put("features", more.optString("features")).put("finePrint", more.optString("finePrint"))
                .put("description", more.optString("description")).put("offers", offers);
    }

    static JSONObject seedDeal(JSONObject seed, String id) throws Exception {
        JSONArray deals = seed.getJSONArray("deals");
        for (int i = 0; i < deals.length(); i++) {
            if (deals.getJSONObject(i).getString("id").equals(id)) {
                return deals.getJSONObject(i);
            }
        }
        return null;
    }

    static ApiServer.Reply dealsOfCity(JSONObject seed, String city) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray deals = seed.getJSONArray("deals");
        for (int i = 0; i < deals.length(); i++) {
            if (deals.getJSONObject(i).getString("city").equalsIgnoreCase(city)) {
                found.put(deal(seed, deals.getJSONObject(i)));
            }
        }
        return ApiServer.Reply.json(new JSONObject().put("Deals", found));
    }

    /** The deals service: method getdealdetail (dealid) or getdealvoucher (dealid, offerid, downloadedby, phone). */
    static ApiServer.Reply dealsService(JSONObject seed, ApiServer.Call call) throws Exception {
        JSONObject d = seedDeal(seed, call.param("dealid", ""));
        if (d == null) {
            return ApiServer.Reply.text(404, "no such deal");
        }
        String method = call.param("method", "");
        if (method.equals("getdealdetail")) {
            return ApiServer.Reply.json(new JSONObject().put("Deals", new JSONArray().put(deal(seed, d))));
        }
        if (!method.equals("getdealvoucher")) {
            return ApiServer.Reply.text(400, "unknown method " + method);
        }
        String offerId = call.param("offerid", "");
        JSONArray offers = d.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).getString("id").equals(offerId)) {
                synchronized (vouchers) {
                    String code = "AM" + d.getString("id") + "-" + offerId + "-" + (vouchers.size() + 1);
                    vouchers.add(new JSONObject().put("dealid", d.getString("id")).put("offerid", offerId)
                            .put("downloadedby", call.param("downloadedby", "")).put("phone", call.param("phone", ""))
                            .put("code", code));
                    return ApiServer.Reply.json(new JSONObject().put("DealVoucher", new JSONObject().put("code", code)));
                }
            }
        }
        return ApiServer.Reply.text(404, "no such offer");
    }

    static ApiServer.Reply categories(JSONObject seed) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            found.put(new JSONObject().put("CategoryID", c.getInt("id")).put("CategoryName", c.getString("name"))
                    .put("parent_category_id", 0));
        }
        return ApiServer.Reply.json(found);
    }

    static ApiServer.Reply subCategories(JSONObject seed, int categoryId) throws Exception {
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (c.getInt("id") == categoryId) {
                JSONArray found = new JSONArray();
                JSONArray subs = c.getJSONArray("sub_categories");
                for (int j = 0; j < subs.length(); j++) {
                    found.put(new JSONObject().put("SubCategoryID", subs.getJSONObject(j).getInt("id"))
                            .put("SubCategoryName", subs.getJSONObject(j).getString("name")).put("CategoryID", categoryId));
                }
                return ApiServer.Reply.json(found);
            }
        }
        return ApiServer.Reply.text(404, "no such category");
    }
}
