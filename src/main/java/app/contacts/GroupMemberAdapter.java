/*
 * Backs a RecyclerView of group members. setEntries wraps each member in a GroupMemberItem, diffs
 * the new rows against the current ones and dispatches the changes, and onBindViewHolder draws
 * each row's avatar, name, customer/department line and delete checkbox. Taps, long presses and
 * popup menu picks arrive in the inner GroupMemberHolder, which reads and writes the adapter's
 * shared state: selectedMembers, selectedMember, multiDeleteMode and the checked list
 * groupMembers. A long press with nothing selected may switch the whole list into multi-delete
 * mode; with a selection, it opens the member menu, whose picks go out through
 * GroupMemberListener.
 */
package app.contacts;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.MemberBaseBinding;
import app.callevent.GroupMemberItem;
import app.call3.CoreFacade;
import app.dynamite.ContactNameFormatter;
import app.diff.ListDiffCallback;
import app.groups.GroupActions;
import app.layout.AppUtils;
import app.member.GroupMemberUtil;
import app.ui.text.TextInputHelper;
import app.ui2.StatusIconMapper;
import app.util.CommonUtils;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.milalia.eptt.android.contextmenus.GroupMemberContextMenu;
import com.milalia.eptt.android.util.datastructures.ArrayListObservable;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Presence;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

import kotlin.text.StringsKt;
import java.util.Iterator;
import java.util.Objects;

public final class GroupMemberAdapter extends RecyclerView.Adapter {

   public final GroupMemberContextMenu contextMenu;
   public final GroupActions groupActions;
   public final CoreFacade session;
   public final GroupMemberUtil presenceProvider;

   /**
    * Row models in display order; setEntries replaces the whole list rather than editing it, so
    * the diff can compare the old list with the new one.
    */
   public ArrayList<GroupMemberItem> entries = new ArrayList<GroupMemberItem>();
   /**
    * Members toggled by plain taps; while it holds any member, a long press opens the popup menu
    * instead of trying multi-delete mode.
    */
   public final ArrayListObservable<GroupMemberList.Entry> selectedMembers = new ArrayListObservable<GroupMemberList.Entry>();
   /**
    * Members whose checkbox is ticked; onBindViewHolder reads it to restore each box's state after
    * rebinding.
    */
   public ArrayList<GroupMemberList.Entry> groupMembers = new ArrayList<GroupMemberList.Entry>();

   /**
    * Receives alert-call, clear-selection and remove requests; every call site checks it for null,
    * so it may stay unset.
    */
   public GroupMemberListener listener;
   /**
    * Set by a qualifying long press; while true, plain taps no longer change selectedMembers.
    */
   public boolean multiDeleteMode;
   /**
    * Group whose members are shown; while null, long presses neither enter multi-delete mode nor
    * open the menu.
    */
   public GroupList.Entry selectedGroup;
   /**
    * Member under the long press that reached the menu path; onMenuItemClick acts on this member,
    * not on the row where the menu item was picked.
    */
   public GroupMemberList.Entry selectedMember;


   public GroupMemberAdapter(final GroupMemberContextMenu contextMenu, final GroupActions groupActions,
            final CoreFacade session, final GroupMemberUtil userPresenceProvider) {
      this.contextMenu = contextMenu;
      this.groupActions = groupActions;
      this.session = session;
      this.presenceProvider = userPresenceProvider;
   }

