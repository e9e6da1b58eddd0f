/*
 * Lists the user's addresses in a RecyclerView, one row per AddressData. Each bind fills the row
 * and wires its delete, set-default and select buttons to send(). send() wraps that row's address
 * in a local broadcast for the list screen to act on, so the adapter itself never changes the
 * list. setAddresses swaps in a new list and redraws every row.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.AddressData;

import java.util.ArrayList;

/**
 * The user's addresses. Its buttons send local broadcasts that the list screen handles:
 * com.TelraLin.action.DELETE_ADDRESS, SET_DEFAULT_ADDRESS and, when choosing an address,
 * SELECT_ADDRESS, each with "address_id" and "address_object".
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    private final Context context;
    /**
     * Replaced by setAddresses and only read here; any change to the addresses goes through the
     * broadcasts.
     */
    private ArrayList<AddressData> addresses;
    /**
     * When true, every row shows its select button.
     */
    private final boolean forSelection;

    public AddressAdapter(Context context, ArrayList<AddressData> addresses, boolean forSelection) {
        this.context = context;
        this.addresses = addresses;
        this.forSelection = forSelection;
    }

    public void setAddresses(ArrayList<AddressData> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        // Final so that each click listener sends the address bound at this position.
        final AddressData address = addresses.get(position);
        holder.name.setText(address.getName());
        // Builds "street, city, state pincode" with the mobile number on a second line. For
        // example, street "12 Main Rd", city "Pune", state "MH" and pincode "411001" give "12 Main
        // Rd, Pune, MH 411001".
        holder.address.setText(String.format("%s, %s, %s %s\n%s", address.getStreet(), address.getCity(),
                address.getState(), address.getPincode(), address.getMobileNumber()));
        // The default address shows its label and hides the set-default button; every other
        // address shows the button and hides the label.
        holder.defaultLabel.setVisibility(address.isDefaultAddress() ? View.VISIBLE : View.GONE);
        holder.setDefault.setVisibility(address.isDefaultAddress() ? View.GONE : View.VISIBLE);
        holder.select.setVisibility(forSelection ? View.VISIBLE : View.GONE);
        // Listeners are set again on each bind so that a recycled row sends the address it now
        // shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("com.TelraLin.action.DELETE_ADDRESS", address);
            }
        });
        holder.setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("com.TelraLin.action.SET_DEFAULT_ADDRESS", address);
            }
        });
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("com.TelraLin.action.SELECT_ADDRESS", address);
            }
        });
    }

    private void send(String action, AddressData address) {
        // Both the id and the whole address are sent, so the receiver does not need to look the
        // address up.
        Intent intent = new Intent(action);
        intent.putExtra("address_id", address.getAddressId());
        intent.putExtra("address_object", address);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView name, address, defaultLabel, setDefault, delete, select;

        AddressHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tvAddressName);
            address = (TextView) view.findViewById(R.id.tvAddressText);
            defaultLabel = (TextView) view.findViewById(R.id.tvAddressDefault);
            setDefault = (TextView) view.findViewById(R.id.tvSetDefault);
            delete = (TextView) view.findViewById(R.id.tvDeleteAddress);
            select = (TextView) view.findViewById(R.id.tvSelectAddress);
        }
    }
}
