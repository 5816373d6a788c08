/*
 * Builds AppCompat alert dialogs whose window is painted with a Material shape drawable and inset
 * by margins from the alert dialog style. The constructor wraps the caller's context in the
 * Material theme overlay and, when the theme names one, the dialog theme. It then reads the
 * insets, the background colour and, from API 28, the corner radius from that wrapped context into
 * the two fields. create() consumes those fields after super.create() has built the window: it
 * sets the elevation, installs the inset background and attaches the touch listener.
 */
package app.dialog;

import app.resource.ArrayIds;
import app.resource.AttributeIds;
import app.resource.LayoutIds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Builder that paints the dialog window with a MaterialShapeDrawable in the style's dialog
 * background colour, inset by margins from the same style. The setters are overridden only to
 * return this type, so calls can chain.
 */
public class AlertDialogBuilder extends androidx.appcompat.app.AlertDialog.Builder {
    /**
     * Every attribute read passes this attribute together with the fallback style resource, so
     * insets, colour and shape all come from the same style; a style set on the theme attribute
     * takes precedence over the resource.
     */
    private final static int defaultStyleAttr = com.google.android.material.R.attr.alertDialogStyle;
    private final static int defaultStyleRes = ArrayIds.alertDialogStyle;
    /**
     * Theme attribute looked up in the caller's theme; the dialog theme it names both wraps the
     * context and becomes the theme id passed to the superclass.
     */
    private final static int dialogThemeAttr = LayoutIds.alertDialogTheme;

    /**
     * Pixel margins around the dialog, already swapped for right-to-left layouts; create() gives
     * the same Rect to the window background and to the touch listener.
     */
    private final Rect insets;
    /**
     * Starts as a MaterialShapeDrawable; create() sets its elevation only while it still is one.
     */
    private Drawable background;

    public AlertDialogBuilder(Context context) {
        this(context, 0);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        // The static helpers run inside the super call because nothing may come before it;
        // resolveThemeId turns 0 into the caller's dialog theme, or leaves 0 when none resolves.
        super(createThemedContext(context), resolveThemeId(context, themeResId));
        // Attributes below are read from getContext(), not from the context passed in.
        Context wrappedContext = getContext();
        Resources.Theme theme = wrappedContext.getTheme();

        insets = DialogInsets.getDialogInsets(wrappedContext, defaultStyleAttr, defaultStyleRes);

        // MaterialColors.getColor throws when the attribute does not resolve and puts the class
        // name in that message; this colour is only the fallback for a style with no dialog
        // background colour.
        int defaultBackgroundColor = MaterialColors.getColor(wrappedContext, LayoutIds.defaultBackgroundColor, getClass().getCanonicalName());
        TypedArray a = wrappedContext.obtainStyledAttributes(null, AttributeIds.alertDialogAttrs, defaultStyleAttr, defaultStyleRes);
        int dialogBackgroundColor = a.getColor(AttributeIds.alertDialogBackgroundColor, defaultBackgroundColor);
        a.recycle();

        MaterialShapeDrawable materialBackground = new MaterialShapeDrawable(wrappedContext, null, defaultStyleAttr, defaultStyleRes);
        // Prepares the drawable to tint its fill by elevation where the theme uses an elevation
        // overlay; the elevation value itself is set later in create().
        materialBackground.initializeElevationOverlay(wrappedContext);
        materialBackground.setFillColor(ColorStateList.valueOf(dialogBackgroundColor));

        // dialogCornerRadius is a platform attribute only from API 28, so older versions keep the
        // corner size given by the shape style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TypedValue cornerRadius = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, cornerRadius, true);

            float cornerSize = cornerRadius.getDimension(getContext().getResources().getDisplayMetrics());
            // The radius is applied only when it resolved to a dimension that is not negative;
            // e.g. 28dp at density 2 gives 56 px, while an unresolved or non-dimension value
            // leaves the style's corners.
            if (cornerRadius.type == TypedValue.TYPE_DIMENSION && cornerSize >= 0) {
                materialBackground.setCornerSize(cornerSize);
            }
        }

        background = materialBackground;
    }

    private static Context createThemedContext(Context context) {
        // The dialog theme id is read from the original context, before the Material overlay is
        // applied.
        int themeResId = getDefaultThemeId(context);
        Context wrappedContext = MaterialThemeOverlay.wrap(context, null, defaultStyleAttr, defaultStyleRes);
        // 0 means no dialog theme resolved, so only the overlay wraps the context; otherwise the
        // dialog theme is layered on top of the overlay.
        return themeResId == 0 ? wrappedContext : new ContextThemeWrapper(wrappedContext, themeResId);
    }

    private static int getDefaultThemeId(Context context) {
        TypedValue outValue = MaterialAttributes.resolve(context, dialogThemeAttr);
        // The resolved value's data holds the theme resource id; a missing attribute gives 0.
        return outValue == null ? 0 : outValue.data;
    }

    private static int resolveThemeId(Context context, int originalId) {
        // A non-zero theme id from the caller is used as is; only 0 falls back to the default
        // dialog theme.
        return originalId == 0 ? getDefaultThemeId(context) : originalId;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        return (AlertDialogBuilder) super.setMessage(messageId);
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        return (AlertDialogBuilder) super.setMessage(message);
    }

    @Override
    public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        return (AlertDialogBuilder) super.setMultiChoiceItems(items, checkedItems, listener);
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setNegativeButton(textId, listener);
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setNegativeButton(text, listener);
    }

    @Override
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        return (AlertDialogBuilder) super.setOnDismissListener(dismissListener);
    }

    @Override
    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener dialogListener) {
        return (AlertDialogBuilder) super.setOnKeyListener(dialogListener);
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setPositiveButton(textId, listener);
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setPositiveButton(text, listener);
    }

    @Override
    public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setSingleChoiceItems(adapter, checkedItem, listener);
    }

    @Override
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setSingleChoiceItems(items, checkedItem, listener);
    }

    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        return (AlertDialogBuilder) super.setTitle(titleId);
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        return (AlertDialogBuilder) super.setTitle(title);
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        return (AlertDialogBuilder) super.setView(view);
    }

    @Override
    public androidx.appcompat.app.AlertDialog create() {
        androidx.appcompat.app.AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();

        // The elevation is read from the decor view, which exists only after super.create() has built
        // the window. That is why this is done here and not in the constructor.
        if (background instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) background).setElevation(decorView.getElevation());
        }

        // The inset drawable paints the background inside the margins and leaves the margin strip
        // of the window transparent.
        window.setBackgroundDrawable(DialogInsets.createInsetDrawable(background, insets));
        // The listener gets the same insets, so it can tell touches in the transparent margin from
        // touches on the dialog itself.
        decorView.setOnTouchListener(new InsetDialogOnTouchListener(dialog, insets));

        return dialog;
    }

    @Override
    public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.setAdapter(adapter, listener);
    }

    @Override
    public AlertDialogBuilder setCustomTitle(View view) {
        return (AlertDialogBuilder) super.setCustomTitle(view);
    }

    @Override
    public AlertDialogBuilder setIcon(Drawable icon) {
        return (AlertDialogBuilder) super.setIcon(icon);
    }
}
