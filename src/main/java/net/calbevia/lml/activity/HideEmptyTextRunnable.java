/*
 * Finishes hiding the empty-history text after ExpandClickListener's hide animation: sets it GONE,
 * finding it in the listener's root view when the fragment field is null.
 */
package net.calbevia.lml.activity;

import app.resources.ViewIds;

import android.view.View;

class HideEmptyTextRunnable implements Runnable {
    final ExpandClickListener listener;

    HideEmptyTextRunnable(ExpandClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if ( listener.fragment.emptyText == null) {
            listener.fragment.emptyText = listener.view.findViewById(ViewIds.historyEmpty);
        }

        if ( listener.fragment.emptyText != null) {
            listener.fragment.emptyText.setVisibility(View.GONE);
        }
    }
}
