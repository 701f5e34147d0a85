package app.config;

import com.milalia.eptt.core.common.Configuration;

/**
 * The screens' copy of the configuration: the latest one the service reported. Setting changes go
 * back to the service through a ConfigurationListener (ConfigurationApplier).
 */
public class AudioPlayerProvider {
    public Configuration config;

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
