// Part of the API server's stand-in: products, serviceability, pincodes, order value, coupons,
// orders, the payment gateway (unpaid unless a test marks a payment paid) and addresses.
package askme.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuyEndpoints {

    static JSONObject data;
    /** Orders by id (seeded and created), kept in memory. */
    public static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    /** Addresses per user id, kept in memory. */
    public static final Map<String, List<JSONObject>> addresses = new LinkedHashMap<String, List<JSONObject>>();
    /** The forms posted to the gateway page. */
    public static final List<String> gatewayPosts = new ArrayList<String>();
    static int nextOrder = 2001, nextAddress = 1;

    static void register(ApiServer server) {
        try {
            data = new JSONObject(ApiServer.read(BuyEndpoints.class.getResourceAsStream("seed-buy.json")));
            JSONArray seeded = data.getJSONArray("orders");
            for (int i = 0; i < seeded.length(); i++) {
                orders.put(seeded.getJSONObject(i).getString("order_id"), seeded.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/products/detail/([^/]+)", call -> product(server, call.groups.get(0)));
        server.route("POST", "/products/serviceability", call -> serviceability(server, call.json()));
        server.route("GET", "/location/pincode/(\\d+)", call -> {
            JSONArray list = new JSONArray();
            JSONObject pin = pincode(call.groups.get(0));
            if (pin != null) list.put(new JSONObject().put("pincode", pin.get("pincode")).put("city", pin.get("city")).put("state", pin.get("state")));
            return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", list));
        });
        server.route("POST", "/cart/status", call -> {
            JSONArray items = call.json().getJSONArray("items"), out = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = findProduct(server, items.getJSONObject(i).getString("subscription_id"));
                if (p != null) out.put(new JSONObject().put("subscription_id", p.getLong("offerId"))
                        .put("in_stock", details(p).optBoolean("in_stock", true)).put("price", p.getInt("price")));
            }
            return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", out));
        });
        server.route("POST", "/orders/value", call -> orderValue(server, call.json()));
        server.route("POST", "/coupons/check", call -> {
            JSONObject body = call.json();
            String error = couponError(body.optString("coupon_code"), body.optDouble("cart_total"));
            if (error != null) return failure(0, error);
            JSONObject coupon = coupon(body.getString("coupon_code"));
            return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", new JSONObject()
                    .put("payment_mode", coupon.getString("payment_mode"))
                    .put("display_message", coupon.getInt("percent") + "% off on your order.")));
        });
        server.route("POST", "/orders/verify", call -> {
            JSONObject body = call.json();
            boolean otp = body.optInt("order_total") > data.getJSONObject("shipping").getInt("cod_otp_above");
            return ApiServer.Reply.json(new JSONObject().put("status", true).put("data", new JSONObject().put("isOTP", otp)));
        });
        server.route("POST", "/orders/create", call -> createOrder(server, call.json()));
        server.route("POST", "/payments/transaction", call -> {
            JSONObject order = orders.get(call.json().optString("order_id"));
            if (order == null) return failure(404, "No such order");
            String base = server.url();
            JSONObject form = new JSONObject().put("order_id", order.getString("order_id"))
                    .put("amount", order.getDouble("total")).put("txn_id", "TXN" + order.getString("order_id"))
                    .put("callbackUrl", base + "payments/callback");
            return ApiServer.Reply.json(new JSONObject().put("status", "success")
                    .put("data", new JSONObject().put("pg_url", base + "gateway/pay").put("pg_request", form)));
        });
        server.route("POST", "/gateway/pay", call -> {
            synchronized (gatewayPosts) {
                gatewayPosts.add(call.body);
            }
            String page = "<html><body><form method='post' action='" + call.param("callbackUrl", "") + "'>"
                    + "<p>Pay " + call.param("amount", "") + " for order " + call.param("order_id", "") + "</p></form>"
                    + "<script>function cancelPayment(){document.forms[0].submit();return 'cancelled';}</script></body></html>";
            return new ApiServer.Reply(200, "text/html", page.getBytes("UTF-8"));
        });
        server.route("GET", "/payments/status", call -> {
            JSONObject order = orders.get(call.param("order_id", ""));
            if (order == null) return failure(404, "No such order");
            return ApiServer.Reply.json(new JSONObject().put("status", "success")
                    .put("data", new JSONObject().put("order_id", order.getString("order_id"))
                            .put("payment_status", order.optString("payment_status", "unpaid"))));
        });
        server.route("POST", "/orders/list", call -> {
            String user = call.json().optString("user_id");
            JSONArray list = new JSONArray();
            for (JSONObject order : orders.values()) {
                if (user.equals(order.optString("user_id"))) list.put(order);
            }
            if (list.length() == 0) return failure(404, "No orders found");
            return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", list));
        });
        server.route("GET", "/user/addresses", call -> addressReply(call.param("user_id", "")));
        server.route("POST", "/user/addresses/(add|edit|delete|default)", call -> changeAddress(call.groups.get(0), call.json()));
    }

    /** Marks the payment of an order as paid, as the gateway would after a real payment (tests only). */
    public static void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("payment_status", "success");
    }

    static ApiServer.Reply failure(int code, String message) throws Exception {
        return ApiServer.Reply.json(new JSONObject().put("status", "failure")
                .put("error", new JSONObject().put("code", code).put("message", message)));
    }

    static JSONObject findProduct(ApiServer server, String id) throws Exception {
        JSONArray products = server.seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("id").equals(id) || p.getString("offerId").equals(id)) return p;
        }
        return null;
    }

    static JSONObject details(JSONObject product) throws Exception {
        JSONObject d = data.getJSONObject("product_details").optJSONObject(product.getString("id"));
        return d == null ? new JSONObject() : d;
    }

    static JSONObject pincode(String pin) throws Exception {
        JSONArray pins = data.getJSONArray("pincodes");
        for (int i = 0; i < pins.length(); i++) {
            if (pins.getJSONObject(i).getString("pincode").equals(pin)) return pins.getJSONObject(i);
        }
        return null;
    }

    static JSONObject coupon(String code) throws Exception {
        JSONArray coupons = data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(code)) return coupons.getJSONObject(i);
        }
        return null;
    }

    /** Null when the coupon holds for the cart total, else why not. */
    static String couponError(String code, double cartTotal) throws Exception {
        JSONObject coupon = coupon(code);
        if (coupon == null) return "Invalid coupon code.";
        if (cartTotal < coupon.getInt("min_cart")) return "Coupon valid on orders above " + coupon.getInt("min_cart") + ".";
        return null;
    }

    static ApiServer.Reply product(ApiServer server, String id) throws Exception {
        JSONObject p = findProduct(server, id);
        if (p == null) return failure(404, "No such product");
        JSONObject d = details(p);
        JSONArray sizes = new JSONArray();
        JSONArray seedSizes = p.getJSONArray("sizes");
        for (int i = 0; i < seedSizes.length(); i++) {
            sizes.put(new JSONObject().put("size", seedSizes.getString(i)).put("selected", i == 0));
        }
        int price = p.getInt("price"), mrp = p.getInt("mrp");
        JSONObject out = new JSONObject().put("id", p.getString("id")).put("subscription_id", p.getLong("offerId"))
                .put("title", p.getString("name")).put("mrp", String.valueOf(mrp)).put("offer_price", String.valueOf(price))
                .put("special_price", "0").put("discount", String.valueOf(mrp > price ? (mrp - price) * 100 / mrp : 0))
                .put("image_url", p.getJSONArray("images").optString(0)).put("images", p.getJSONArray("images"))
                .put("sizes", sizes).put("in_stock", d.optBoolean("in_stock", true)).put("cod", d.optBoolean("cod"))
                .put("description", d.optString("description")).put("key_features", d.opt("key_features"))
                .put("seller", d.opt("seller")).put("store_type", d.optInt("store_type"))
                .put("ndd_city", d.opt("ndd_city")).put("category", d.opt("category"))
                .put("reviews", d.optJSONArray("reviews"));
        return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", out));
    }

    static ApiServer.Reply serviceability(ApiServer server, JSONObject body) throws Exception {
        String pin = body.optString("pincode");
        if (!pin.matches("\\d{6}")) return failure(400, "Please enter a valid pincode");
        JSONObject at = pincode(pin);
        if (at == null) return failure(402, "Sorry, we do not deliver to " + pin + " yet.");
        JSONObject p = findProduct(server, body.optString("subscription_id"));
        JSONObject d = p == null ? new JSONObject() : details(p);
        return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", new JSONObject()
                .put("cod_available", at.getBoolean("cod") && d.optBoolean("cod"))
                .put("ndd_available", at.getString("city").equals(d.optString("ndd_city")))));
    }

    /**
     * Prices the items: unit price from the catalogue, shipping per item below the free limit, cash
     * on delivery where both the pincode and the product allow it, and the coupons' discount.
     */
    static ApiServer.Reply orderValue(ApiServer server, JSONObject body) throws Exception {
        JSONObject address = body.getJSONObject("shipping_address");
        JSONObject at = pincode(address.optString("pincode"));
        JSONObject rules = data.getJSONObject("shipping");
        JSONArray items = body.getJSONArray("order_items"), out = new JSONArray(), itemErrors = new JSONArray();
        double subtotal = 0, shipping = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject p = findProduct(server, item.getString("subscription_id"));
            if (p == null) return failure(1110, "Item [" + item.getString("subscription_id") + "] is no longer available.");
            if (at == null) {
                itemErrors.put(new JSONObject().put("subscription_id", p.getLong("offerId")).put("message", "Not deliverable to " + address.optString("pincode")));
                continue;
            }
            int qty = item.getInt("quantity");
            double line = p.getInt("price") * qty;
            double charge = line >= rules.getInt("free_above") ? 0 : rules.getInt("charge");
            subtotal += line;
            shipping += charge;
            out.put(new JSONObject().put("subscription_id", p.getLong("offerId")).put("quantity", qty)
                    .put("offer_price", p.getInt("price")).put("total_price", p.getInt("price"))
                    .put("shipping_charge", charge).put("cod", at.getBoolean("cod") && details(p).optBoolean("cod"))
                    .put("order_type", item.optString("order_type")).put("product_id", p.getString("id"))
                    .put("product_name", p.getString("name")).put("product_image_url", p.getJSONArray("images").optString(0)));
        }
        if (itemErrors.length() > 0) {
            return ApiServer.Reply.json(new JSONObject().put("status", "failure").put("item_errors", itemErrors)
                    .put("error", new JSONObject().put("code", 1111).put("message", "Some items cannot be delivered.")));
        }
        double discount = 0;
        JSONArray codes = body.optJSONArray("promo_codes");
        if (codes != null && codes.length() > 0) {
            String error = couponError(codes.getString(0), subtotal);
            if (error != null) return failure(1112, error);
            discount = Math.round(subtotal * coupon(codes.getString(0)).getInt("percent")) / 100.0;
        }
        JSONObject shipTo = new JSONObject().put("street1", address.optString("street1")).put("street2", address.optString("street2"))
                .put("city", address.optString("city")).put("pincode", address.optString("pincode")).put("state", address.optString("state"))
                .put("contact", address.optJSONObject("contact"));
        JSONObject value = new JSONObject().put("order_items", out).put("shipping_address", shipTo)
                .put("total_discount", new JSONObject().put("amount", discount))
                .put("total_price", new JSONObject().put("amount", subtotal + shipping - discount))
                .put("cart_reference_uuid", "CART-" + Integer.toHexString(out.toString().hashCode()))
                .put("promo_codes", codes == null ? new JSONArray() : codes).put("user_id", body.optString("user_id"));
        return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", value));
    }

    static ApiServer.Reply createOrder(ApiServer server, JSONObject body) throws Exception {
        double total = body.getJSONObject("total_price").getDouble("amount");
        JSONObject rules = data.getJSONObject("shipping");
        if ("cod".equals(body.optString("payment_mode")) && total > rules.getInt("cod_max")) {
            return failure(1113, "Cash on delivery is not available above " + rules.getInt("cod_max") + ". Pay now?");
        }
        String id = "AM" + (nextOrder++);
        JSONObject to = body.getJSONObject("shipping_address");
        JSONObject contact = to.optJSONObject("contact");
        JSONArray items = new JSONArray(), ordered = body.getJSONArray("order_items");
        for (int i = 0; i < ordered.length(); i++) {
            JSONObject item = ordered.getJSONObject(i);
            items.put(new JSONObject().put("product_name", item.optString("product_name")).put("product_image_url", item.optString("product_image_url"))
                    .put("status", "Placed").put("item_price", String.valueOf(item.optInt("offer_price"))).put("offer_id", item.optString("product_id"))
                    .put("shipping_company", "").put("awb_no", "").put("cancellable", true).put("sub_order_id", id + "-" + (i + 1))
                    .put("quantity", item.optInt("quantity")));
        }
        boolean prepaid = "prepaid".equals(body.optString("payment_mode"));
        JSONObject order = new JSONObject().put("order_id", id).put("user_id", body.optString("user_id"))
                .put("created_on", "today").put("payment_mode", body.optString("payment_mode")).put("total", total)
                .put("payment_status", prepaid ? "unpaid" : "cod").put("order_items", items)
                .put("shipping_address", new JSONObject().put("name", contact == null ? "" : contact.optString("name"))
                        .put("address", to.optString("street1")).put("landmark", "").put("city", to.optString("city"))
                        .put("state", to.optString("state")).put("pincode", to.optString("pincode")));
        orders.put(id, order);
        return ApiServer.Reply.json(new JSONObject().put("status", "success").put("data", new JSONObject()
                .put("order_id", id).put("total_amount_payable", String.valueOf(total))
                .put("display_message", prepaid ? "" : "Get cashback on your next order.")));
    }

    static ApiServer.Reply addressReply(String user) throws Exception {
        if (user.isEmpty()) return ApiServer.Reply.json(new JSONObject().put("error", "Please login first"));
        JSONObject reply = new JSONObject();
        JSONArray list = new JSONArray();
        for (JSONObject address : addresses.computeIfAbsent(user, u -> new ArrayList<JSONObject>())) {
            if (address.optBoolean("isdefault")) reply.put("default", address);
            list.put(address);
        }
        return ApiServer.Reply.json(reply.put("address", list));
    }

    static synchronized ApiServer.Reply changeAddress(String action, JSONObject body) throws Exception {
        String user = body.optString("user_id");
        if (user.isEmpty()) return ApiServer.Reply.json(new JSONObject().put("error", "Please login first"));
        List<JSONObject> list = addresses.computeIfAbsent(user, u -> new ArrayList<JSONObject>());
        int id = body.optInt("id");
        if (action.equals("add")) {
            body.put("id", nextAddress++);
            body.remove("user_id");
            list.add(body);
            if (list.size() == 1) body.put("isdefault", true);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject address = list.get(i);
            if (address.getInt("id") != id) continue;
            if (action.equals("delete")) list.remove(i);
            if (action.equals("edit")) {
                body.remove("user_id");
                list.set(i, body);
            }
        }
        boolean makeDefault = action.equals("default") || (!action.equals("delete") && body.optBoolean("isdefault"));
        if (makeDefault) {
            int chosen = body.getInt("id");
            for (JSONObject address : list) address.put("isdefault", address.getInt("id") == chosen);
        }
        return addressReply(user);
    }
}
