package com.TelraLin.adapter;

/**
 * Told the cart's new total when its rows change.
 */
public interface CartTotalListener {

    void onTotalChanged(double total);
}
