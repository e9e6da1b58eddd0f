package com.TelraLin.ui.customviews;

/**
 * The answer to a PriceChangeDialog: place the order at the new price, or go back to the summary.
 */
public interface PriceChangeDialogListener {

    void onPriceChangeAccepted(double totalAmount);

    void onPriceChangeContinue();
}
