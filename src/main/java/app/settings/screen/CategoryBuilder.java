/*
 * Collects Setting values for one category: addSetting lets a caller fill a fresh SettingBuilder,
 * then folds its parameter into visibility and icon spacing before appending the built Setting to
 * settings.
 */
package app.settings.screen;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class CategoryBuilder {
    public PreferenceGroup preference;
    public final ArrayList settings = new ArrayList();

    public final void addSetting(Function1<? super SettingBuilder, Unit> block) {
        Setting setting;
        ArrayList list = this.settings;
        SettingBuilder settingBuilder = new SettingBuilder();
        block.invoke(settingBuilder);
        Preference preference = settingBuilder.preference;
        // When no preference was set, show and icon spacing are left as the block set them, but a
        // Setting is still appended.
        if (preference != null) {
            // A configuration parameter can only hide a setting, never force it visible
            Boolean visible = settingBuilder.parameter == null ? null : Boolean.valueOf(settingBuilder.show && settingBuilder.parameter.show);
            settingBuilder.show = visible == null ? settingBuilder.show : visible.booleanValue();
            // Icon space is reserved only when no configuration parameter is attached.
            preference.setIconSpaceReserved(settingBuilder.parameter == null);
        }
        setting = new Setting(settingBuilder.preference, settingBuilder.parameter, settingBuilder.show, settingBuilder.dependency);
        list.add(setting);
    }
}
