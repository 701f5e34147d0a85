/*
 * A closed set of screen states. Each one is a nested final class that passes a fixed name and two
 * flags to the private constructor, which only those nested classes can reach. Every state offers
 * a shared INSTANCE created when its class loads, but its constructor is public too. A state made
 * with new is a separate object, so an identity check against INSTANCE will not match it. Nine
 * states set tabState, two set nestedSetting, and none set both.
 */
package com.milalia.eptt.android.viewState;

import androidx.annotation.Keep;

@Keep
public abstract class ViewState {

    /**
     * Returns the label passed in by the subclass, which for every state here is spelled the same
     * as that subclass's simple name.
     */
    public final String getName() {
        return name;
    }

    /**
     * True for TabViewState and eight more: the contact, channel, group, group member, message,
     * map, recents and call detail states.
     */
    public final boolean getTabState() {
        return tabState;
    }

    /**
     * True only for PTTButtonViewState and AutoCallTesterViewState.
     */
    public final boolean getNestedSetting() {
        return nestedSetting;
    }

    /**
     * All three fields are final and set once, so a state never changes after construction.
     */
    private final String name;
    private final boolean tabState;
    private final boolean nestedSetting;

    /**
     * Private, so only the nested subclasses below can call it and nothing else can extend
     * ViewState.
     */
    private ViewState(final String name, final boolean tabState, final boolean nestedSetting) {
        this.name = name;
        this.tabState = tabState;
        this.nestedSetting = nestedSetting;
    }

    public static final class SplashViewState extends ViewState {
        /**
         * Built eagerly when SplashViewState initializes; callers can share this one object
         * instead of creating their own.
         */
        public static final SplashViewState INSTANCE = new SplashViewState();

        public SplashViewState() {
            super("SplashViewState", false, false);
        }
    }

    /**
     * OauthViewState and ActivationViewState set neither flag, the same as the splash state.
     */
    public static final class OauthViewState extends ViewState {
        public static final OauthViewState INSTANCE = new OauthViewState();

        public OauthViewState() {
            super("OauthViewState", false, false);
        }
    }

    public static final class ActivationViewState extends ViewState {
        public static final ActivationViewState INSTANCE = new ActivationViewState();

        public ActivationViewState() {
            super("ActivationViewState", false, false);
        }
    }

    public static final class TabViewState extends ViewState {
        public static final TabViewState INSTANCE = new TabViewState();

        public TabViewState() {
            // tabState true and nestedSetting false, the same pair as every list, member, message,
            // map, recents and call detail state.
            super("TabViewState", true, false);
        }
    }

    public static final class ContactListViewState extends ViewState {
        public static final ContactListViewState INSTANCE = new ContactListViewState();

        public ContactListViewState() {
            super("ContactListViewState", true, false);
        }
    }

    public static final class ChannelListViewState extends ViewState {
        public static final ChannelListViewState INSTANCE = new ChannelListViewState();

        public ChannelListViewState() {
            super("ChannelListViewState", true, false);
        }
    }

    public static final class GroupListViewState extends ViewState {
        public static final GroupListViewState INSTANCE = new GroupListViewState();

        public GroupListViewState() {
            super("GroupListViewState", true, false);
        }
    }

    /**
     * Both flags are false here, unlike the group list and group member states next to it;
     * AddContactToGroupViewState has the same pair.
     */
    public static final class CreateGroupViewState extends ViewState {
        public static final CreateGroupViewState INSTANCE = new CreateGroupViewState();

        public CreateGroupViewState() {
            super("CreateGroupViewState", false, false);
        }
    }

    public static final class AddContactToGroupViewState extends ViewState {
        public static final AddContactToGroupViewState INSTANCE = new AddContactToGroupViewState();
        public AddContactToGroupViewState() {
            super("AddContactToGroupViewState", false, false);
        }
    }

    public static final class GroupMembersViewState extends ViewState {
        public static final GroupMembersViewState INSTANCE = new GroupMembersViewState();

        public GroupMembersViewState() {
            super("GroupMembersViewState", true, false);
        }
    }

