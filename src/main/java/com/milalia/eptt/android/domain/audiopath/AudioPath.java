/*
 * Holds its own copy of an AudioDevice's fields, together with three rank values and a max rank.
 * Static tables keyed by device type integers give icon drawables for types 1, 2, 3, 4, 7, 8 and
 * 22. The two name tables also cover type 18. getOutputNameResId looks up the output type with an
 * "other" fallback. compareTo orders paths by two selector functions in turn. displayName joins
 * the device name, output type and input type with dots.
 */
package com.milalia.eptt.android.domain.audiopath;

import com.milalia.eptt.android.common.AudioDevice;
import com.syscom.eptt.android.R;


import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

/**
 * Represents an {@link AudioDevice} along with display resources and ranks; comparable for sorting.
 */
final public class AudioPath implements Comparable {

    public static final Companion companion = new Companion();

    /**
     * Covers only seven types. A lookup for any other outputType, 18 included, returns null, so
     * callers of these icon maps must handle a missing entry.
     */
    public final static HashMap<Integer, Integer> iconResByType;

    public final static HashMap<Integer, Integer> unavailableIconResByType;

    public final static HashMap<Integer, Integer> inUseIconResByType;

    /**
     * The only table read inside this class, by getOutputNameResId. It adds type 18 to the seven
     * icon types.
     */
    public final static HashMap<Integer, Integer> outputNameResByType;

    public final static HashMap<Integer, Integer> selectedIconResByType;

    /**
     * Plain English labels rather than resource ids. They are not read anywhere in this class.
     */
    public final static HashMap<Integer, String> namesByType;


    /**
     * Each AudioPath owns a fresh AudioDevice, and the constructor copies field values into it.
     * Later changes to the device passed in therefore do not show up here.
     */
    public final AudioDevice audioDevice = new AudioDevice();
    /**
     * Field initializers run before the constructor body. This first value comes from the
     * still-empty device and is replaced in the constructor.
     */
    public String displayName = buildDisplayName(audioDevice);

    public int primaryRank = -1;
    public int secondaryRank = -1;
    public int tertiaryRank = -1;
    /**
     * Unless the constructor overrides them, ranks default to -1 and maxRank to Integer.MAX_VALUE.
     */
    public int maxRank = Integer.MAX_VALUE;

    static {
        // Types 3, 4 and 22 share the headset icon and types 7 and 8 share the bluetooth icon. The
        // same grouping repeats in the unavailable, in-use and selected tables.
        iconResByType = MapsKt.hashMapOf(new Pair<>( 2, R.drawable.ic_audiowidget_speaker_phone)
                , new Pair<>( 1, R.drawable.ic_audiowidget_ear_piece)
                , new Pair<>( 3, R.drawable.ic_audiowidget_headset)
                , new Pair<>( 4, R.drawable.ic_audiowidget_headset)
                , new Pair<>(22, R.drawable.ic_audiowidget_headset)
                , new Pair<>( 7, R.drawable.ic_audiowidget_bluetooth)
                , new Pair<>( 8, R.drawable.ic_audiowidget_bluetooth)
        );

        unavailableIconResByType = MapsKt.hashMapOf(
                new Pair<>( 2, R.drawable.ic_audiowidget_speaker_phone_unavailable)
                , new Pair<>( 1, R.drawable.ic_audiowidget_ear_piece_unavailable)
                , new Pair<>( 3, R.drawable.ic_audiowidget_headset_unavailable)
                , new Pair<>( 4, R.drawable.ic_audiowidget_headset_unavailable)
                , new Pair<>(22, R.drawable.ic_audiowidget_headset_unavailable)
                , new Pair<>( 7, R.drawable.ic_audiowidget_bluetooth_unavailable)
                , new Pair<>( 8, R.drawable.ic_audiowidget_bluetooth_unavailable)
        );

        inUseIconResByType = MapsKt.hashMapOf(
                new Pair<>( 2, R.drawable.ic_audiowidget_speaker_phone_in_use)
                , new Pair<>( 1, R.drawable.ic_audiowidget_ear_piece_in_use)
                , new Pair<>( 3, R.drawable.ic_audiowidget_headset_in_use)
                , new Pair<>( 4, R.drawable.ic_audiowidget_headset_in_use)
                , new Pair<>(22, R.drawable.ic_audiowidget_headset_in_use)
                , new Pair<>( 7, R.drawable.ic_audiowidget_bluetooth_in_use)
                , new Pair<>( 8, R.drawable.ic_audiowidget_bluetooth_in_use)
        );

        outputNameResByType = MapsKt.hashMapOf(new Pair<>( 2, R.string.speaker)
                , new Pair<>( 1, R.string.earpiece)
                , new Pair<>( 3, R.string.headset)
                , new Pair<>( 4, R.string.headset)
                , new Pair<>(22, R.string.headset)
                , new Pair<>( 7, R.string.bluetooth_sco)
                , new Pair<>( 8, R.string.bluetooth_a2dp)
                , new Pair<>(18, R.string.telephony));

        selectedIconResByType = MapsKt.hashMapOf(new Pair<>( 2, R.drawable.ic_audiowidget_show_path_selected_speaker_phone)
                , new Pair<>( 1, R.drawable.ic_audiowidget_show_path_selected_ear_piece)
                , new Pair<>( 3, R.drawable.ic_audiowidget_show_path_selected_headset)
                , new Pair<>( 4, R.drawable.ic_audiowidget_show_path_selected_headset)
                , new Pair<>(22, R.drawable.ic_audiowidget_show_path_selected_headset)
                , new Pair<>( 7, R.drawable.ic_audiowidget_show_path_selected_bluetooth_device)
                , new Pair<>( 8, R.drawable.ic_audiowidget_show_path_selected_bluetooth_device)
        );

        namesByType = MapsKt.hashMapOf(new Pair<>( 2, "Speaker")
                , new Pair<>( 1, "Earpiece")
                , new Pair<>( 3, "Wired Headset")
                , new Pair<>( 4, "Wired Headphones")
                , new Pair<>(22, "USB Headset")
                , new Pair<>( 7, "BT SCO")
                , new Pair<>( 8, "BT A2DP")
                , new Pair<>(18, "Telephony"));
    }

