/*
 * Toggles the history section of a SearchFragment when its header is tapped. If the history list
 * or the empty-history text is showing, the hide animation plays on it and a runnable sets it GONE
 * 500 ms later. Otherwise the list is shown when history has entries, and the empty text when
 * history is null or empty. It reads and replaces the fragment's package-private fields directly.
 */
package net.calbevia.lml.activity;

import app.resources.DrawableIds;
import app.resources.ViewIds;

import android.os.Handler;
import android.view.View;

class ExpandClickListener implements View.OnClickListener {

    final SearchFragment fragment;
    /**
     * Root view of the fragment, used to find the history views again when the fragment's fields
     * are null.
     */
    final View view;

    ExpandClickListener( SearchFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void onClick(View v) {
        if ( fragment.resultsList.isShown() || fragment.emptyText.isShown()) {
            fragment.expandIcon.setImageResource( DrawableIds.expandArrow);

            if (fragment.resultsList.isShown()) {
                fragment.resultsList.startAnimation(fragment.hideAnimation);

                // The 500 ms delay lets the hide animation run before the view is set GONE.
                new Handler().postDelayed(new HideResultsRunnable(this), 500);
            } else {
                fragment.emptyText.startAnimation(fragment.hideAnimation);

                new Handler().postDelayed(new HideEmptyTextRunnable(this), 500);
            }
        } else {
            if (fragment.history == null || fragment.history.isEmpty()) {
                fragment.expandIcon.setImageResource( DrawableIds.collapseArrow);
                if ( fragment.emptyText == null) {
                    fragment.emptyText = view.findViewById(ViewIds.historyEmpty);
                }

                if ( fragment.emptyText != null) {
                    fragment.emptyText.setVisibility(View.VISIBLE);
                    fragment.emptyText.startAnimation(fragment.showAnimation);
                }
            } else {
                fragment.expandIcon.setImageResource( DrawableIds.collapseArrow);
                if ( fragment.resultsList == null) {
                    fragment.resultsList = view.findViewById(ViewIds.historyList);
                }

                if ( fragment.resultsList != null) {
                    fragment.resultsList.setVerticalScrollBarEnabled(false);
                    fragment.resultsList.setVisibility(View.VISIBLE);
                    fragment.resultsList.startAnimation(fragment.showAnimation);
                }
            }
        }
    }
}
