/*
 * Applies a materialThemeOverlay, read from a view's attributes or default style, to its context
 * while keeping the view's own theme attribute on top of the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.sonimtech.csmlib.R;

import app.context.ThemedContextWrapper;

public final class ThemeOverlayHelper {

	public static final int[] themeAttributes = new int[]{
			android.R.attr.theme,
			R.attr.theme,
	};
	public static final int[] overlayAttributes = new int[]{
			com.syscom.eptt.android.R.attr.materialThemeOverlay
	};

	// Wraps the context in the theme overlay from the attributes, then re-applies the view's own theme on top.
	public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyle, int resId) {
		TypedArray array = context.obtainStyledAttributes(attrs, overlayAttributes, defStyle, resId);
		// A value of 0 means no overlay is set, and the original context is returned unchanged.
		int overlay = array.getResourceId(0, 0);
		array.recycle();
		if (overlay != 0) {
			// A context already wrapped with this same overlay is returned as is, so nested views
			// do not stack the overlay twice.
			boolean sameOverlay = context instanceof ThemedContextWrapper && ((ThemedContextWrapper)context).themeResId == overlay;
			if (!sameOverlay) {
				ThemedContextWrapper themedContext = new ThemedContextWrapper(context, overlay);
				// Read from the original context without the default style. android:theme wins,
				// and the library theme attribute is used only when android:theme is absent.
				array = context.obtainStyledAttributes(attrs, themeAttributes);
				int theme = array.getResourceId(0, 0);
				int fallback = array.getResourceId(1, 0);
				array.recycle();
				if (theme == 0) {
					theme = fallback;
				}
				if (theme != 0) {
					// Force is true so the view's theme overrides values the overlay set.
					themedContext.getTheme().applyStyle(theme, true);
				}
				return themedContext;
			}
		}
		return context;
	}
}
