package adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.CallRecord;

import java.util.List;

import net.calbevia.lml.R;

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
        View row = super.getView(position, convertView, parent);
        CallRecord record = getItem(position);

        TextView numberText = row.findViewById(R.id.itemText);
        numberText.setText(record.getNumber());

        TextView detailText = row.findViewById(R.id.itemDetail);
        if (detailText != null) {
            String when = DateUtils.formatDateTime(getContext(), record.getDate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            detailText.setText(getContext().getString(R.string.call_count, record.getCount(), when));
        }
        return row;
    }
}
