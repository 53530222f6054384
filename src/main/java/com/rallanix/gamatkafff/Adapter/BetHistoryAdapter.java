/*
 * Shows a list of bet history rows in a RecyclerView followed by one footer row with summary
 * totals. The totals are computed whenever the list is set, in the constructor or in updateList,
 * and are kept in fields that are read only when the footer is bound. The footer sits at position
 * list.size(), one past the last item, so getItemCount, getItemViewType, onCreateViewHolder and
 * onBindViewHolder all depend on that single extra slot.
 */
package com.rallanix.gamatkafff.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallanix.gamatkafff.Activity.ChickenRoadActivity;
import com.rallanix.gamatkafff.R;

import java.util.List;

public class BetHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;

    private Context context;
    private List<ChickenRoadActivity.BetHistoryItem> list;
    /**
     * Cached sums filled by calculateTotals; they go stale if the list is changed in place without
     * a call to updateList.
     */
    private int totalBetAmount = 0;
    private int totalWinAmount = 0;
    private int totalLossAmount = 0;

    public BetHistoryAdapter(Context context, List<ChickenRoadActivity.BetHistoryItem> list) {
        this.context = context;
        this.list = list;
        calculateTotals();
    }

    /**
     * Swaps the list reference, recomputes the totals and redraws every row, so the footer shows
     * the new sums.
     */
    public void updateList(List<ChickenRoadActivity.BetHistoryItem> newList) {
        this.list = newList;
        calculateTotals();
        notifyDataSetChanged();
    }

    /**
     * Status 1 adds nine times the stake to wins, status 2 adds the stake to losses, and any other
     * status counts only toward the total bet; for example, bets of 10 won, 20 lost and 5 pending
     * give bet 35, win 90 and loss 20. A null list throws here.
     */
    private void calculateTotals() {
        totalBetAmount = 0;
        totalWinAmount = 0;
        totalLossAmount = 0;

        for (ChickenRoadActivity.BetHistoryItem item : list) {
            totalBetAmount += item.amount;
            if (item.status == 1) {
                totalWinAmount += item.amount * 9;
            } else if (item.status == 2) {
                totalLossAmount += item.amount;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the list size is the slot after the last item, so an empty list still
        // shows the footer at position 0.
        if (position == list.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size() + 1; // +1 for footer
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bet_history_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bet_history, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's class rather than the position, so list.get is never called for
        // the footer position, which would be out of range.
        if (holder instanceof ViewHolder) {
            ChickenRoadActivity.BetHistoryItem item = list.get(position);
            ViewHolder vh = (ViewHolder) holder;

            vh.tvNumber.setText("Number: " + item.number);
            vh.tvAmount.setText("₹" + item.amount);

            // Status text and color
            String statusText;
            int statusColor;

            // Status 0 and any unrecognised value fall through to the Pending text and colour.
            switch (item.status) {
                case 1: // Won
                    statusText = "Won";
                    statusColor = context.getResources().getColor(R.color.green);
                    break;
                case 2: // Lost
                    statusText = "Lost";
                    statusColor = context.getResources().getColor(R.color.md_red_700);
                    break;
                case 0: // Pending
                default:
                    statusText = "Pending";
                    statusColor = context.getResources().getColor(R.color.md_deep_orange_500);
                    break;
            }

            vh.tvStatus.setText(statusText);
            vh.tvStatus.setTextColor(statusColor);

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder fh = (FooterViewHolder) holder;
            fh.tvTotalBet.setText("Total Bet: ₹" + totalBetAmount);
            fh.tvTotalWin.setText("Total Win: ₹" + totalWinAmount);
            fh.tvTotalLoss.setText("Total Loss: ₹" + totalLossAmount);
        }
    }

    /**
     * Holds the three text views of one bet row, looked up once when the row is inflated and
     * reused when the row is rebound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber, tvAmount, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }

    /**
     * Holds the three total views of the footer row, filled from the adapter's cached sums.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tvTotalBet, tvTotalWin, tvTotalLoss;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tvTotalBet = itemView.findViewById(R.id.tvTotalBet);
            tvTotalWin = itemView.findViewById(R.id.tvTotalWin);
            tvTotalLoss = itemView.findViewById(R.id.tvTotalLoss);
        }
    }
}
