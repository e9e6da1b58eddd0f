/*
 * Offers to place the order at its price without the coupon, which is subtotal plus shipping. The
 * owner creates the dialog with a listener and calls show(), so onCreate inflates the layout and
 * wires both buttons. It then calls setPriceDetails, which fills the texts and stores newTotal. A
 * tap dismisses the dialog and hands the answer to the listener.
 */
package com.TelraLin.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.TelraLin.R;

/**
 * Tells that the applied coupon does not hold for the chosen payment mode, and what the order costs
 * without it (subtotal plus shipping). "Place order" accepts the new total; "Change" goes back.
 */
public class PriceChangeDialog extends Dialog implements View.OnClickListener {

    /**
     * Gets exactly one call per button tap, made after the dialog is dismissed.
     */
    private final PriceChangeDialogListener listener;
    /**
     * Set only by setPriceDetails; stays 0 if that was never called.
     */
    private double newTotal;

    public PriceChangeDialog(Context context, PriceChangeDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_price_change);
        findViewById(R.id.tvPriceChangeAccept).setOnClickListener(this);
        findViewById(R.id.tvPriceChangeContinue).setOnClickListener(this);
    }

    /** Fills the texts; call after show(). */
    public void setPriceDetails(String paymentName, double subtotal, double total, double shipping, double discount) {
        // The discount is only shown, not subtracted: subtotal 500 and shipping 40 give 540, which
        // %s formats as "540.0".
        newTotal = subtotal + shipping;
        ((TextView) findViewById(R.id.tvPriceChangeMessage)).setText(String.format(
                "The applied coupon is valid for %s orders only. Without it, the order costs \u20b9 %s instead of \u20b9 %s (discount \u20b9 %s).",
                paymentName, newTotal, total, discount));
        ((TextView) findViewById(R.id.tvPriceChangeSubtotal)).setText(String.format("\u20b9 %s", subtotal));
        ((TextView) findViewById(R.id.tvPriceChangeShipping)).setText(String.format("\u20b9 %s", shipping));
        ((TextView) findViewById(R.id.tvPriceChangeTotal)).setText(String.format("\u20b9 %s", newTotal));
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the listener may open another dialog or screen; any view other than
        // the accept button counts as "Change".
        dismiss();
        if (v.getId() == R.id.tvPriceChangeAccept) {
            listener.onPriceChangeAccepted(newTotal);
        } else {
            listener.onPriceChangeContinue();
        }
    }
}
