package app.dialog;

import app.resource.ArrayIds;
import app.resource.AttributeIds;
import app.resource.LayoutIds;

import compat.DialogResources;
import overlay.ThemeOverlayUtils;
import theme.ThemeAttrResolver;

import U2.h_2;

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

/**
 * Builder that paints the dialog window with an h_2 shape in the style's dialog background colour,
 * inset by margins from the same style. The setters are overridden only to return this type, so
 * calls can chain.
 */
public class AlertDialogBuilder extends androidx.appcompat.app.AlertDialog.Builder {
    private final static int defaultStyleAttr = DialogResources.alertDialogStyle;
    private final static int defaultStyleRes = ArrayIds.alertDialogStyle;
    private final static int dialogThemeAttr = LayoutIds.alertDialogTheme;

    private final Rect insets;
    private Drawable background;

    public AlertDialogBuilder(Context context) {
        this(context, 0);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        // The context is wrapped with the default dialog theme. An explicit theme id is passed on
        // as given; an id of 0 falls back to that same default.
        super(createThemedContext(context), resolveThemeId(context, themeResId));
        // Attributes below are read from b(), not from the context passed in.
        Context wrappedContext = b();
        Resources.Theme theme = wrappedContext.getTheme();

        insets = DialogInsets.getDialogInsets(wrappedContext, defaultStyleAttr, defaultStyleRes);

        // Fallback for when the style sets no dialog background colour.
        int defaultBackgroundColor = J2.a_2.c(wrappedContext, LayoutIds.defaultBackgroundColor, getClass().getCanonicalName());
        TypedArray a = wrappedContext.obtainStyledAttributes(null, AttributeIds.alertDialogAttrs, defaultStyleAttr, defaultStyleRes);
        int dialogBackgroundColor = a.getColor(AttributeIds.alertDialogBackgroundColor, defaultBackgroundColor);
        // The colour has been copied out, so the TypedArray can be recycled; it must not be used
        // after this.
        a.recycle();

        h_2 materialBackground = new h_2(wrappedContext, null, defaultStyleAttr, defaultStyleRes);
        materialBackground.S(wrappedContext);
        materialBackground.e0(ColorStateList.valueOf(dialogBackgroundColor));

        // dialogCornerRadius exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TypedValue cornerRadius = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, cornerRadius, true);

            float cornerSize = cornerRadius.getDimension(b().getResources().getDisplayMetrics());
            // Only a dimension of zero or more is applied. An unset attribute or a non-dimension
            // value keeps the shape's own corners.
            if (cornerRadius.type == TypedValue.TYPE_DIMENSION && cornerSize >= 0) {
                materialBackground.a0(cornerSize);
            }
        }

        background = materialBackground;
    }

    private static Context createThemedContext(Context context) {
        int themeResId = getDefaultThemeId(context);
        Context wrappedContext = ThemeOverlayUtils.wrap(context, null, defaultStyleAttr, defaultStyleRes);
        // A theme id of 0 means the attribute did not resolve, so only the overlay wrapper is
        // returned.
        return themeResId == 0 ? wrappedContext : new ContextThemeWrapper(wrappedContext, themeResId);
    }

    private static int getDefaultThemeId(Context context) {
        TypedValue outValue = ThemeAttrResolver.resolve(context, dialogThemeAttr);
        // A null value means dialogThemeAttr is not set in the theme, and 0 then stands for no
        // theme.
        return outValue == null ? 0 : outValue.data;
    }

    private static int resolveThemeId(Context context, int originalId) {
        return originalId == 0 ? getDefaultThemeId(context) : originalId;
    }

    @Override
    public AlertDialogBuilder f(int iconId) {
        return (AlertDialogBuilder) super.f(iconId);
    }

    @Override
    public AlertDialogBuilder g(CharSequence title) {
        return (AlertDialogBuilder) super.g(title);
    }

    @Override
    public AlertDialogBuilder h(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        return (AlertDialogBuilder) super.h(items, checkedItems, listener);
    }

    @Override
    public AlertDialogBuilder i(int textId, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.i(textId, listener);
    }

    @Override
    public AlertDialogBuilder j(CharSequence text, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.j(text, listener);
    }

    public AlertDialogBuilder setDismissCallback(DialogInterface.OnDismissListener dismissListener) {
        return (AlertDialogBuilder) super.k(dismissListener);
    }

    @Override
    public AlertDialogBuilder l(DialogInterface.OnKeyListener dialogListener) {
        return (AlertDialogBuilder) super.l(dialogListener);
    }

    @Override
    public AlertDialogBuilder m(int textId, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.m(textId, listener);
    }

    @Override
    public AlertDialogBuilder n(CharSequence text, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.n(text, listener);
    }

    @Override
    public AlertDialogBuilder o(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.o(adapter, checkedItem, listener);
    }

    @Override
    public AlertDialogBuilder p(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.p(items, checkedItem, listener);
    }

    public AlertDialogBuilder setMessageRes(int messageId) {
        return (AlertDialogBuilder) super.q(messageId);
    }

    @Override
    public AlertDialogBuilder r(CharSequence message) {
        return (AlertDialogBuilder) super.r(message);
    }

    @Override
    public AlertDialogBuilder s(View view) {
        return (AlertDialogBuilder) super.s(view);
    }

    @Override
    public androidx.appcompat.app.AlertDialog a() {
        androidx.appcompat.app.AlertDialog dialog = super.a();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();

        // The elevation is read from the decor view, which exists only after super.a() has built
        // the window. That is why this is done here and not in the constructor.
        if (background instanceof h_2) {
            ((h_2) background).d0(decorView.getElevation());
        }

        // The window background becomes the inset drawable, so the painted dialog sits inside the
        // inset margins of the window.
        window.setBackgroundDrawable(DialogInsets.createInsetDrawable(background, insets));
        // The listener gets the same insets as the drawable; both must change together.
        decorView.setOnTouchListener(new InsetTouchListener(dialog, insets));

        return dialog;
    }

    @Override
    public AlertDialogBuilder c(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        return (AlertDialogBuilder) super.c(adapter, listener);
    }

    @Override
    public AlertDialogBuilder d(View view) {
        return (AlertDialogBuilder) super.d(view);
    }

    @Override
    public AlertDialogBuilder e(Drawable icon) {
        return (AlertDialogBuilder) super.e(icon);
    }
}
