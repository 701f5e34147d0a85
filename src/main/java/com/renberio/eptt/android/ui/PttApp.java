/*
 * Subclass that adds nothing, making the base application class available under this package.
 */
package com.renberio.eptt.android.ui;

public class PttApp extends com.milalia.eptt.android.PttApp {
}
