package ui.transform.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

/**
 * A {@code AnimatorListenerAdapter} implementation, which listens for a {@link
 * Animator.AnimatorListener#onAnimationEnd} and clears the behavior's {@code b} reference.
 */
public final class ExpandableBehaviorListener extends AnimatorListenerAdapter {
  public final ExpandableTransformationBehavior behavior;

  public ExpandableBehaviorListener(ExpandableTransformationBehavior behavior) {
    this.behavior = behavior;
  }

  /**
   * Android calls onAnimationEnd after a cancel too, so the behavior's b field is set to null
   * whether the animation finished or was cancelled.
   */
  @Override
  public final void onAnimationEnd(Animator animation) {
    behavior.b = null;
  }
}
