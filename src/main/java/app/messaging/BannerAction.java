/*
 * Two action types, each carrying a fixed display text. Shared instances exist, but the
 * constructors stay public and equals is not overridden, so comparisons are by reference.
 */
package app.messaging;

public abstract class BannerAction {

    public final String text;

    public BannerAction(String text) {
        this.text = text;
    }

    public static final class ShowBanner extends BannerAction {

        public static final ShowBanner instance = new ShowBanner();

        public ShowBanner() {
            super("Show  Banner");
        }
    }

    public static final class HideBanner extends BannerAction {

        public static final HideBanner instance = new HideBanner();

        public HideBanner() {
            super("Hide  Banner");
        }
    }
}
