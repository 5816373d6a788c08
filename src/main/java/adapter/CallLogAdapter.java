/*
 * Fills each row of an ArrayAdapter over CallRecord rows. The base class inflates or reuses the
 * row and puts the record's text in the main TextView. getView then overwrites that text with the
 * number. When the layout has a detail view, it also writes a line built from the call count and
 * the formatted date of the last call.
 */
package adapter;

import app.resources.StringIds;
import app.resources.ViewIds;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.CallRecord;

import java.util.List;

/**
 * Rows of the unknown calls list: the number, then how many calls it made and when the last one
 * was. Works on the caller's list itself, so removing an entry there and calling
 * notifyDataSetChanged removes its row.
 */
public class CallLogAdapter extends ArrayAdapter<CallRecord> {

    public CallLogAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<CallRecord> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class inflates resource, or reuses convertView, and fills the
        // textViewResourceId view; the lines below replace that text.
        View row = super.getView(position, convertView, parent);
        CallRecord record = getItem(position);

        TextView numberText = row.findViewById(ViewIds.itemText);
        numberText.setText(record.getNumber());

        TextView detailText = row.findViewById(ViewIds.itemDetail);
        // Layouts without a detail view show only the number.
        if (detailText != null) {
            String when = DateUtils.formatDateTime(getContext(), record.getDate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            detailText.setText(getContext().getString(StringIds.call_count, record.getCount(), when));
        }
        return row;
    }
}
