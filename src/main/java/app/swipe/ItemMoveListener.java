/*
 * ItemMoveCallback calls this only with two valid adapter positions; returning true accepts the
 * move.
 */
package app.swipe;

public interface ItemMoveListener {
    boolean onItemMove(int oldPosition, int newPosition);

}
