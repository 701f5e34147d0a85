/*
 * Watches for content changes delivered on the given Handler, and when one of a fixed set of
 * system volume paths changes, asks the bound service's audio player to store the current volume.
 * Every change that carries a path is first logged together with the multi-mic tunable. An unknown
 * path, an unbound service or any null link in the service chain ends the call without effect.
 */
package app.injection;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.audio3.ServiceBinder;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.jcommon.Debugger;

public final class VolumeSettingsObserver extends ContentObserver {
  public final UiTunables tunables;

  public VolumeSettingsObserver(UiTunables tunables, Handler handler) {
    super(handler);
    this.tunables = tunables;
  }

  @Override
  public final boolean deliverSelfNotifications() {
    return false;
  }

  @Override
  public final void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);
    // A null uri or a null path skips both the log line and the volume handling; the tunables are
    // read again on every logged change.
    if (uri != null && uri.getPath() != null) {
      StringBuilder message = new StringBuilder();
      Debugger.i("ECO", message.append("onChange ").append(uri.getPath()).append(' ').append(this.tunables.getTunables().hasMutliMicSource).toString());
      String uriPath = uri.getPath();
      if (uriPath != null) {
        // Only changes to these volume settings are passed on to the service
        switch (uriPath) {
        case "/system/volume_voice_earpiece":
          break;
        case "/system/volume_voice_bt_sco":
          break;
        case "/system/volume_bluetooth_sco_bt_sco":
          break;
        case "/system/volume_music_usb_headset":
          break;
        case "/system/volume_music_headset":
          break;
        case "/system/volume_bluetooth_sco_bt_sco_hs":
          break;
        case "/system/volume_music_speaker":
          break;
        case "/system/volume_voice_speaker":
          break;
        case "/system/volume_bluetooth_sco_bt_a2dp":
          break;
        default:
          return;
        }

        // Each link from the static connection down to the core manager is checked before use, so
        // a change that arrives while the service is unbound or its core manager is still null is
        // dropped without error.
        if (ESChatServiceConnection.bound) {
          ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
          if (serviceBinder != null) {
            CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;
            if (coreServiceManager != null) {
              coreServiceManager.audioPlayer.storeCurrentVolume2();
            }
          }
        }

      }
    }
  }
}