   /**
    * Uses the member's id as the row id; positions outside the list, such as -1, yield NO_ID
    * instead of throwing.
    */
   @Override
   public long getItemId(final int position) {
      if (position >= 0 && position < entries.size()) {
         return entries.get(position).member.id;
      } else {
         return RecyclerView.NO_ID;
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      return new GroupMemberHolder(
                MemberBaseBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
   }

   @Override
   public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final GroupMemberHolder h = (GroupMemberHolder) holder;
      final GroupMemberItem item = entries.get(position);
      final Context cxt = h.binding.getRoot().getContext();
      final GroupMemberList.Entry member = item.member;

      // Listen-only members and non-receivers get an image drawable in one of two variants, where
      // AVAILABLE, IN_CALL and NOT_RESPONDING all count as available; receivers get a background
      // from iconByStatus instead.
      if (member.listenOnly) {
         Objects.requireNonNull(presenceProvider);
         int presence = member.presence;
         int resId = presence == Presence.AVAILABLE || presence == Presence.IN_CALL || presence == Presence.NOT_RESPONDING ?
                R.drawable.contact_listen_only_available :
                R.drawable.contact_listen_only_not_available;
         h.binding.avatarView.setImageDrawable(ContextCompat.getDrawable(cxt, resId));
      } else if (!member.isReceiver) {
         Objects.requireNonNull(presenceProvider);
         int presence = member.presence;
         int resId = presence == Presence.AVAILABLE || presence == Presence.IN_CALL || presence == Presence.NOT_RESPONDING ?
                R.drawable.contact_initiate_only_available :
                R.drawable.contact_initiate_only_unavailable;
         h.binding.avatarView.setImageDrawable(ContextCompat.getDrawable(cxt, resId));
      } else {
         int state = member.presence;
         Integer statusIconResId = StatusIconMapper.iconByStatus.get(state);
         // A presence with no entry in the map leaves the background untouched.
         if (statusIconResId != null) {
            h.binding.avatarView.setBackgroundResource(statusIconResId);
         }
      }

      h.binding.typeView.setText(ContactNameFormatter.INSTANCE.formatMemberName(member));
      // A null customer becomes a single space, so the customer/department line still shows; only
      // an empty customer string hides it.
      String customer = member.customer;
      if (customer == null) {
         customer = " ";
      }
      String department = groupActions.getDepartmentName(member);
      // An empty department name is shown as the localized unknown text.
      if (department.isEmpty()) {
         department = cxt.getString(R.string.unknown);
      }
      if (customer.length() > 0) {
         CommonUtils.setVisibleOrGone(h.binding.departmentView, true);
         h.binding.departmentView.setText(cxt.getString(R.string.customer_desc, customer, department));
      } else {
         TextView txtCustomerDep = h.binding.departmentView;
         CommonUtils.setVisibleOrGone(txtCustomerDep,false);
      }

      MaterialCheckBox materialCheckBox = h.binding.checkBox;
      // The checkbox shows only on rows flagged for deletion by multi-delete mode.
      CommonUtils.setVisibleOrGone(materialCheckBox, item.deleteEntry);
      // Detach the old listener first: this holder may be recycled with a listener from an earlier
      // row, and setChecked would otherwise fire it and edit groupMembers during binding.
      materialCheckBox.setOnCheckedChangeListener(null);
      materialCheckBox.setChecked(groupMembers.contains(member));

      // The entry is looked up when the box is toggled, not captured from this bind, so the member
      // goes to (or leaves) the groupMembers list the delete menu item reads.
      h.binding.checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(h, this));

      // The row is marked activated only when the list has exactly one member.
      h.itemView.setActivated(entries.size() == 1);
   }

   @Override
   public void onViewRecycled(final RecyclerView.ViewHolder holder) {
      final GroupMemberHolder h = (GroupMemberHolder) holder;
      // Clears the avatar image so a recycled holder does not show the last member's drawable;
      // receiver rows set only a background and would not overwrite it.
      h.binding.avatarView.setImageDrawable(null);
   }

   @Override
   public int getItemCount() {
      return entries.size();
   }

   /**
    * Builds a fresh GroupMemberItem for each member, diffs old rows against new ones with
    * ListDiffCallback using the given session, then swaps the list in. The parameter shadows the
    * groupMembers field, which this method leaves unchanged.
    */
   public void setEntries(final ArrayList<GroupMemberList.Entry> groupMembers, final CoreFacade session) {
      final ArrayList<GroupMemberItem> newEntries = new ArrayList<GroupMemberItem>();

      Iterator<GroupMemberList.Entry> iterator = groupMembers.iterator();
      for (int index = 0; iterator.hasNext(); index++) {
         Object item = iterator.next();
         // The counter goes negative only after more than Integer.MAX_VALUE items, at which point
         // throwIndexOverflow is called.
         if (index < 0) AppUtils.throwIndexOverflow();
         GroupMemberList.Entry entry = (GroupMemberList.Entry) item;
         GroupMemberItem groupMemberEntry = new GroupMemberItem(entry);
         newEntries.add(groupMemberEntry);
      }

      final ListDiffCallback cb =
               new ListDiffCallback(entries, newEntries, session);
      final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(cb);
      // entries must be replaced before dispatching, since the dispatched notifications trigger
      // binds that read entries at the new positions.
      entries = newEntries;
      diffResult.dispatchUpdatesTo(this);
   }

   /**
    * Holder for one row; it is the click and long-click listener of its root view, and the menu
    * listener of each popup it opens.
    */
   public final class GroupMemberHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {

      public final MemberBaseBinding binding;

      public GroupMemberHolder(final MemberBaseBinding fBinding) {
         super(fBinding.getRoot());
         binding = fBinding;
         final View root = binding.getRoot();
         root.setOnClickListener(this);
         root.setOnLongClickListener(this);
      }

