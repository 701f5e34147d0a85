/*
 * A constraint-layout helper that stores a progress value and reads two boolean flags from its XML
 * attributes. setProgress stores the value first. When the inherited g is positive, it fills the
 * array l with the result of parent.e for each of the first g entries of f and publishes l as
 * referencedViews. Otherwise it walks the parent's children. j reads the flags when the view is
 * built from attributes.
 */
package ui.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import res.Styleable;

public final class MotionProgressLayout extends androidx.constraintlayout.widget.a_2 implements MotionLayout.c_2 {

	/*
	 * Data members
	 */

	public float progress;

// -- Subassembly --
	public View[] referencedViews;

// -- Configuration --
	public boolean interactionEnabled;
	public boolean autoTransition;

// == Methods == 
// -- Public methods --
	public void setProgress(
		final float progress
	) {
		this.progress = progress;
		if (this.g > 0) {
			// In this branch the parent must be a ConstraintLayout, or the cast throws.
			final ConstraintLayout parent = (ConstraintLayout) this.getParent();
			// l is replaced only when it is null or its length differs from g. referencedViews is
			// the same array, so later calls overwrite its contents in place.
			if (this.l == null || this.l.length != this.g) {
				this.l = new View[this.g];
			}

			// resolve the referenced views from their ids
			for (int i = 0; i < this.g; i++) {
				final int id = f[i];
				this.l[i] = parent.e(id);
			}

			this.referencedViews = this.l;
			for (int i = 0; i < this.g; i++) {
				final View view = this.referencedViews[i];
			}
		} else {
			final ViewGroup parent = (ViewGroup) this.getParent();
			for (int i = 0, l = parent.getChildCount(); i < l; i++) {
				final View child = parent.getChildAt(i);

				if (child instanceof MotionProgressLayout) {
				}
			}
		}
	}

	public float getProgress() {
		return this.progress;
	}

	@Override
	public final void j(final AttributeSet attrs) {
		super.j(attrs);

		if (attrs != null) {
			final TypedArray a = this.getContext().obtainStyledAttributes(
				attrs, Styleable.MotionProgressLayout);
			final int N = a.getIndexCount();
			for (int i = 0; i < N; i++) {
				final int attr = a.getIndex(i);
				// getIndex gives positions in Styleable.MotionProgressLayout: index 1 sets
				// interactionEnabled and index 0 sets autoTransition. Each flag keeps its current
				// value when the attribute has no value.
				if (attr == 1) {
					this.interactionEnabled = a.getBoolean(attr, this.interactionEnabled);
				} else if (attr == 0) {
					this.autoTransition = a.getBoolean(attr, this.autoTransition);
				}
			}
			a.recycle();
		}
	}

	@Override
	public final void a ()
	{

	}

	@Override
	public final void b ()
	{

	}

	protected MotionProgressLayout() {
		super(null);
	}

}
