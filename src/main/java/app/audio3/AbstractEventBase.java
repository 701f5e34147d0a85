/*
 * Gives this package's timer tasks one common type, which ScheduledExecutorWrapper posts, cancels
 * and checks.
 */
package app.audio3;

import app.core.TimerTypes;

public abstract class AbstractEventBase extends TimerTypes.TimerTask2 {}