      @Override
      public void onClick(final View view) {
         // In multi-delete mode taps leave the selection alone.
         if (!multiDeleteMode) {
            GroupMemberItem grp = getEntry();
            if (grp != null) {
               // The user's own entry can never be selected; a second tap on a selected member
               // deselects it.
               if (grp.member.userId != session.getUserId()) {
                  Debugger.s("GMLAD",
                           CommonUtils.formatString("selected entry is ", grp.member.username));
                  if (selectedMembers.contains(grp.member)) {
                     selectedMembers.remove(grp.member);
                  } else {
                     selectedMembers.add(grp.member);
                  }
               }

            }
         }
      }

      @Override
      public boolean onLongClick(final View view) {
         Debugger.i("GMLAD", " this is a long click from user happening here");
         // With no tapped selection, a long press may enter multi-delete mode; otherwise it opens
         // the member menu.
         if (selectedMembers.isEmpty()) {
            Debugger.i("GMLAD", " checking if multi-delete is supported");
            GroupList.Entry grp = selectedGroup;
            if (grp != null) {
               GroupMemberContextMenu groupMemberContextMenu = contextMenu;
               Objects.requireNonNull(groupMemberContextMenu);
               Configuration configuration = groupMemberContextMenu.commonUsc.getConfiguration();
               String username = configuration == null ? null : configuration.username;

               // visible groups owned by the user or personal groups, unless the group is excluded
               boolean isAuthMultiDeleteSupported = groupMemberContextMenu.commonUsc.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS)
                       && (grp.visibilityOption && StringsKt.equals(grp.getOwner(), username, true) || grp.groupType == GroupList.GroupType.PERSONAL)
                       && !TextInputHelper.isOneToOneGroup(grp);

               if (isAuthMultiDeleteSupported) {
                  // The tap selection is cleared through the listener before the mode switches.
                  if (listener != null) {
                     listener.onClearSelection();
                  }

                  multiDeleteMode = true;
                  // Every row except the user's own gets a checkbox; notifyDataSetChanged rebinds
                  // all rows because any item's flag may have changed.
                  for (GroupMemberItem it : entries) {
                     it.deleteEntry = it.member.userId != session.getUserId();
                  }
                  notifyDataSetChanged();
               } else {
                  Debugger.i("GMLAD", "user cannot perform a multi delete action");
               }
            }

         } else {
            Debugger.i("GMLAD",
                     CommonUtils.formatString("show the menu to the user : selected contacts", selectedMembers.size()));

            // The popup is anchored to the long-pressed row and aligned to its end edge.
            PopupMenu pm = new PopupMenu(view.getContext(), view, Gravity.END);
            pm.setOnMenuItemClickListener(this);
            GroupMemberItem grp = getEntry();
            if (grp != null) {
               // selectedMember is stored even when selectedGroup is null and no menu is shown.
               selectedMember = grp.member;
               if (selectedGroup != null) {
                  contextMenu.populateMenu(pm, selectedMember, selectedGroup);
                  pm.show();
               }
            }
         }

         // Always consumes the long press, so a plain click does not also fire.
         return true;
      }


      @Override
      public boolean onMenuItemClick(final MenuItem item) {
         Debugger.i("GMLAD", "handle the pop up menu here and proceed");
         int itemId = item.getItemId();
         // Alert call and remove both act on selectedMember from the long press, and each is
         // dropped without notice if that member or the listener is missing.
         if (itemId == R.id.menu_alert_call) {
            Debugger.i("GMLAD", "make an alert call to the user");
            GroupMemberList.Entry e = selectedMember;
            if (e != null) {
               GroupMemberListener l = listener;
               if (l != null) {
                  l.onAlertCall(e);
               }
            }
            return true;
         }
         if (itemId == R.id.remove_contact) {
            Debugger.i("GMLAD", "remove contact from group");
            GroupMemberList.Entry e = selectedMember;
            if (e != null) {
               GroupMemberListener l = listener;
               if (l != null) {
                  // The single member is wrapped in a one-element array to fit the array-taking
                  // callback.
                  l.onRemoveContacts(new GroupMemberList.Entry[]{e});
               }
            }
         }
         // Any other menu id is still reported as handled.
         return true;
      }

      public final GroupMemberItem getEntry() {
         // getBindingAdapterPosition returns -1 while the holder has no valid position, for
         // example during removal; the range check turns that into null.
         int index = getBindingAdapterPosition();
         return index >= 0 && index < entries.size() ? entries.get(index) : null;
      }

   }

}
