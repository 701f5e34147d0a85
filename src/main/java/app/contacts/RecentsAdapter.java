/*
 * Shows call-history entries, each row with a caller or group title, a direction icon and a
 * timestamp, and keeps one entry selected. The RecentsListener supplies the current user, the
 * selection range (topId and selectedItemId), group names and entry lookups. The listener is also
 * told about selections, the latest call and list changes. updateEntries diffs the old list
 * against the new one, replaces the contents and dispatches the changes. It then selects the first
 * entry when that entry is newer than topId or nothing is selected, and otherwise the previously
 * selected id, going through toggleSelection. Each view holder handles its own row's click
 * (select), long click (remember pressedEntry) and context menu (handed to the listener).
 */
package app.contacts;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.AbstractCallLogBinding;
import app.callevent.RecentCallItem;
import util.CallbackRegistry;
import androidx.core.content.ContextCompat;
import app.diff.ListDiffCallback;
import app.dynamite.ContactNameFormatter;
import app.privaren.AbstractCallEntry;
import app.privaren.NoCallEntry;
import app.privaren.SingleKeyHandler;
import app.call3.CoreFacade;
import kotlin.collections.CollectionsKt;
import app.ui2.RecentItemState;
import app.ui2.SelfUser;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RecentsAdapter extends RecyclerView.Adapter {
    public final RecentsListener listener;
    public final CallbackRegistry<RecentsListener> selectionCallbacks;
    public final ArrayList<RecentCallItem> entries;
    /**
     * Maps each direction drawable to a small code; onBindViewHolder stores the code as the icon
     * view's tag so the shown icon can be read back from the view.
     */
    public final HashMap<Integer, Integer> iconByType;
    /**
     * -1 until the first toggleSelection; each toggle notifies the old value before overwriting
     * it.
     */
    public int selectedPosition;
    /**
     * Set by a long press on a row and not cleared by the adapter.
     */
    public AbstractCallEntry pressedEntry;
    /**
     * Compared by id in onBindViewHolder to decide which row is drawn activated.
     */
    public AbstractCallEntry selectedEntry;

    public RecentsAdapter(RecentsListener listener) {
        super();
        this.listener = listener;
        this.selectionCallbacks = new CallbackRegistry<RecentsListener>();
        this.entries = new ArrayList<RecentCallItem>();
        this.selectedPosition = -1;
        HashMap<Integer, Integer> map =
                MapsKt.hashMapOf(
                    new Pair<Integer, Integer>(
                            R.drawable.history_originated_green,
                            0),
                    new Pair<Integer, Integer>(
                            R.drawable.history_terminated_green,
                            1),
                    new Pair<Integer, Integer>(
                            R.drawable.history_terminated_red,
                            2));

        this.iconByType = map;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder recentViewHolder = (RecentViewHolder)holder;
        AbstractCallEntry it = this.entries.get(position).entry;
        AbstractCallLogBinding function = recentViewHolder.binding;
        AbstractCallEntry abstractCallEntry = it;
        RecentsAdapter recentsAdapter = this;
        TextView callName;
        String currentUserName;

        // Titles come from three branches: NoCallEntry builds a caller or ad hoc name, other
        // SingleKeyHandler entries ask the listener for the group name, and anything else shows
        // the unknown string.
        if (it instanceof NoCallEntry) {
            // participants of ad hoc calls are loaded on demand
            if (it instanceof NoCallEntry && it.channel > 1 && it.participants == null) {
                // The lookup is by the entry's id; copying the participants onto this entry means
                // later binds skip it, and when the lookup finds nothing the field stays null and
                // the lookup runs again on the next bind.
                AbstractCallEntry e = recentsAdapter.listener.findEntry(it.id);
                abstractCallEntry.participants =
                        e == null ? null : e.participants;
            }

            String group;
            ContactNameFormatter namer = ContactNameFormatter.INSTANCE;
            int self = recentsAdapter.listener.getCurrentUser().selfUserId;
            Context ctx = function.getRoot().getContext();

            // An entry that is also a SingleKeyHandler uses its own groupName, without the
            // listener lookup done in the outer branch.
            if (it instanceof SingleKeyHandler) {
                group = ((SingleKeyHandler) it).groupName;
            } else {
                if (it instanceof NoCallEntry) {
                    NoCallEntry call = (NoCallEntry) it;
                    StringBuilder name = new StringBuilder();
                    // Only outgoing calls with a channel of 2 or more get a participant-based
                    // title; the rest use the originator.
                    if (call.mobileOriginated && call.channel >= 2) {
                        List<CallHistEntry.Participant> participants = call.participants;
                        if (participants != null && participants.size() == 2) {
                            // a call with one other person shows that person's name
                            Iterator participantIter = call.participants.iterator();

                            while (participantIter.hasNext()) {
                                CallHistEntry.Participant painter = (CallHistEntry.Participant)participantIter.next();
                                // Null participants and the current user are skipped; if every
                                // participant is skipped the name stays empty and the row shows an
                                // empty title.
                                if (painter == null || painter.userId == self) continue;

                                name = new StringBuilder(
                                        namer.formatName(painter.username, painter.firstName, painter.lastName));

                                break;
                            }
                        } else {
                            // The count is one less than channel; e.g. channel 4 gives 3 and the
                            // plural string, channel 2 gives 1 and the singular one.
                            int size = call.channel - 1;
                            String format = ctx.getString(size > 1 ? R.string.adhocNames : R.string.adhocName);
                            name = new StringBuilder(String.format(format, size));
                        }
                    } else {
                        CallHistEntry.Participant originator = call.originator;
                        String username;
                        // An originator without a username falls back to the unknown string just
                        // like a missing originator.
                        if (originator != null && (username = originator.username) != null) {
                            StringBuilder s = new StringBuilder(
                                    namer.formatName(username, originator.firstName, originator.lastName));
                            name = s;
                        } else {
                            String unknown = ctx.getString(R.string.unknown);
                            StringBuilder s = new StringBuilder(unknown);
                            name = s;
                        }
                    }

                    group = name.toString();
                } else {
                    group = "";
                }
            }
            callName = function.callTypeView;
            callName.setText(group);
        } else if (it instanceof SingleKeyHandler) {
            callName = function.callTypeView;
            callName.setText(recentsAdapter.listener.getGroupName(((SingleKeyHandler)it)));
        } else {
            callName = function.callTypeView;
            callName.setText(function.getRoot().getContext().getString(R.string.unknown));
        }

        ImageView directionIcon = function.directionView;
        int iconRes;
        // Direction wins over missed: an outgoing call always shows the originated icon, and the
        // red icon appears only for incoming missed calls.
        if (it.mobileOriginated) {
            iconRes = R.drawable.history_originated_green;
        } else if (it.missed) {
            iconRes = R.drawable.history_terminated_red;
        } else {
            iconRes = R.drawable.history_terminated_green;
        }
        directionIcon.setTag(recentsAdapter.iconByType.get(Integer.valueOf(iconRes)));
        directionIcon.setImageDrawable(ContextCompat.getDrawable(directionIcon.getContext(), iconRes));

        StringBuilder kb = new StringBuilder();
        String nushs =
                recentsAdapter.listener.getCurrentUser().selfUserName;
        // Holds the originator's username, used below to leave the originator out of the
        // participant list.
        currentUserName = it.originator == null ? null : it.originator.username;
        // the selected group call also lists the other participants
        if (it.id ==
                recentsAdapter.listener.getSelectionRange().selectedItemId) {
            List<CallHistEntry.Participant> participants = it.participants;
            // Only calls with more than two participants list names. Example: self A, originator
            // B, participants A, B, C, D give "C, D" followed by a newline, so the date lands on
            // the next line.
            if (participants != null && participants.size() > 2) {
                Iterable participantList = it.participants;

                Iterator itr = participantList.iterator();
                while (itr.hasNext()) {
                    CallHistEntry.Participant sta = (CallHistEntry.Participant)itr.next();

                    if (!CommonUtils.equalsNullable(nushs, sta.username) &&
                        !CommonUtils.equalsNullable(currentUserName, sta.username)) {
                        String mitlat = sta.username;

                        Boolean classroom;
                        // The separator goes before every name except the first.
                        if (kb.length() > 0) {
                            classroom = true;
                        } else {
                            classroom = false;
                        }
                        if (classroom) {
                            kb.append(", ");
                        }

                        kb.append(ContactNameFormatter.INSTANCE.formatName(mitlat, sta.firstName, sta.lastName));
                    }
                }
                kb.append("\n");
            }
        }

        // The entry timestamp is treated as seconds; Date needs milliseconds, hence the factor
        // 1000 below.
        long ts = it.timestamp;
        Context ctx = function.getRoot().getContext();

        Locale locale = Locale.getDefault();
        // The skeleton follows the device's 24-hour setting and getBestDateTimePattern reorders it
        // for the locale; the 12-hour skeleton uses a numeric month, the 24-hour one a short month
        // name.
        boolean is24HrFmt = DateFormat.is24HourFormat(ctx);
        StringBuilder atts = kb.append(DateFormat.format(
                DateFormat.getBestDateTimePattern(locale, !is24HrFmt ? "dd MM yyyy h:mm:ss" : "dd MMM yyyy HH:mm:ss"),
                new Date(ts * 1000)));

        function.timestampView.setText(atts);

        Object entry = recentsAdapter.entries.get(position);

        RecentCallItem item = (RecentCallItem)entry;
        View itemView = recentViewHolder.itemView;
        AbstractCallEntry selectedEntry = recentsAdapter.selectedEntry;
        // Set on every bind, so a recycled row also loses the highlight when it no longer shows
        // the selected entry.
        itemView.setActivated(selectedEntry != null && selectedEntry.id == item.entry.id);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        AbstractCallLogBinding binding = DataBindingUtil.inflate(inflater, R.layout.recent_list_item, parent, false);

        return new RecentViewHolder(binding);
    }

    /**
     * Returns the id of the first entry, or -1 when the list is empty or the first item has no
     * call entry.
     */
    public final long getSelectedEntryId() {
        AbstractCallEntry callEntry;
        RecentCallItem el = CollectionsKt.firstOrNull(this.entries);
        if (el == null) {
            callEntry = null;
        } else {
            callEntry = el.entry;
        }

        long id = -1;
        if (callEntry != null) {
            id = callEntry.id;
        }
        return id;
    }

    /**
     * True only when there are at least two entries and the first id is above the listener's
     * topId; e.g. topId 40 with a first id of 42 gives true, while a single-entry list always
     * gives false.
     */
    public final boolean hasNewerEntry() {

        if (this.entries.size() > 1) {

            RecentCallItem entry = CollectionsKt.firstOrNull(this.entries);

            AbstractCallEntry callEntry;
            if (entry == null) {
                callEntry = null;
            } else {
                callEntry = entry.entry;
            }

            long countBigs32 = -1;
            if (callEntry != null) {
                countBigs32 = callEntry.id;
            }

            if (countBigs32 > this.listener.getSelectionRange().topId) {
                return true;
            }
        }
        return false;
    }

    public final void updateEntries(List<RecentCallItem> newEntries, CoreFacade itemHelper) {
        // The diff must be computed while entries still holds the old contents.
        ListDiffCallback callback = new ListDiffCallback(this.entries, newEntries, itemHelper);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);

        // entries is final and read by the holders, so it is emptied and refilled in place.
        this.entries.removeAll(this.entries);
        this.entries.addAll(newEntries);

        // Dispatched only after the list holds the new contents, so the RecyclerView sees counts
        // that match the data it will read.
        diffResult.dispatchUpdatesTo(this);

        RecentsListener listener =
                this.listener;
        boolean isEmpty = this.entries.isEmpty();

        long idToSelect = -1;

        // Selection and onLatestCall happen only for a non-empty list.
        if (!isEmpty) {
            if (this.hasNewerEntry()) {
                idToSelect = this.getSelectedEntryId();
            } else if (!this.hasNewerEntry() &&
                    listener.getSelectionRange().selectedItemId !=
                            -1) {
                idToSelect = listener.getSelectionRange().selectedItemId;
            } else if (listener.getSelectionRange().selectedItemId ==
                    -1 &&
                    !this.entries.isEmpty()) {
                idToSelect = this.getSelectedEntryId();
            }

            // The first loop finds the item with that id and the second its index; both run over
            // the same new list, so a found item always comes with an index of 0 or more.
            if (idToSelect != -1) {
                Iterator<RecentCallItem> entryIterator = this.entries.iterator();

                RecentCallItem selectedEntry;
                do {
                    if (!entryIterator.hasNext()) {
                        selectedEntry = null;
                        break;
                    }
                    selectedEntry = entryIterator.next();

                } while (selectedEntry.entry.id != idToSelect);

                int index = 0;
                Iterator<RecentCallItem> indexIterator = this.entries.iterator();

                while (true) {
                    if (!indexIterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    if (indexIterator.next().entry.id == idToSelect) {
                        break;
                    }
                    index++;
                }

                if (selectedEntry != null) {
                    selectedEntry = new RecentCallItem(selectedEntry.entry, index, 1);
                }

                if (selectedEntry != null) {
                    selectedEntry.selected = true;
                    this.entries.set(selectedEntry.selectedIndex, selectedEntry);

                    // The listener gets onSelectedId here and again inside toggleSelection,
                    // together with onEntrySelected.
                    this.selectedEntry = selectedEntry.entry;
                    RecentsListener listenerRegistry =
                            this.listener;
                    this.notifyItemChanged(selectedEntry.selectedIndex);
                    listenerRegistry.onSelectedId(selectedEntry.entry.id);

                    this.toggleSelection(selectedEntry, selectedEntry.selectedIndex);
                }
            }

            listener.onLatestCall(this.getSelectedEntryId());
        }

        RecentsListener l = this.listener;
        // Checked after the selection calls above, so it sees whatever they changed in the
        // selection range, and it runs for an empty list too.
        if (l.getSelectionRange().topId == l.getSelectionRange().selectedItemId) {
            l.onListChanged();
        }
    }

    /**
     * Rebinds the new row, then the previously selected row so it drops its highlight, then the
     * new row again; e.g. moving from position 3 to 5 rebinds 5, 3 and 5.
     */
    public final void toggleSelection(RecentCallItem recentCallItem, int position) {
        StringBuilder bld = new StringBuilder("toggleSelection pos=")
                .append(position)
                .append(" originator=");
        CallHistEntry.Participant originator = recentCallItem.entry.originator;
        String bid = originator == null ? null : originator.username;
        Debugger.s("RLV", bld.append(bid).toString());

        RecentsListener listenerRegistry = this.listener;
        listenerRegistry.onSelectedId(recentCallItem.entry.id);
        listenerRegistry.onEntrySelected(recentCallItem.entry);

        if (recentCallItem.selected == false) {
            recentCallItem.selected = true;
        }

        this.notifyItemChanged(position);
        this.selectedEntry = recentCallItem.entry;

        this.notifyItemChanged(this.selectedPosition);
        this.selectedPosition = position;
        this.notifyItemChanged(position);
    }

    @Override
    public final int getItemCount() {
        return this.entries.size();
    }

    /**
     * findEntry is called from onBindViewHolder with an entry id.
     */
    public interface RecentsListener {
        public void showContextMenu(ContextMenu menu, AbstractCallEntry entry);
        public void onListChanged();
        public void onLatestCall(long topId);
        public void onSelectedId(long selectedItemId);
        public void onEntrySelected(AbstractCallEntry entry);
        public SelfUser getCurrentUser();
        public RecentItemState getSelectionRange();
        public String getGroupName(SingleKeyHandler sh);
        public AbstractCallEntry findEntry(long timestamp);
    }

    /**
     * The holder registers itself as click, long-click and context-menu listener once, in the
     * constructor, so rebinding never reinstalls them.
     */
    public final class RecentViewHolder extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener,
            View.OnClickListener,
            View.OnLongClickListener {

        public final AbstractCallLogBinding binding;

        public RecentViewHolder(AbstractCallLogBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            View root = binding.getRoot();
            root.setOnClickListener(this);
            root.setOnCreateContextMenuListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // The item is looked up at the current adapter position, so the action targets what
            // the row shows now.
            RecentCallItem entryAtPosition = getBoundItem();
            if (entryAtPosition != null) {
                toggleSelection(entryAtPosition, getAdapterPosition());
            }
        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            if (menu != null) {
                RecentCallItem entryAtPosition = getBoundItem();
                if (entryAtPosition != null) {
                    listener.showContextMenu(menu, entryAtPosition.entry);
                }
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            RecentCallItem entryAtPosition = getBoundItem();
            if (entryAtPosition != null) {
                pressedEntry = entryAtPosition.entry;
            }
            // Returning false leaves the long press unconsumed, so the context menu is still built
            // after pressedEntry is set.
            return false;
        }

        /**
         * getAdapterPosition is -1 when the row has no position, for example after removal, and
         * that or any out-of-range value gives null.
         */
        public final RecentCallItem getBoundItem() {
            return getAdapterPosition() >= 0 && getAdapterPosition() < entries.size()
                    ? entries.get(getAdapterPosition()) : null;
        }
    }
}
