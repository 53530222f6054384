/*
 * Shows ten cells labelled 0 to 9, where the position is the number. A tap stores that position as
 * selected, and redraws every cell so only it is green. It then calls the listener with the
 * number.
 */
package com.rallanix.gamatkafff.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallanix.gamatkafff.R;

/**
 * The numbers 0 to 9, one cell each. A tap marks the cell as picked and hands its number to the
 * listener; one number is picked at a time.
 */
public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> {

    public interface OnNumberClickListener {
        void onNumberClick(int number);
    }

    private Context context;
    private OnNumberClickListener listener;
    /**
     * A value of -1 matches no position, so no cell is green until the first tap.
     */
    private int selected = -1;

    public NumberAdapter(Context context, OnNumberClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 10 and has no backing data, so the label and the value passed to
        // the listener are both the position.
        return 10;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_number, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvNumber.setText(String.valueOf(position));
        // Unselected cells get the opaque grey ARGB 0xFFE0E0E0.
        holder.tvNumber.setBackgroundColor(position == selected
                ? context.getResources().getColor(R.color.green) : 0xFFE0E0E0);
        holder.tvNumber.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time instead of capturing position, because
            // holders are reused and the captured value can be stale.
            selected = holder.getAdapterPosition();
            // A full redraw is needed so the cell picked before turns grey again, not only the new
            // one green.
            notifyDataSetChanged();
            listener.onNumberClick(selected);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast assumes item_number's root view is itself the TextView.
            tvNumber = (TextView) itemView;
        }
    }
}
