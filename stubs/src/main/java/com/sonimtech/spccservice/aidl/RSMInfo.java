package com.sonimtech.spccservice.aidl;

/** Stand-in for the Sonim SPCC service's remote speaker mic description, a device service. */
public final class RSMInfo {
}
