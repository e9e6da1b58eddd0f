package com.TelraLin.adapter;

/**
 * Told when an item was taken out of the order, so the order is priced again.
 */
public interface PriceChangeListener {

    void onPriceChangeContinue();
}
