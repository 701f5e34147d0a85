/*
 * Chooses which PlatformTunables class fits the running device. A lazily created singleton holds a
 * FuzzyHashMap from signature strings to tunables classes, filled by the constructor with the
 * built-in device classes and by register or registerWithVersion with more. detectOsBuildVersion
 * may set a static OS build version from the build fingerprint. createForDevice then builds keys
 * from Build fields and tries them from the most specific to the least specific. The matched class
 * is instantiated by reflection, with the base PlatformTunables as the fallback. Any version
 * setting must be made before createForDevice to affect matching.
 */
package com.milalia.eptt.android.common.tunable;

import android.os.Build;
import android.util.Log;

import com.milalia.eptt.android.common.tunable.platforms.Android12;
import com.milalia.eptt.android.common.tunable.platforms.BluebirdRP350;
import com.milalia.eptt.android.common.tunable.platforms.BoxChipS900A;
import com.milalia.eptt.android.common.tunable.platforms.Cat;
import com.milalia.eptt.android.common.tunable.platforms.CatS22;
import com.milalia.eptt.android.common.tunable.platforms.CatS42;
import com.milalia.eptt.android.common.tunable.platforms.CatS48C;
import com.milalia.eptt.android.common.tunable.platforms.Ecom;
import com.milalia.eptt.android.common.tunable.platforms.FuzzyHashMap;
import com.milalia.eptt.android.common.tunable.platforms.GooglePixel4a;
import com.milalia.eptt.android.common.tunable.platforms.HyteraPNC370;
import com.milalia.eptt.android.common.tunable.platforms.ISafe330;
import com.milalia.eptt.android.common.tunable.platforms.ImpulseWireless;
import com.milalia.eptt.android.common.tunable.platforms.ImpulseWirelessVM3;
import com.milalia.eptt.android.common.tunable.platforms.InricoT320;
import com.milalia.eptt.android.common.tunable.platforms.InricoTm7;
import com.milalia.eptt.android.common.tunable.platforms.KenwoodXP5S;
import com.milalia.eptt.android.common.tunable.platforms.KenwoodXP8;
import com.milalia.eptt.android.common.tunable.platforms.Kyocera;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForcePro2;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForcePro3;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForceXD;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraXVExtreme;
import com.milalia.eptt.android.common.tunable.platforms.Motorola;
import com.milalia.eptt.android.common.tunable.platforms.MotorolaEvolve;
import com.milalia.eptt.android.common.tunable.platforms.MotorolaLex10;
import com.milalia.eptt.android.common.tunable.platforms.MotorolaNexus6;
import com.milalia.eptt.android.common.tunable.platforms.Panasonic;
import com.milalia.eptt.android.common.tunable.platforms.Ruggear;
import com.milalia.eptt.android.common.tunable.platforms.RuggearRG720;
import com.milalia.eptt.android.common.tunable.platforms.Samsung;
import com.milalia.eptt.android.common.tunable.platforms.SamsungAndroid12;
import com.milalia.eptt.android.common.tunable.platforms.SamsungNote5;
import com.milalia.eptt.android.common.tunable.platforms.SamsungTabE;
import com.milalia.eptt.android.common.tunable.platforms.SamsungXCoverFieldPro;
import com.milalia.eptt.android.common.tunable.platforms.SamsungXCoverPro;
import com.milalia.eptt.android.common.tunable.platforms.SiyataSD7;
import com.milalia.eptt.android.common.tunable.platforms.SiyataUR7;
import com.milalia.eptt.android.common.tunable.platforms.SonimRS60;
import com.milalia.eptt.android.common.tunable.platforms.SonimRS80;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP10;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP8;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod4G;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN50A;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN58;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN59;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;
import com.milalia.eptt.android.common.tunable.platforms.Telo580;
import com.milalia.eptt.android.common.tunable.platforms.Telo580P;
import com.milalia.eptt.android.common.tunable.platforms.TeloM5;
import com.milalia.eptt.android.common.tunable.platforms.ThalesLink;
import com.milalia.eptt.android.common.tunable.platforms.Zebra;
import com.milalia.eptt.android.common.tunable.platforms.ZebraNoEncryption;
import com.milalia.eptt.android.common.tunable.platforms.ZebraSpecial;
import com.milalia.eptt.jcommon.Debugger;

