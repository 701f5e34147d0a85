/*
 * Defines D-pad focus moves for the call screen as view-ID maps, each entry read as from-ID to
 * target-ID. The up and down maps chain the six inputs in opposite directions. The down map
 * extends past the inputs to the switch and then the start/stop button. The left and right maps
 * are empty.
 */
package app.navgraph;

import com.syscom.eptt.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

import focus.ViewIdMapBase;
import kotlin.Pair;
import kotlin.collections.MapsKt;

// Call screen
public final class CallScreenMap extends ViewIdMapBase {

    /**
     * Returned as the up map: from input 6 back through 5, 4, 3, 2 and 1, then to the custom
     * auto-call radio.
     */
    public final LinkedHashMap inputMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.input_6_email_after_call_num, R.id.input5_start_delay), new Pair<>(R.id.input5_start_delay, R.id.input4_floor_granted_duration), new Pair<>(R.id.input4_floor_granted_duration, R.id.input3_delay_between_calls), new Pair<>(R.id.input3_delay_between_calls, R.id.input2_floor_idle_duration), new Pair<>(R.id.input2_floor_idle_duration, R.id.input1_voice_bursts_per_call), new Pair<>(R.id.input1_voice_bursts_per_call, R.id.auto_call_radio_custom)});
    /**
     * Returned as the down map: from input 1 through 6, then to switcharoo, then to the start/stop
     * button.
     */
    public final LinkedHashMap switchMap = MapsKt.linkedMapOf(new Pair[]{new Pair<>(R.id.input1_voice_bursts_per_call, R.id.input2_floor_idle_duration), new Pair<>(R.id.input2_floor_idle_duration, R.id.input3_delay_between_calls), new Pair<>(R.id.input3_delay_between_calls, R.id.input4_floor_granted_duration), new Pair<>(R.id.input4_floor_granted_duration, R.id.input5_start_delay), new Pair<>(R.id.input5_start_delay, R.id.input_6_email_after_call_num), new Pair<>(R.id.input_6_email_after_call_num, R.id.switcharoo), new Pair<>(R.id.switcharoo, R.id.act_start_stop_button)});
    /**
     * Returned for left, and otherMap for right; both start empty, so those directions have no
     * entries.
     */
    public final LinkedHashMap extraMap = new LinkedHashMap();
    public final LinkedHashMap otherMap = new LinkedHashMap();

    @Override
    public final Map<Integer, Integer> getUpFocusMap() {
        return inputMap;
    }

    @Override
    public final Map<Integer, Integer> getDownFocusMap() {
        return switchMap;
    }

    @Override
    public final Map<Integer, Integer> getRightFocusMap() {
        return otherMap;
    }

    @Override
    public final Map<Integer, Integer> getLeftFocusMap() {
        return extraMap;
    }

}
