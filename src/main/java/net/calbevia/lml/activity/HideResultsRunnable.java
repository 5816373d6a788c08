/*
 * Finishes hiding the history list after ExpandClickListener's hide animation: sets it GONE with
 * its vertical scroll bar off, finding it in the listener's root view when the fragment field is
 * null.
 */
package net.calbevia.lml.activity;

import app.resources.ViewIds;

import android.view.View;

class HideResultsRunnable implements Runnable {
    final ExpandClickListener listener;

    HideResultsRunnable(ExpandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if ( listener.fragment.resultsList == null) {
            listener.fragment.resultsList = listener.view.findViewById(ViewIds.historyList);
        }

        if ( listener.fragment.resultsList != null) {
            listener.fragment.resultsList.setVerticalScrollBarEnabled(false);
            listener.fragment.resultsList.setVisibility(View.GONE);
        }
    }
}