public class PlatformTunablesLoader {
    /**
     * Maps signature keys to tunables classes; every add also stores an OS version, and only the
     * first lookup in createForDevice passes one back.
     */
    private final FuzzyHashMap tunablesBySignature = new FuzzyHashMap();
    /**
     * Created on first use by register, registerWithVersion or createForDevice, so the built-in
     * entries are always added before any caller-supplied one.
     */
    private static PlatformTunablesLoader instance;
    /**
     * -1 means unset. detectOsBuildVersion only runs its detection while this is negative, so a
     * non-negative value from setOsBuildVersion prevents auto-detection.
     */
    private static long osBuildVersion = -1;

    /**
     * Each built-in class is registered under every signature its static getSignature returns, all
     * with version -1 from PlatformTunables.getVersion().
     */
    private PlatformTunablesLoader() {
        addSignatures(SonimXP3.getSignature(), SonimXP3.class, PlatformTunables.getVersion());
        addSignatures(SonimXP3P.getSignature(), SonimXP3P.class, PlatformTunables.getVersion());
        addSignatures(SonimXP5S.getSignature(), SonimXP5S.class, PlatformTunables.getVersion());
        addSignatures(SonimXP5P.getSignature(), SonimXP5P.class, PlatformTunables.getVersion());
        addSignatures(SonimXP8.getSignature(), SonimXP8.class, PlatformTunables.getVersion());
        addSignatures(SonimXP10.getSignature(), SonimXP10.class, PlatformTunables.getVersion());
        addSignatures(KenwoodXP8.getSignature(), KenwoodXP8.class, PlatformTunables.getVersion());
        addSignatures(KenwoodXP5S.getSignature(), KenwoodXP5S.class, PlatformTunables.getVersion());
        addSignatures(SonimRS60.getSignature(), SonimRS60.class, PlatformTunables.getVersion());
        addSignatures(SonimRS80.getSignature(), SonimRS80.class, PlatformTunables.getVersion());
        addSignatures(Kyocera.getSignature(), Kyocera.class, PlatformTunables.getVersion());
        addSignatures(KyoceraDuraForcePro2.getSignature(), KyoceraDuraForcePro2.class, PlatformTunables.getVersion());
        addSignatures(KyoceraDuraForcePro3.getSignature(), KyoceraDuraForcePro3.class, PlatformTunables.getVersion());
        addSignatures(KyoceraDuraXVExtreme.getSignature(), KyoceraDuraXVExtreme.class, PlatformTunables.getVersion());
        addSignatures(KyoceraDuraForceXD.getSignature(), KyoceraDuraForceXD.class, PlatformTunables.getVersion());
        addSignatures(Samsung.getSignature(), Samsung.class, PlatformTunables.getVersion());
        addSignatures(SamsungAndroid12.getSignature(), SamsungAndroid12.class, PlatformTunables.getVersion());
        addSignatures(SamsungNote5.getSignature(), SamsungNote5.class, PlatformTunables.getVersion());
        addSignatures(SamsungTabE.getSignature(), SamsungTabE.class, PlatformTunables.getVersion());
        addSignatures(SamsungXCoverFieldPro.getSignature(), SamsungXCoverFieldPro.class, PlatformTunables.getVersion());
        addSignatures(SamsungXCoverPro.getSignature(), SamsungXCoverPro.class, PlatformTunables.getVersion());
        addSignatures(Zebra.getSignature(), Zebra.class, PlatformTunables.getVersion());
        addSignatures(ZebraNoEncryption.getSignature(), ZebraNoEncryption.class, PlatformTunables.getVersion());
        addSignatures(ZebraSpecial.getSignature(), ZebraSpecial.class, PlatformTunables.getVersion());
        addSignatures(Telo390.getSignature(), Telo390.class, PlatformTunables.getVersion());
        addSignatures(Telo580.getSignature(), Telo580.class, PlatformTunables.getVersion());
        addSignatures(Telo580P.getSignature(), Telo580P.class, PlatformTunables.getVersion());
        addSignatures(TeloM5.getSignature(), TeloM5.class, PlatformTunables.getVersion());
        addSignatures(TalkpodN50.getSignature(), TalkpodN50.class, PlatformTunables.getVersion());
        addSignatures(TalkpodN58.getSignature(), TalkpodN58.class, PlatformTunables.getVersion());
        addSignatures(TalkpodN59.getSignature(), TalkpodN59.class, PlatformTunables.getVersion());
        addSignatures(Talkpod4G.getSignature(), Talkpod4G.class, PlatformTunables.getVersion());
        addSignatures(TalkpodN50A.getSignature(), TalkpodN50A.class, PlatformTunables.getVersion());
        addSignatures(InricoT320.getSignature(), InricoT320.class, PlatformTunables.getVersion());
        addSignatures(InricoTm7.getSignature(), InricoTm7.class, PlatformTunables.getVersion());
        addSignatures(BluebirdRP350.getSignature(), BluebirdRP350.class, PlatformTunables.getVersion());
        addSignatures(HyteraPNC370.getSignature(), HyteraPNC370.class, PlatformTunables.getVersion());
        addSignatures(ImpulseWireless.getSignature(), ImpulseWireless.class, PlatformTunables.getVersion());
        addSignatures(BoxChipS900A.getSignature(), BoxChipS900A.class, PlatformTunables.getVersion());
        addSignatures(ImpulseWirelessVM3.getSignature(), ImpulseWirelessVM3.class, PlatformTunables.getVersion());
        addSignatures(Cat.getSignature(), Cat.class, PlatformTunables.getVersion());
        addSignatures(CatS22.getSignature(), CatS22.class, PlatformTunables.getVersion());
        addSignatures(CatS42.getSignature(), CatS42.class, PlatformTunables.getVersion());
        addSignatures(CatS48C.getSignature(), CatS48C.class, PlatformTunables.getVersion());
        addSignatures(ThalesLink.getSignature(), ThalesLink.class, PlatformTunables.getVersion());
        addSignatures(Motorola.getSignature(), Motorola.class, PlatformTunables.getVersion());
        addSignatures(MotorolaNexus6.getSignature(), MotorolaNexus6.class, PlatformTunables.getVersion());
        addSignatures(MotorolaLex10.getSignature(), MotorolaLex10.class, PlatformTunables.getVersion());
        addSignatures(MotorolaEvolve.getSignature(), MotorolaEvolve.class, PlatformTunables.getVersion());
        addSignatures(Panasonic.getSignature(), Panasonic.class, PlatformTunables.getVersion());
        addSignatures(Ruggear.getSignature(), Ruggear.class, PlatformTunables.getVersion());
        addSignatures(RuggearRG720.getSignature(), RuggearRG720.class, PlatformTunables.getVersion());
        addSignatures(SiyataUR7.getSignature(), SiyataUR7.class, PlatformTunables.getVersion());
        addSignatures(SiyataSD7.getSignature(), SiyataSD7.class, PlatformTunables.getVersion());
        addSignatures(GooglePixel4a.getSignature(), GooglePixel4a.class, PlatformTunables.getVersion());
        addSignatures(Ecom.getSignature(), Ecom.class, PlatformTunables.getVersion());
        addSignatures(ISafe330.getSignature(), ISafe330.class, PlatformTunables.getVersion());
        addSignatures(Android12.getSignature(), Android12.class, PlatformTunables.getVersion());
        addSignatures(ISafe330.getSignature(), ISafe330.class, PlatformTunables.getVersion());
    }

