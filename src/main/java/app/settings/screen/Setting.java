/*
 * Value describing one settings entry: an optional Preference, an optional configuration
 * Parameter, the resolved show flag and a dependency key. CategoryBuilder creates it after merging
 * the parameter into show, and equals, hashCode and toString cover all four fields.
 */
package app.settings.screen;

import androidx.preference.Preference;

import app.util.CommonUtils;

import com.milalia.eptt.core.common.Configuration;

public final class Setting {
    public final Preference preference;
    public final Configuration.Parameter parameter;
    public final boolean show;
    public final String dependency;

    public Setting(Preference preference, Configuration.Parameter parameter, boolean show, String dependency) {
        // dependency must be non-null; SettingBuilder defaults it to the empty string, and
        // hashCode calls dependency.hashCode() without a null check.
        CommonUtils.checkNotNullParam(dependency, "dependency");
        this.preference = preference;
        this.parameter = parameter;
        this.show = show;
        this.dependency = dependency;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Setting(preference=");
        builder.append(this.preference);
        builder.append(", param=");
        builder.append(this.parameter);
        builder.append(", show=");
        builder.append(this.show);
        builder.append(", dependency=");
        builder.append(this.dependency);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Setting)) {
            return false;
        }
        Setting setting = (Setting) obj;
        if (!CommonUtils.equalsNullable(this.preference, setting.preference)) {
            return false;
        }
        if (!CommonUtils.equalsNullable(this.parameter, setting.parameter)) {
            return false;
        }
        if (this.show != setting.show) {
            return false;
        }
        return CommonUtils.equalsNullable(this.dependency, setting.dependency);
    }

    @Override
    public final int hashCode() {
        Preference preference = this.preference;
        int hashCode = (preference == null ? 0 : preference.hashCode()) * 31;
        Configuration.Parameter parameter = this.parameter;
        int result = (hashCode + (parameter != null ? parameter.hashCode() : 0)) * 31;
        boolean show = this.show;
        // Folds preference, parameter, show and dependency in that order with multiplier 31, and
        // show counts as 1 or 0; e.g. null preference and parameter, show true and dependency hash
        // h give ((0*31+0)*31+1)*31+h = 31+h.
        return this.dependency.hashCode() + ((result + (show ? 1 : 0)) * 31);
    }
}
