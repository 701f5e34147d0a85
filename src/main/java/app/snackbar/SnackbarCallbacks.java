/*
 * Calls a package-private method of BaseTransientBottomBar by reflection, so code outside the
 * library can run the bar's shown and hidden steps.
 */
package app.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs the bar's own end-of-animation steps (onViewShown, onViewHidden), which the material
 * library keeps package-private.
 */
final class SnackbarCallbacks {

    private SnackbarCallbacks() {
    }

    static void shown(BaseTransientBottomBar snackbar) {
        call(snackbar, "onViewShown", new Class[0], new Object[0]);
    }

    static void hidden(BaseTransientBottomBar snackbar, int dismissEvent) {
        call(snackbar, "onViewHidden", new Class[]{Integer.TYPE}, new Object[]{dismissEvent});
    }

    private static void call(BaseTransientBottomBar snackbar, String name, Class[] types, Object[] args) {
        try {
            // The method is looked up on BaseTransientBottomBar, which declares it, so the lookup
            // works for an instance of any subclass.
            Method method = BaseTransientBottomBar.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(snackbar, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // A missing method, or an exception thrown by the method itself, surfaces as an
            // IllegalStateException with the method's name as its message.
            throw new IllegalStateException(name, e);
        }
    }
}
