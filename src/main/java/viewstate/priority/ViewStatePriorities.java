/*
 * Holds four fixed lookup tables from view state singletons to integers. statePriorities and
 * stateRanks cover the same seven states. stateLevels and stateOrders each list five and reuse the
 * statePriorities number for every state they share, e.g. MapViewState is 3 in all four tables.
 * Each map iterates in the order its pairs are listed. A state absent from a table yields null
 * from get, which throws if unboxed to int.
 */
package viewstate.priority;

import com.milalia.eptt.android.viewState.ViewState;

import java.util.Map;

import kotlin.Pair;

/**
 * Collection of {@link ViewState} priorities defined for convenience.
 */
public final class ViewStatePriorities {

    /**
     * A stateless handle; the maps are static and need no instance.
     */
    public static final ViewStatePriorities INSTANCE = new ViewStatePriorities();

    /**
     * Priorities
     */
    public static final Map<ViewState, Integer> statePriorities = kotlin.collections.MapsKt.mapOf(
            new Pair<>(ViewState.ContactListViewState.INSTANCE, 0),
            new Pair<>(ViewState.ChannelListViewState.INSTANCE, 6),
            new Pair<>(ViewState.GroupListViewState.INSTANCE, 7),
            new Pair<>(ViewState.MessageViewState.INSTANCE, 2),
            new Pair<>(ViewState.MapViewState.INSTANCE, 3),
            new Pair<>(ViewState.RecentsListViewState.INSTANCE, 4),
            new Pair<>(ViewState.GroupMembersViewState.INSTANCE, 8)
    );

    /**
     * Unlike statePriorities, ranks are not distinct: ChannelList, GroupList and GroupMembers all
     * map to 1, so ordering by rank leaves those three tied.
     */
    public static final Map<ViewState, Integer> stateRanks = kotlin.collections.MapsKt.mapOf(
            new Pair<>(ViewState.ContactListViewState.INSTANCE, 0),
            new Pair<>(ViewState.ChannelListViewState.INSTANCE, 1),
            new Pair<>(ViewState.GroupListViewState.INSTANCE, 1),
            new Pair<>(ViewState.MessageViewState.INSTANCE, 2),
            new Pair<>(ViewState.MapViewState.INSTANCE, 3),
            new Pair<>(ViewState.RecentsListViewState.INSTANCE, 4),
            new Pair<>(ViewState.GroupMembersViewState.INSTANCE, 1)
    );


    /**
     * Priority levels
     */
    public static final Map<ViewState, Integer> stateLevels = kotlin.collections.MapsKt.mapOf(
            new Pair<>(ViewState.ContactListViewState.INSTANCE, 0),
            new Pair<>(ViewState.GroupListViewState.INSTANCE, 7),
            new Pair<>(ViewState.MessageViewState.INSTANCE, 2),
            new Pair<>(ViewState.MapViewState.INSTANCE, 3),
            new Pair<>(ViewState.GroupMembersViewState.INSTANCE, 8)
    );
    /**
     * Priorities order
     */
    public static final Map<ViewState, Integer> stateOrders = kotlin.collections.MapsKt.mapOf(
            new Pair<>(ViewState.ContactListViewState.INSTANCE, 0),
            new Pair<>(ViewState.MessageViewState.INSTANCE, 2),
            new Pair<>(ViewState.ChannelListViewState.INSTANCE, 6),
            new Pair<>(ViewState.MapViewState.INSTANCE, 3),
            new Pair<>(ViewState.RecentsListViewState.INSTANCE, 4)
    );

}
