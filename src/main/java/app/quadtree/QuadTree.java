/*
 * A point quadtree over a rectangle, by default the unit square, that keeps items only in leaf
 * nodes. insert and remove go down the tree by comparing the given coordinates with each node's
 * centre. A leaf holding more than OVERFLOW items splits into four quadrants and reinserts its
 * items at their own getPoint positions, unless it is at MAXDEPTH, where it keeps growing. query
 * visits only nodes that overlap the search bounds and collects the items whose points fall
 * inside. remove must be given coordinates that match the item's getPoint position, or it reaches
 * a different leaf and returns false.
 */
package app.quadtree;

import app.geometry.Bounds;
import app.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class QuadTree<T extends QuadTree.Item> {
    /**
     * The number of items a leaf may hold; the 51st item makes it split.
     */
    public static final int OVERFLOW = 50;
    /**
     * Nodes at this depth never split, so 51 items at the same point stop splitting at depth 40
     * instead of recursing without end.
     */
    public static final int MAXDEPTH = 40;

    public final Bounds bounds;
    /**
     * Null for a leaf. Once created it holds four children in the order low-x low-y, high-x low-y,
     * low-x high-y, high-x high-y, and insert, remove and query all rely on that order.
     */
    public ArrayList<QuadTree> children;
    /**
     * Created on the first insert and set to null when the node splits; adding an item already in
     * the same leaf has no effect.
     */
    public LinkedHashSet<T> items;
    public final int depth;

    public QuadTree() {
        // x runs from 0 to 1 and y from 0 to 1 at depth 0.
        this(0, 1, 0, 1, 0);
    }

    public QuadTree(double left, double right, double top, double bottom, int depth) {
        this.children = null;
        this.bounds = new Bounds(left, right, top, bottom);
        this.depth = depth;
    }

    public void insert(double x, double y, T item) {
        if (children != null) {
            // Points on a centre line go to the higher quadrant; in the unit square, (0.5, 0.2)
            // goes to child 1. Coordinates are not checked against the bounds, so an outside point
            // lands in the quadrant on its side.
            if (y < bounds.centerY) {
                if (x < bounds.centerX) {
                    children.get(0).insert(x, y, item);
                } else {
                    children.get(1).insert(x, y, item);
                }
            } else {
                if (x < bounds.centerX) {
                    children.get(2).insert(x, y, item);
                } else {
                    children.get(3).insert(x, y, item);
                }
            }
        } else {
            if (items == null) {
                items = new LinkedHashSet<>();
            }
            items.add(item);
            // For example, the 51st item in a leaf at depth 0 creates four depth-1 children and
            // moves all 51 items into them.
            if (items.size() > OVERFLOW && depth < MAXDEPTH) {
                children = new ArrayList<>(4);
                children.add(new QuadTree(bounds.left, bounds.centerX, bounds.top, bounds.centerY, depth + 1));
                children.add(new QuadTree(bounds.centerX, bounds.right, bounds.top, bounds.centerY, depth + 1));
                children.add(new QuadTree(bounds.left, bounds.centerX, bounds.centerY, bounds.bottom, depth + 1));
                children.add(new QuadTree(bounds.centerX, bounds.right, bounds.centerY, bounds.bottom, depth + 1));
                // The item set is detached first so that each recursive insert sees the new
                // children. Reinsertion uses getPoint(), so the x and y passed to insert
                // should match that position.
                Set<T> items = this.items;
                this.items = null;
                for (T tmpItem : items) {
                    insert(tmpItem.getPoint().positionX, tmpItem.getPoint().positionY, tmpItem);
                }
            }
        }
    }

    public boolean remove(double x, double y, T item) {
        // Routing matches insert exactly, so an item is looked for only in the leaf its
        // coordinates lead to.
        if (children != null) {
            if (y < bounds.centerY) {
                if (x < bounds.centerX) {
                    return children.get(0).remove(x, y, item);
                }
                return children.get(1).remove(x, y, item);
            } else {
                if (x < bounds.centerX) {
                    return children.get(2).remove(x, y, item);
                }
                return children.get(3).remove(x, y, item);
            }
        } else {
            if (items == null) {
                return false;
            } else {
                // Returns whether the leaf held the item; empty leaves and their children are
                // kept, so the tree does not shrink after removals.
                return items.remove(item);
            }
        }
    }

    public void query(Bounds searchBounds, Collection<T> result) {
        // Skip nodes that do not overlap the search area
        if (!(searchBounds.left < bounds.right && bounds.left < searchBounds.right
                && searchBounds.top < bounds.bottom && bounds.top < searchBounds.bottom)) {
            // The strict comparisons mean a node that only touches the search area along an edge
            // is skipped.
            return;
        }
        if (children != null) {
            for (QuadTree tmpQuad : children) {
                tmpQuad.query(searchBounds, result);
            }
        } else if (items != null) {
            // A node lying wholly within the search area contributes all of its items
            if (this.bounds.left >= searchBounds.left && this.bounds.right <= searchBounds.right
                    && this.bounds.top >= searchBounds.top && this.bounds.bottom <= searchBounds.bottom) {
                result.addAll(items);
                return;
            }
            for (T item : items) {
                Point point = item.getPoint();
                // A leaf that only partly overlaps tests each item's own point, not the
                // coordinates it was inserted with.
                if (searchBounds.contains(point.positionX, point.positionY)) {
                    result.add(item);
                }
            }
        }
    }

    public interface Item {
        Point getPoint();
    }
}
