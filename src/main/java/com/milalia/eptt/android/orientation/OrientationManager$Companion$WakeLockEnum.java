package com.milalia.eptt.android.orientation;

import androidx.annotation.Keep;

@Keep
public enum OrientationManager$Companion$WakeLockEnum {
    CALL, MAP, CANCELED
}
