/*
 * An immutable record of one order item: every value comes through the constructor into a final
 * field, and getters expose the display strings. Prices, quantity and dates are kept as the
 * strings given, with nothing parsed or checked. The shared OrderData is stored by reference.
 */
package com.TelraLin.model;

/**
 * One item of a placed order, as the orders list shows it.
 */
public class Order {

    private final OrderData orderData;
    private final String createdOn, orderId, imageUrl, productName, status, price, paymentMode, address,
            shippingCompany, awb, offerId, subOrderId, quantity;
    private final boolean cancellable;

    /**
     * Most parameters are Strings, so passing two in the wrong order still compiles; note that
     * cancellable sits between offerId and subOrderId, not at the end of the list.
     */
    public Order(OrderData orderData, String createdOn, String orderId, String imageUrl, String productName,
                 String status, String price, String paymentMode, String address, String shippingCompany,
                 String awb, String offerId, boolean cancellable, String subOrderId, String quantity) {
        this.orderData = orderData;
        this.createdOn = createdOn;
        this.orderId = orderId;
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.status = status;
        this.price = price;
        this.paymentMode = paymentMode;
        this.address = address;
        this.shippingCompany = shippingCompany;
        this.awb = awb;
        this.offerId = offerId;
        this.cancellable = cancellable;
        this.subOrderId = subOrderId;
        this.quantity = quantity;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAddress() {
        return address;
    }

    public String getShippingCompany() {
        return shippingCompany;
    }

    public String getAwb() {
        return awb;
    }

    /** The product page id of the item: its offer id. */
    public String getProductId() {
        return offerId;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    /**
     * Quantity is a string; a caller adding up items must parse it first.
     */
    public String getQuantity() {
        return quantity;
    }
}
