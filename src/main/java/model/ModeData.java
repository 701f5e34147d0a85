package model;

import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.util.datastructures.ModeType;
import com.milalia.eptt.core.common.GroupList;

/**
 * The editable settings of one auto call tester mode, first taken from its ModeType. The auto call
 * screen binds them, edits them while enabled (custom mode) and hands them to the core's tester.
 */
public final class ModeData {
    public ModeType mode;
    public boolean enabled;
    public int burstsPerCall;
    public int interBurstDelay;
    public int startupDelay;
    public int recordTimeout;
    public int interCallTimeout;
    /** The call number after which the tester sends its email. */
    public int callNumber;
    public boolean callSwitch;
    public boolean emailEnabled;
    public ESChatCallManager.AutoCallTesterEmailCondition emailCondition;
    public boolean callNumberEnabled;
    /** The target group of the test; null until one is chosen. */
    public GroupList.Entry group;

    public ModeData(ModeType mode, boolean enabled, int burstsPerCall, int interBurstDelay, int startupDelay,
                    int recordTimeout, int interCallTimeout, int callNumber, boolean callSwitch,
                    boolean emailEnabled, ESChatCallManager.AutoCallTesterEmailCondition emailCondition,
                    boolean callNumberEnabled) {
        this.mode = mode;
        this.enabled = enabled;
        this.burstsPerCall = burstsPerCall;
        this.interBurstDelay = interBurstDelay;
        this.startupDelay = startupDelay;
        this.recordTimeout = recordTimeout;
        this.interCallTimeout = interCallTimeout;
        this.callNumber = callNumber;
        this.callSwitch = callSwitch;
        this.emailEnabled = emailEnabled;
        this.emailCondition = emailCondition;
        this.callNumberEnabled = callNumberEnabled;
    }
}
