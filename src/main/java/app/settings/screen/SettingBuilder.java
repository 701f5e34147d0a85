/*
 * Mutable holder that the block passed to CategoryBuilder.addSetting fills in.
 */
package app.settings.screen;

import androidx.preference.Preference;

import com.milalia.eptt.core.common.Configuration;

public final class SettingBuilder {
    public Preference preference;
    public Configuration.Parameter parameter;
    public boolean show;
    public String dependency = "";

    public SettingBuilder() {
        Configuration.Parameter parameter = this.parameter;
        // parameter is still null at this point, so show starts true.
        this.show = parameter == null ? true : parameter.show;
    }
}
