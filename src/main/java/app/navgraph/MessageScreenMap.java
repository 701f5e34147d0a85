/*
 * Builds D-pad focus maps for message screens, choosing one layout when built with kind 1 and
 * another for every other kind. The constructor fills all four maps once. Each getter then returns
 * the map for its direction, so the maps' contents depend only on the kind given at construction.
 */
package app.navgraph;

import com.syscom.eptt.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

import focus.ViewIdMapBase;
import kotlin.Pair;
import kotlin.collections.MapsKt;

// Message screens
public final class MessageScreenMap extends ViewIdMapBase {

    public final int kind;
    public final LinkedHashMap textFocusMap;
    public final LinkedHashMap listFocusMap;
    public final LinkedHashMap attachFocusMap;
    public final LinkedHashMap sendFocusMap;

    /**
     * Any kind other than 1 gets the compose layout. In it, up from edtMessageCompose goes to
     * rvMessages and down goes back. Right moves ivAttach to edtMessageCompose to imvSend, and
     * left returns to edtMessageCompose.
     */
    public MessageScreenMap(int kind) {
        this.kind = kind;
        if (kind != 1) {
            textFocusMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.edtMessageCompose, R.id.rvMessages)});
            listFocusMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.rvMessages, R.id.edtMessageCompose)});

            attachFocusMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.edtMessageCompose, R.id.ivAttach),
                    new Pair<>(R.id.ivAttach, R.id.edtMessageCompose),
                    new Pair<>(R.id.imvSend, R.id.edtMessageCompose)
            });
            sendFocusMap = MapsKt.linkedMapOf(new Pair[]{
                    new Pair<>(R.id.ivAttach, R.id.edtMessageCompose),
                    new Pair<>(R.id.edtMessageCompose, R.id.imvSend),
                    new Pair<>(R.id.imvSend, R.id.edtMessageCompose)
            });
            // The early return keeps the kind-1 assignments below from running for the compose
            // layout.
            return;
        }
        // Kind 1 form layout: up goes msg to phone_num to email_adr to the app bar. Down goes
        // email_adr to phone_num to msg. Left and right are empty.
        textFocusMap = MapsKt.linkedMapOf(new Pair[]{
                new Pair<>(R.id.email_adr, R.id.dpadAppBarLayout),
                new Pair<>(R.id.msg, R.id.phone_num),
                new Pair<>(R.id.phone_num, R.id.email_adr)
        });
        listFocusMap = MapsKt.linkedMapOf(new Pair[]{
                new Pair<>(R.id.email_adr, R.id.phone_num),
                new Pair<>(R.id.phone_num, R.id.msg)
        });
        attachFocusMap = new LinkedHashMap();
        sendFocusMap = new LinkedHashMap();
    }

    /**
     * Both switch branches return the same map, so kind matters only through what the constructor
     * stored.
     */
    @Override
    public final Map getUpFocusMap() {
        switch (kind) {
            case 0:
                return textFocusMap;
            default:
                return textFocusMap;
        }
    }

    @Override
    public final Map getDownFocusMap() {
        switch (kind) {
            case 0:
                return listFocusMap;
            default:
                return listFocusMap;
        }
    }

    @Override
    public final Map getRightFocusMap() {
        switch (kind) {
            case 0:
                return sendFocusMap;
            default:
                return sendFocusMap;
        }
    }

    @Override
    public final Map getLeftFocusMap() {
        switch (kind) {
            case 0:
                return attachFocusMap;
            default:
                return attachFocusMap;
        }
    }

}
