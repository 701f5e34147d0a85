/*
 * Four fixed auto-call test presets, each bundling call timing, an active mode type, a call switch
 * and email settings that AutoCallViewModel copies into its own ModeData. Every constant gets the
 * same inter-burst delay (3000) and inter-call timeout (10000) from the constructor; only the
 * other values differ per preset.
 */
package com.milalia.eptt.android.util.datastructures;

import com.milalia.eptt.android.service.ESChatCallManager;

public enum ModeType {

    DEFAULT(true, false, 4, 30_000, 5_000, 0,
            false, false, ESChatCallManager.AutoCallTesterEmailCondition.NONE,
            false),
    HISTORY(false, false, 1, 3_000, 2_000, 0,
            false, false, ESChatCallManager.AutoCallTesterEmailCondition.NONE,
            false),
    RECORDING(false, false, 10, 2_000, 25_000, 0,
            false, false, ESChatCallManager.AutoCallTesterEmailCondition.NONE,
            false),
    /**
     * The only preset with isCustom set; AutoCallViewModel overwrites its timing values with the
     * service's tester config when one can be read.
     */
    CUSTOM(false, true, 4, 30_000, 5_000, 1,
            true, true, ESChatCallManager.AutoCallTesterEmailCondition.SPECIFIED_CALL_NUMBER,
            true);

    public final boolean isDefault;

    public final boolean isCustom;

    public final int burstsPerCall;
    public final int interBurstDelay;
    public final int startupDelay;
    public final int recordTimeout;
    public final int interCallTimeout;

    public final int activeModeType;
    public final boolean callSwitch;
    public final boolean emailEnabled;
    public final ESChatCallManager.AutoCallTesterEmailCondition emailCondition;
    public final boolean callNumberEnabled;

    /**
     * The integer arguments come in this order: bursts, startup delay, record timeout, then active
     * mode type. For example, RECORDING gives 10 bursts, a 2000 startup delay and a 25000 record
     * timeout. Inter-burst delay is not a parameter.
     */
    ModeType(
            final boolean isDefault, final boolean isCustom,
            final int burstsPerCall, final int startupDelay, final int recordTimeout, final int activeModeType,
            final boolean callSwitch, final boolean emailEnabled,
            final ESChatCallManager.AutoCallTesterEmailCondition emailCondition,
            final boolean callNumberEnabled) {

        this.isDefault = isDefault;
        this.isCustom = isCustom;

        this.burstsPerCall = burstsPerCall;
        this.interBurstDelay = 3_000;
        this.startupDelay = startupDelay;
        this.recordTimeout = recordTimeout;
        this.interCallTimeout = 10_000;
        this.activeModeType = activeModeType;

        this.callSwitch = callSwitch;
        this.emailEnabled = emailEnabled;
        this.emailCondition = emailCondition;
        this.callNumberEnabled = callNumberEnabled;
    }
}