    /**
     * Registers with version -1, matching the built-in entries.
     */
    public static void register(String deviceSig, Class tunablesClass) {
        if (instance == null) {
            instance = new PlatformTunablesLoader();
        }
        instance.tunablesBySignature.add(deviceSig, tunablesClass, -1);
    }

    /**
     * Like register, but stores the given OS version, which createForDevice passes only to its
     * first lookup.
     */
    public static void registerWithVersion(String deviceSig, Class tunablesClass, long osVersion) {
        if (instance == null) {
            instance = new PlatformTunablesLoader();
        }
        instance.tunablesBySignature.add(deviceSig, tunablesClass, osVersion);
    }

    /**
     * Takes effect only if called before the helper first creates tunables, since the result is
     * cached there. A negative value lets detection run again.
     */
    public static void setOsBuildVersion(long osVersion) {
        osBuildVersion = osVersion;
    }

    public static void detectOsBuildVersion() {
        // Try to detect OS Build Version only if it is not manually defined in any other way
        if (osBuildVersion < 0) {
            // Detection is tried only when the manufacturer, trimmed and compared without case,
            // equals the literal below. Any exception is swallowed, so a missing or malformed
            // fingerprint leaves the version at -1.
            try {
                // Currently we try to detect OS Build Version only for Sonim devices
                if (Build.MANUFACTURER.trim().equalsIgnoreCase("sonimtech")) {
                    final String fp = Build.FINGERPRINT;
                    Debugger.i("PTF", "Test fingerprint: " + fp);

                    // Worked example: "b/p/d:11/AB-CD-EF-5.30.2/77:user/keys" splits into at most
                    // 5 parts, and part [3] is "AB-CD-EF-5.30.2". Splitting that on "-" gives four
                    // pieces, and piece [3] is "5.30.2". Splitting on "." gives "5", "30" and "2",
                    // so the version becomes 30.
                    final String[] fingerprintParts = fp.split("/", 5);
                    if (fingerprintParts.length > 4) {
                        final String[] fingerprintBuildVersionParts = fingerprintParts[3].split("-");
                        if (fingerprintBuildVersionParts.length > 3) {
                            Debugger.i("PTF", "Got buildBits[3]: " + fingerprintBuildVersionParts[3]);
                            final String[] buildBits = fingerprintBuildVersionParts[3].split("\\.", 3);
                            if (buildBits.length > 1) {
                                // A non-numeric second piece throws NumberFormatException, which
                                // the catch below absorbs, leaving the version unset.
                                osBuildVersion = Integer.parseInt(buildBits[1]);
                                Debugger.w("PTF", "Auto set OS Build Version=" + osBuildVersion);
                            }
                        }
                    }
                }
            } catch (Exception exIgnored) {
            }
        }
    }

