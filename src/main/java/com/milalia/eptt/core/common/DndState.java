package com.milalia.eptt.core.common;

/**
 * Do-not-disturb (blocked) setting asked for one list entry: a contact or a group, and whether
 * calls from it are to be blocked.
 */
public final class DndState {
    public List.Entry entry;
    public boolean state;

    public DndState() {
    }

    public DndState(List.Entry entry, boolean state) {
        this.entry = entry;
        this.state = state;
    }
}
