/*
 * Three filter values, marked @Keep so code shrinking leaves them in place.
 */
package com.milalia.eptt.android.domain;

import androidx.annotation.Keep;

@Keep
public enum FilterType {
    ALL_CONTACTS,
    RADIO_CONTACTS,
    STANDARD_CONTACTS,
}
