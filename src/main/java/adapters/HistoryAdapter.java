/*
 * Shows past lookups in a RecyclerView. onCreateViewHolder inflates a history_item row, and
 * onBindViewHolder hands the entry at that position to the holder. The holder writes the name, the
 * number and a detail line of report count and last update time. It also keeps the bound number
 * and name, so a context menu opened on the row can read them without going back to the list.
 */
package adapters;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.HistoryEntry;

import java.util.List;

/**
 * Rows of past lookups. Works on the caller's list itself: the caller changes the list, then
 * tells the adapter (notifyItemInserted / notifyItemRemoved). Rows are long-clickable (history_item)
 * so a ContextMenuRecyclerView registered for a context menu opens it on them.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private final List<HistoryEntry> entries;

    public HistoryAdapter(List<HistoryEntry> entries) {
        this.entries = entries;
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.history_item, parent, false);
        return new HistoryHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return entries == null ? 0 : entries.size();
    }

    /**
     * One row; the context menu handlers read its number and name.
     */
    public static class HistoryHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView numberText;
        private final TextView detailText;
        /**
         * Set by bind and replaced whenever the holder is recycled for another entry, so number
         * and name always belong to the row on screen.
         */
        private String number;
        private String name;

        HistoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.historyName);
            numberText = itemView.findViewById(ViewIds.historyNumber);
            detailText = itemView.findViewById(ViewIds.historyDetail);
        }

        void bind(HistoryEntry entry) {
            number = entry.getNumber();
            name = entry.getName();
            nameText.setText(name);
            numberText.setText(number);
            String when = DateUtils.formatDateTime(itemView.getContext(), entry.getLastUpdate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            detailText.setText(itemView.getContext().getString(StringIds.history_detail, entry.getReports(), when));
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }
    }
}
