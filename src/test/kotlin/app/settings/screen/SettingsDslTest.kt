/*
 * Drives ScreenBuilder's builders: addGroup, category and setting blocks build nested items,
 * categories and settings. The tests check each setting's resulting show flag and check that
 * clicking a group's preference passes that same group to onGroupClick.
 */
package app.settings.screen

import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.milalia.eptt.android.settings.dsl.ScreenBuilder
import com.milalia.eptt.android.settings.dsl.category
import com.milalia.eptt.android.settings.dsl.setting
import com.milalia.eptt.core.common.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings builders: a parameter that is not shown hides its setting; a group row opens its group. */
@RunWith(RobolectricTestRunner::class)
class SettingsDslTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun hiddenParameterHidesItsSettingButCannotShowIt() {
        val screen = ScreenBuilder()
        screen.addGroup {
            category {
                setting {
                    // With this parameter and show left unset, the built setting's show still
                    // comes out false.
                    parameter = Configuration.BooleanParameter(0, false, true)
                    preference = SwitchPreference(context)
                }
                setting {
                    // An explicit false stays false even though this parameter differs from the
                    // first only in its second argument, which is true here.
                    show = false
                    parameter = Configuration.BooleanParameter(0, true, true)
                    preference = SwitchPreference(context)
                }
                // With no parameter, show keeps its default, true.
                setting { preference = SwitchPreference(context) }
            }
        }
        val settings = screen.items[0].categories[0].settings
        assertEquals(listOf(false, false, true), settings.map { it.show })
    }

    @Test
    fun clickOnGroupRowReachesOnGroupClick() {
        val screen = ScreenBuilder()
        var clicked: SettingsGroup? = null
        // The lambda stores the group it is given, so the assertion can check its identity.
        screen.onGroupClick = { clicked = it }
        screen.addGroup { preference = Preference(context) }
        screen.items[0].preference.performClick()
        // assertSame checks that the callback received the exact group object, not just an equal
        // one.
        assertSame(screen.items[0], clicked)
    }
}
