package com.milalia.eptt.android.managers

/** Optional features whose support changes the tabs: messaging (event code 0) and map (code 1). */
enum class Feature {
    MESSAGING,
    MAP
}
