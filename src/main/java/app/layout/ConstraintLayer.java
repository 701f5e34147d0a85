/*
 * Reads two flags from layout attributes and applies them when the helper is attached inside a
 * ConstraintLayout. For each view the container's e resolves from the first g entries of the
 * inherited f, it copies this helper's visibility and adds its positive elevation to the view's
 * translation Z. The flags must be set in j, before attachment, to take effect. The visibility and
 * elevation setters also call the inherited f after updating.
 */
package app.layout;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.a_2;
import app.dynamite.ContactNameFormatter;

/**
 * A helper that, once attached to a ConstraintLayout, can pass its own
 * visibility and elevation on to the views it references.
 */
public abstract class ConstraintLayer extends a_2 {
    public boolean applyVisibility = false;
    public boolean applyElevation = false;

    @Override
    public final void j(AttributeSet attrs) {
        super.j(attrs);
        // Only attributes actually present in the XML are scanned, so declaring index 6 or 22 at
        // all turns its feature on, whatever its value.
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, ContactNameFormatter.styleableAttrs);
            int indexCount = array.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = array.getIndex(i);
                // The presence of either attribute turns the matching feature on
                if (attr == 6) {
                    applyVisibility = true;
                } else if (attr == 22) {
                    applyElevation = true;
                }
            }
            array.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (applyVisibility || applyElevation) {
            ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout container = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // Entries for which the container's e returns no view are skipped.
                for (int i = 0; i < g; i++) {
                    View view = container.e(f[i]);
                    if (view != null) {
                        if (applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Elevation is added on top of the view's existing translation Z, for
                        // example a view at 2 with this helper at 4 ends at 6; zero or negative
                        // elevation leaves it unchanged.
                        if (applyElevation && elevation > 0) {
                            view.setTranslationZ(view.getTranslationZ() +
                                    elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        f();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        f();
    }

    @Override
    public final void h(ConstraintLayout container) {
        g(container);
    }

    protected ConstraintLayer() {
        super(null);
    }
}
