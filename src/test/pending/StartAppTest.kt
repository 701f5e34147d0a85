package com.milalia.eptt.android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.milalia.eptt.android.fragment.ActivationFragment
import com.milalia.eptt.android.fragment.SplashFragment
import com.milalia.eptt.android.service.ESChatService
import com.syscom.eptt.android.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the program as a launcher does: the Application from the manifest, then the launcher
 * activity; the host's part (starting and binding the service the app asks for) is done here.
 * The splash comes first, then the activation screen of a device that is not activated.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun launchShowsSplashThenActivation() {
        val app = ApplicationProvider.getApplicationContext<PttApp>()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("provisionUrl", "http://localhost:1/provision").commit()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, launch.setClassName(app, info.name)).setup()
        val activity = controller.get() as FragmentActivity
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is SplashFragment)

        // The host's part: run the service the app started and hand its binder to the binding.
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(ESChatService::class.java, started).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ESChatService::class.java), service.onBind(started))
        ESChatServiceConnection.bindToService(activity)
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is ActivationFragment)
        controller.pause().stop().destroy()
    }
}
