package app.dpad.inject;

import app.privaren.KeyEventRegistry;

/**
 * The emergency-action listener a key source is given. It carries the registry that owns it and
 * the action kind; a receiver that sees an emergency action casts it back to reach the owner.
 */
public final class DpadActionListener implements KeyEventRegistry.EmergencyActionListener {
    public final Object owner;
    public final int kind;

    public DpadActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
