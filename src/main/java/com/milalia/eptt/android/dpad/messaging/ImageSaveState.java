package com.milalia.eptt.android.dpad.messaging;

/**
* ImageSaveState enumeration class represents a list of image save states.
* These states are:
* 1. SUCCESS - Represents a successful save operation.
* 2. FAILED - Represents a save operation that has failed.
* 3. DEFAULT - Represents a default state for the save operation.
*/
public enum ImageSaveState {
    /**
     * DEFAULT is declared last, so its ordinal is 2, not 0.
     */
    SUCCESS,
    FAILED, DEFAULT;
}
