package com.TelraLin.ui.activity;

/**
 * The outcome of a payment, passed to OrderStatusActivity as an int.
 */
public enum PaasOrderStatus {
    SUCCESS(1), PENDING(2), FAILED(3);

    private final int value;

    PaasOrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The same int as getValue, under the name the status screen uses. */
    public int getCode() {
        return value;
    }
}
