/*
 * GroupMemberSwipeCallback calls this on every left swipe, before it navigates.
 */
package app.swipe;

public interface SwipeLeftListener {
    void onSwipedLeft();
}
