package com.milalia.eptt.android.common.tunable;

import static org.junit.Assert.assertTrue;

import com.milalia.eptt.android.common.tunable.platforms.SonimXP10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * Job 36: the device's maker and model pick its tunables (PlatformTunablesLoader via
 * PlatformTunablesHelper); the Sonim XP10 (model XP9900) has its dedicated emergency key.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTunablesTest {
    @Test
    public void sonimXp10GetsItsTunables() {
        ShadowBuild.setManufacturer("Sonimtech");
        ShadowBuild.setModel("XP9900");
        PlatformTunablesHelper.setTunables(null);
        PlatformTunables tunables = PlatformTunablesHelper.tunables();
        assertTrue(tunables instanceof SonimXP10);
        assertTrue(tunables.hasDedicatedEmergencyButton);
    }
}
