/*
 * Binds each NameReport to a name_report_item row in a RecyclerView. onBindViewHolder fills the
 * name and number and maps the status id to a label and a background colour. It shows the server's
 * comment only when there is one. Every branch sets both text and background, and the comment is
 * either filled and shown or hidden, because holders are reused for other reports.
 */
package adapters;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import models.NameReport;

import java.util.List;

/**
 * Rows of the names this device reported: name, review status, number and the server's comment.
 * Status ids: 1 accepted, 2 rejected, anything else pending.
 */
public class NameReportAdapter extends RecyclerView.Adapter<NameReportAdapter.ReportHolder> {
    private final List<NameReport> reports;

    public NameReportAdapter(List<NameReport> reports) {
        this.reports = reports;
    }

    @NonNull
    @Override
    public ReportHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.name_report_item, parent, false);
        return new ReportHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportHolder holder, int position) {
        NameReport report = reports.get(position);
        holder.nameText.setText(report.getName());
        holder.numberText.setText(report.getNumber());

        // Example: a report with status 2 gets the rejected label on the failed colour, while
        // status 0 or 7 both fall to pending.
        switch (report.getStatusId()) {
            case 1:
                holder.statusText.setText(StringIds.report_status_accepted);
                holder.statusText.setBackgroundResource(ColorIds.buttonSuccess);
                break;
            case 2:
                holder.statusText.setText(StringIds.report_status_rejected);
                holder.statusText.setBackgroundResource(ColorIds.buttonFailed);
                break;
            default:
                holder.statusText.setText(StringIds.report_status_pending);
                holder.statusText.setBackgroundResource(ColorIds.buttonProgress);
                break;
        }

        // isEmpty is true for both null and "", so either one hides the comment line.
        if (TextUtils.isEmpty(report.getComment())) {
            holder.commentText.setVisibility(View.GONE);
        } else {
            holder.commentText.setText(report.getComment());
            // Set back to visible because this holder may have hidden the line for an earlier
            // report.
            holder.commentText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return reports == null ? 0 : reports.size();
    }

    static class ReportHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView statusText;
        final TextView numberText;
        final TextView commentText;

        ReportHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.reportName);
            statusText = itemView.findViewById(ViewIds.reportStatus);
            numberText = itemView.findViewById(ViewIds.reportNumber);
            commentText = itemView.findViewById(ViewIds.reportComment);
        }
    }
}
