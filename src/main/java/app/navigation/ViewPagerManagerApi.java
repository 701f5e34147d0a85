package app.navigation;

import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.managers.FragmentTypeEnum;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controls the tabbed pager: tab visibility, selection and fragment swaps.
 */
public interface ViewPagerManagerApi {
    void setListener(TabsView tabsView);

    int getCurrentTab();

    int getCurrentPosition();

    ConcurrentHashMap<Integer,String> getTabTitles();

    boolean isCallScreenShowing();

    boolean isRecentScreenShowing();

    void resetTabs();

    int getTabIndex(int position);

    int getTabPosition(int index);

    void setInCallMode(boolean inCall);

    int getTabCount();

    void setCallTabVisible(boolean visible);

    void setRecentTabVisible(boolean visible);

    void setMapTabVisible(boolean visible);

    void clearBackStack();

    void showCallScreen();

    void setRecentTabSelected(boolean selected);

    void setGroupTabSelected(boolean selected);

    int getFragmentCount();

    void swapFragments(ArrayList<SwapFragment> fragments, boolean setCurrentTab, boolean inCall, int inCallViewState, boolean mapTabCall, boolean backFromMembers);

    void showFragment(int position, FragmentTypeEnum fragmentType, boolean setCurrentTab);

    void attachMapFragment(MapFragment mapFragment);

    boolean isGroupMembersEnabled();

    /** True once init ran, until setActive(false) or resetState clears it. */
    boolean isInitialized();

    /** Attaches the tabs view that receives the pager state and marks the manager initialised. */
    void init(TabsView tabsView);

    /** Sets the flag isInitialized reads; false makes the next tab view initialise it again. */
    void setActive(boolean active);

    /** The pager's fragments by tab key. */
    java.util.Map<Integer, FragmentItem> pages();

    /** The pager's live pages by position; the map page is handed to the orientation strategy. */
    void setFragments(java.util.Map<Integer, androidx.fragment.app.Fragment> fragments);

    /** Tab key of the last seen view (LAST_SEEN_VIEW, which the activity keeps). */
    int activePage();

    void resetPositions();

    /** Detaches the tabs view and clears the initialised flag, so the next view starts anew. */
    void resetState();

    final class Defaults {
        // Set bits in mask replace the matching argument with its default value.
        public static void swapFragments(ViewPagerManagerApi manager, ArrayList fragments, boolean setCurrentTab, boolean inCall, int inCallViewState, boolean mapTabCall, boolean backFromMembers, int mask, Object marker) {
            // Bit 1 is never read, so fragments always pass through. Example: mask 40 (8+32) sets
            // inCallViewState to -1 and backFromMembers to false.
            if ((mask & 2) != 0) {
                setCurrentTab = false;
            }

            if ((mask & 4) != 0) {
                inCall = false;
            }

            if ((mask & 8) != 0) {
                // The default here is -1, not the 0 that callers often pass.
                inCallViewState = -1;
            }

            if ((mask & 16) != 0) {
                mapTabCall = false;
            }

            if ((mask & 32) != 0) {
                backFromMembers = false;
            }

            manager.swapFragments(fragments, setCurrentTab, inCall, inCallViewState, mapTabCall, backFromMembers);
        }

        // Always shows the fragment with setCurrentTab enabled.
        public static void showFragment(ViewPagerManagerApi manager, int index, int position, FragmentTypeEnum fragmentType, boolean setCurrentTab, int mask, Object marker) {
            // Only position and fragmentType are forwarded; index, mask and marker are ignored.
            manager.showFragment(position, fragmentType, true);
        }
    }
}
