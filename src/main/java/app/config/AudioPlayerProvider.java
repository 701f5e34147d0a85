package app.config;

import com.milalia.eptt.core.common.Configuration;

/**
 * The screens' copy of the configuration: the latest one the service reported. Setting changes go
 * back to the service through a ConfigurationListener (ConfigurationApplier).
 */
public class AudioPlayerProvider {
    public Configuration config;
    /** Where setting changes made on this copy are sent to be applied to the service's configuration. */
    public ConfigurationListener externalListener;

    public interface ConfigurationListener {
        void onConfigurationChanged(Configuration configuration);
    }

    public Configuration getConfiguration() {
        return config;
    }

    public void setConfiguration(Configuration configuration) {
        config = configuration;
    }
}
