/*
 * Abstract base for call-event listeners whose every callback is a no-op, so subclasses override
 * only the events they handle. The one callback that returns a value, shouldAccept, returns false
 * by default, which declines the call unless a subclass overrides it.
 */
package app.audio3;

import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.GroupList;

/**
 * Listener with empty default callbacks; override only the ones needed.
 */
public abstract class CallListenerAdapter {

  public void onLevelsChanged(int[] values, int length) {
  }

  public void onAutoCallStateChanged(AutoCallState state) {
  }

  /**
   * @return true to accept call
   */
  public boolean shouldAccept(CallInfo member) {
    return false;
  }

  public void onCallHistoryAdded(CallHistEntry entry) {
  }

  public void onMemberSelected(CallInfo member) {
  }

  public void onMemberUpdated(CallInfo member) {
  }

  public void onMemberAdded(CallInfo callInfo) {
  }

  public void onReset() {
  }

  public void onMemberRemoved(CallInfo callInfo) {
  }

  public void onCleared() {
  }

  public void onErrorReported(int module, int evtType, String alias) {
  }

  public void onStatusChanged(int status, int stage, boolean active) {
  }

  public void onGroupEntryChanged(GroupList.Entry entry) {
  }

  public void onModeChanged(int mode) {
  }
}