    /**
     * Never returns null: a missing match or a failed instantiation falls back to a new base
     * PlatformTunables.
     */
    public static PlatformTunables createForDevice() {
        if (instance == null) {
            instance = new PlatformTunablesLoader();
        }

        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        // Worked example: manufacturer "Acme", model "X1", SDK 30, product "x1_na". The lowercased
        // parts make the first key "acme.x1.30.x1_na". Later keys are "acme.x1.30", "acme.30.x1",
        // a fuzzy "acme.30.x1", then "acme.x1", "acme.30", a fuzzy "acme.x1", "acme" and finally
        // "30".
        String deviceSig = manufacturer + "." + model + "." + Build.VERSION.SDK_INT;
        String building = Build.PRODUCT.toLowerCase();

        // sig 1: <manufacturer>.<model>.<SDK>.<product>
        deviceSig += "." + building;

        String debugMsg = "Try to match " + deviceSig + ", version=" + osBuildVersion;

        // Logs through Android's Log when no Debugger instance exists, so the message is kept
        // either way.
        if (Debugger.getInstance() == null) {
            Log.i("PTF", debugMsg);
        } else {
            Debugger.i("PTF", debugMsg);
        }

        // Only this first, most specific lookup uses osBuildVersion; every later lookup ignores
        // it.
        Class tunables = instance.tunablesBySignature.getWithVersion(deviceSig, osBuildVersion);

        boolean isMatchFuzzy = false;

        // Each later step runs only if all earlier steps found nothing, so the first match wins.
        if (tunables == null) {
            // sig 2: <manufacturer>.<model>.<SDK>
            tunables = instance.tunablesBySignature.get(manufacturer + "." + model + "." + Build.VERSION.SDK_INT);
        }
        if (tunables == null) {
            // sig 2: <manufacturer>.<SDK>.<model>
            tunables = instance.tunablesBySignature.get(manufacturer + "." + Build.VERSION.SDK_INT + "." + model);
        }

        // getFuzzy gets the full key plus the length of its fixed prefix; for "acme.30.x1" that
        // length is 8, the length of "acme.30.".
        if (tunables == null) {
            // fuzzy: <manufacturer>.<SDK>.<model prefix>
            String mf3 = manufacturer + "." + Build.VERSION.SDK_INT + ".";
            final String mf3key = mf3 + model;
            tunables = instance.tunablesBySignature.getFuzzy(mf3key, mf3.length());
            // Only this and the later fuzzy step set the flag. Since each step runs only after
            // every earlier one failed, the flag is true exactly when a fuzzy step produced the
            // match; it only changes the log text.
            isMatchFuzzy = (tunables != null);
        }

        if (tunables == null) {
            // sig 3: <manufacturer>.<model>
            tunables = instance.tunablesBySignature.get(manufacturer + "." + model);
        }
        if (tunables == null) {
            // sig 3: <manufacturer>.<SDK>
            tunables = instance.tunablesBySignature.get(manufacturer + "." + Build.VERSION.SDK_INT);
        }

        if (tunables == null) {
            // fuzzy: <manufacturer>.<model prefix>
            String mf = manufacturer + ".";
            final String mfkey = mf + model;
            // Here the prefix is "manufacturer." only, so for "acme.x1" the length passed is 5.
            tunables = instance.tunablesBySignature.getFuzzy(mfkey, mf.length());
            isMatchFuzzy = (tunables != null);
        }

        if (tunables == null) {
            // sig 5: manufacturer
            tunables = instance.tunablesBySignature.get(manufacturer);
        }
        // The last resort is a key made of the SDK number alone, such as "30".
        if (tunables == null) {
            // sig 5: SDK
            tunables = instance.tunablesBySignature.get(Integer.toString(Build.VERSION.SDK_INT));
        }

        PlatformTunables ret = null;
        if (tunables != null) {
            try {
                String msg = "Try to create PlatformTunables for " + (isMatchFuzzy ? "fuzzy matched " : "") + tunables;
                if (Debugger.getInstance() == null) {
                    Log.e("PTF", msg);
                } else {
                    Debugger.e("PTF", msg);
                }
                // The matched class needs an accessible no-argument constructor. Instantiation and
                // access failures are printed and end in the default below. A class that is not a
                // PlatformTunables subclass throws ClassCastException, which is not caught here.
                ret = (PlatformTunables) tunables.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (ret == null) {
            String msg = "Use default PlatformTunables for " + (tunables == null ? "(null)" : tunables);
            if (Debugger.getInstance() == null) {
                Log.e("PTF", msg);
            } else {
                Debugger.e("PTF", msg);
            }
            ret = new PlatformTunables();
        }
        return ret;
    }

    /**
     * Adds every string in the array under the same class and version.
     */
    private void addSignatures(String[] signatures, Class<?> clazz, long osVersion) {
        for (String sig : signatures) {
            tunablesBySignature.add(sig, clazz, osVersion);
        }
    }
}