    public AudioPath(AudioDevice audioDevice, int primaryRank, int secondaryRank, int tertiaryRank, int maxRank) {
        // Built from the passed device, which has the same name and types that are copied into
        // this.audioDevice next.
        this.displayName = this.buildDisplayName(audioDevice);
        this.audioDevice.name = audioDevice.name;
        this.audioDevice.hasInput = audioDevice.hasInput;
        this.audioDevice.inputType = audioDevice.inputType;
        this.audioDevice.hasOutput = audioDevice.hasOutput;
        this.audioDevice.outputType = audioDevice.outputType;
        this.audioDevice.hasOutput = audioDevice.hasOutput;
        this.audioDevice.hasInput = audioDevice.hasInput;
        this.audioDevice.available = audioDevice.available;
        this.audioDevice.inUse = audioDevice.inUse;
        this.audioDevice.isRemoveable = audioDevice.isRemoveable;
        this.primaryRank = primaryRank;
        this.secondaryRank = secondaryRank;
        this.tertiaryRank = tertiaryRank;
        this.maxRank = maxRank;
    }

    public final int getOutputNameResId() {
        HashMap<Integer, Integer> outputNames = outputNameResByType;
        Integer outputType = this.audioDevice.outputType;
        Object nameRes;
        // For example, outputType 18 gives R.string.telephony, while outputType 5, which has no
        // entry, falls back to R.string.other.
        if ((nameRes = outputNames.get(outputType)) == null) {
            nameRes = R.string.other;
        }

        // The map values are Integers, so the Number cast always succeeds.
        return ((Number) nameRes).intValue();
    }

    @Override
    public final int compareTo(Object o) {
        // Passing anything other than an AudioPath throws ClassCastException here.
        AudioPath other = (AudioPath) o;
        int retVal = 0;
        Function1[] selectors = new Function1[]{
                AudioPathCompareToFirst.INSTANCE,
                AudioPathCompareToSecond.INSTANCE};
        int i = 0;

        // The first selector whose values differ decides the order.
        for (int count = selectors.length; i < count; ++i) {
            Function1 selector = selectors[i];
            Comparable value = (Comparable) selector.invoke(this);
            Comparable otherValue = (Comparable) selector.invoke(other);
            // Kotlin compareValues sorts null before any non-null value, so a selector that
            // returns null cannot throw here.
            int cmpRet = ComparisonsKt.compareValues(value, otherValue);
            if (cmpRet != 0) {
                return cmpRet;
            }
        }

        // Reached only when both selectors tie, giving 0, so the two paths are treated as equal in
        // order.
        return retVal;
    }

    public final String buildDisplayName(AudioDevice device) {
        // For example, name "X" with outputType 2 and inputType 0 gives "X.2.0".
        return device.name + "." + device.outputType + "." + device.inputType;
    }

    /**
     * True only for a device that can be removed and is currently unavailable. A fixed device that
     * is unavailable gives false.
     */
    public final boolean isRemovedUnavailable() {
        AudioDevice device = this.audioDevice;
        return device.isRemoveable && !device.available;
    }

    public static final class Companion {}

}
