/*
 * Binds the five parallel lists to rows of item_withdraw_request. Position i reads index i from
 * every list, and prefixes the amount with ₹. The adapter keeps the lists it is given rather than
 * copies, so any change the owner makes shows up on the next rebind.
 */
package com.rallanix.gamatkafff.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallanix.gamatkafff.R;

import java.util.ArrayList;

/**
 * One row per past withdrawal request. The five lists are filled in step by Withdraw, so index i
 * of each belongs to the same request.
 */
public class AdapterWithdrawRequests extends RecyclerView.Adapter<AdapterWithdrawRequests.ViewHolder> {

    private Context context;
    /**
     * These are held by reference, so Withdraw can fill them after construction and then notify
     * the adapter.
     */
    private ArrayList<String> amount, details, mode, date, status;

    public AdapterWithdrawRequests(Context context, ArrayList<String> amount, ArrayList<String> details,
                                   ArrayList<String> mode, ArrayList<String> date, ArrayList<String> status) {
        this.context = context;
        this.amount = amount;
        this.details = details;
        this.mode = mode;
        this.date = date;
        this.status = status;
    }

    @Override
    public int getItemCount() {
        // The row count comes from amount alone. Every other list must be at least this long, or
        // get in onBindViewHolder throws IndexOutOfBoundsException.
        return amount.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_request, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The amount is kept as text and shown as-is after the ₹ sign. For example, "500" appears
        // as ₹500.
        holder.tvAmount.setText("₹" + amount.get(position));
        holder.tvMode.setText(mode.get(position));
        holder.tvDetails.setText(details.get(position));
        holder.tvDate.setText(date.get(position));
        holder.tvStatus.setText(status.get(position));
    }

    /**
     * The holder looks up the five TextViews once per inflated row, so rebinding a recycled row
     * does no view search.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAmount, tvMode, tvDetails, tvDate, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvMode = itemView.findViewById(R.id.tvMode);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
