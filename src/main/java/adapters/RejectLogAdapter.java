/*
 * Binds each NumberEvent to a reject_log_item row. onCreateViewHolder inflates the row, and the
 * holder finds its two text views once. onBindViewHolder writes the number and the event time
 * formatted with both date and time. A null list shows as empty.
 */
package adapters;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NumberEvent;

import java.util.List;

/**
 * Rows of rejected calls: the number and when the call came.
 */
public class RejectLogAdapter extends RecyclerView.Adapter<RejectLogAdapter.RejectHolder> {
    private final List<NumberEvent> events;

    public RejectLogAdapter(List<NumberEvent> events) {
        this.events = events;
    }

    @NonNull
    @Override
    public RejectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.reject_log_item, parent, false);
        return new RejectHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RejectHolder holder, int position) {
        NumberEvent event = events.get(position);
        holder.numberText.setText(event.getNumber());
        // The timestamp is in milliseconds, as DateUtils.formatDateTime expects; the flags ask for
        // both the date and the time of day.
        holder.dateText.setText(DateUtils.formatDateTime(holder.itemView.getContext(), event.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    /**
     * Looks the views up once per row, so rebinding does not search the view tree again.
     */
    static class RejectHolder extends RecyclerView.ViewHolder {
        final TextView numberText;
        final TextView dateText;

        RejectHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(ViewIds.rejectNumber);
            dateText = itemView.findViewById(ViewIds.rejectDate);
        }
    }
}