    public static final class MessageViewState extends ViewState {
        public static final MessageViewState INSTANCE = new MessageViewState();

        public MessageViewState() {
            super("MessageViewState", true, false);
        }
    }

    /**
     * The compose, image viewer and playback states carry no flags, even though the message and
     * recents states around them set tabState.
     */
    public static final class ComposeViewState extends ViewState {
        public static final ComposeViewState INSTANCE = new ComposeViewState();

        public ComposeViewState() {
            super("ComposeViewState", false, false);
        }
    }

    public static final class ViewImageViewState extends ViewState {
        public static final ViewImageViewState INSTANCE = new ViewImageViewState();

        public ViewImageViewState() {
            super("ViewImageViewState", false, false);
        }
    }

    public static final class MapViewState extends ViewState {
        public static final MapViewState INSTANCE = new MapViewState();

        public MapViewState() {
            super("MapViewState", true, false);
        }
    }

    public static final class RecentsListViewState extends ViewState {
        public static final RecentsListViewState INSTANCE = new RecentsListViewState();

        public RecentsListViewState() {
            super("RecentsListViewState", true, false);
        }
    }

    public static final class PlaybackViewState extends ViewState {
        public static final PlaybackViewState INSTANCE = new PlaybackViewState();

        public PlaybackViewState() {
            super("PlaybackViewState", false, false);
        }
    }

    public static final class CallDetailViewState extends ViewState {
        public static final CallDetailViewState INSTANCE = new CallDetailViewState();

        public CallDetailViewState() {
            super("CallDetailViewState", true, false);
        }
    }

    /**
     * Both widget states carry neither flag.
     */
    public static final class AudioPathWidgetViewState extends ViewState {
        public static final AudioPathWidgetViewState INSTANCE = new AudioPathWidgetViewState();

        public AudioPathWidgetViewState() {
            super("AudioPathWidgetViewState", false, false);
        }
    }

    public static final class CallWidgetViewState extends ViewState {
        public static final CallWidgetViewState INSTANCE = new CallWidgetViewState();

        public CallWidgetViewState() {
            super("CallWidgetViewState", false, false);
        }
    }

    /**
     * The about, legal, email support and settings states all set neither flag; the settings state
     * itself is not marked nested.
     */
    public static final class AboutViewState extends ViewState {
        public static final AboutViewState INSTANCE = new AboutViewState();

        public AboutViewState() {
            super("AboutViewState", false, false);
        }
    }

    public static final class LegalViewState extends ViewState {
        public static final LegalViewState INSTANCE = new LegalViewState();

        public LegalViewState() {
            super("LegalViewState", false, false);
        }
    }

    public static final class EmailSupportViewState extends ViewState {
        public static final EmailSupportViewState INSTANCE = new EmailSupportViewState();

        public EmailSupportViewState() {
            super("EmailSupportViewState", false, false);
        }
    }

    public static final class SettingsViewState extends ViewState {
        public static final SettingsViewState INSTANCE = new SettingsViewState();

        public SettingsViewState() {
            super("SettingsViewState", false, false);
        }
    }

    public static final class PTTButtonViewState extends ViewState {
        public static final PTTButtonViewState INSTANCE = new PTTButtonViewState();

        public PTTButtonViewState() {
            // The first of the two nested-setting states; AutoCallTesterViewState uses the same
            // false, true pair.
            super("PTTButtonViewState", false, true);
        }
    }

    public static final class AutoCallTesterViewState extends ViewState {
        public static final AutoCallTesterViewState INSTANCE = new AutoCallTesterViewState();

        public AutoCallTesterViewState() {
            super("AutoCallTesterViewState", false, true);
        }
    }

    /**
     * Sets neither flag, like the splash, Oauth and activation states; getName returns
     * UnknownViewState.
     */
    public static final class UnknownViewState extends ViewState {
        public static final UnknownViewState INSTANCE = new UnknownViewState();

        public UnknownViewState() {
            super("UnknownViewState", false, false);
        }
    }
}
