/*
 * Records which adapter row a long-press came from, so a context menu handler can read it. When a
 * child asks to show its context menu, findPosition maps that view to its row's adapter position
 * and stores it. The framework then calls getContextMenuInfo while building the menu and gets that
 * stored object. If the view is in no row, or the row has no position, no menu is shown.
 */
package net.calbevia.lml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose context menu info tells which row was long-pressed. Register it with
 * registerForContextMenu and make its rows long-clickable.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    /**
     * Null until the first long-press on a row, then keeps the last position found.
     */
    private AdapterContextInfo contextInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return findPosition(originalView) && super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return findPosition(originalView) && super.showContextMenuForChild(originalView, x, y);
    }

    /**
     * Keeps the position of the row holding originalView (which may sit inside the row); false
     * when it is in no row.
     */
    private boolean findPosition(View originalView) {
        View row = findContainingItemView(originalView);
        int position = row == null ? NO_POSITION : getChildAdapterPosition(row);
        // A row that is not bound to an adapter position reports NO_POSITION, so no menu opens for
        // it.
        if (position == NO_POSITION) {
            return false;
        }
        contextInfo = new AdapterContextInfo(position);
        return true;
    }

    /**
     * The adapter position of the long-pressed row.
     */
    public static class AdapterContextInfo implements ContextMenu.ContextMenuInfo {
        public final int position;

        public AdapterContextInfo(int position) {
            this.position = position;
        }
    }
}
