/*
 * Reads the four dialog margins from a dialog style into a Rect of left, top, right and bottom
 * pixels, and wraps a drawable in an InsetDrawable using such a Rect.
 */
package app.dialog;

import app.resource.AttributeIds;
import app.resource.DimenIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.google.android.material.internal.ThemeEnforcement;

public abstract class DialogInsets {
    public static Rect getDialogInsets(Context context, final int defStyleAttr, final int defStyleRes) {
        final TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, null, AttributeIds.alertDialogAttrs, defStyleAttr, defStyleRes);
        // Each inset falls back to its own dimension resource when the style leaves it unset;
        // every value is a whole number of pixels.
        final int insetStart = attributes.getDimensionPixelSize(AttributeIds.alertDialogInsetStart, context.getResources().getDimensionPixelSize(DimenIds.alertDialogInsetStartDefault));
        final int insetTop = attributes.getDimensionPixelSize(AttributeIds.alertDialogInsetTop, context.getResources().getDimensionPixelSize(DimenIds.alertDialogInsetTopDefault));
        final int insetEnd = attributes.getDimensionPixelSize(AttributeIds.alertDialogInsetEnd, context.getResources().getDimensionPixelSize(DimenIds.alertDialogInsetEndDefault));
        final int insetBottom = attributes.getDimensionPixelSize(AttributeIds.alertDialogInsetBottom, context.getResources().getDimensionPixelSize(DimenIds.alertDialogInsetBottomDefault));
        attributes.recycle();
        // Start and end insets swap sides in right-to-left layouts
        int left;
        // Example: start 24 and end 16 in a right-to-left configuration give left 16 and right 24,
        // while left-to-right gives left 24 and right 16; top and bottom are never swapped.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            left = insetEnd;
        } else {
            left = insetStart;
        }
        int right;
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            right = insetStart;
        } else {
            right = insetEnd;
        }
        return new Rect(left, insetTop, right, insetBottom);
    }

    public static InsetDrawable createInsetDrawable(Drawable drawable, Rect insets) {
        // The Rect's four fields map one to one onto the inset drawable's margins.
        return new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom);
    }
}
