/*
 * Shows call participants in a RecyclerView. Each row gets the formatted name, in red for an
 * emergency participant and white otherwise, aligned by the rtl resource flag, plus an avatar
 * chosen from the participant's state. participants is public and the adapter never writes to it
 * after creating it. sortParticipants is a separate helper that keeps only JOINED participants,
 * ordered by SortOrderComparator.byParticipantState.
 */
package app.contacts;

import android.graphics.Color;
import android.view.Gravity;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ImageTextBaseBinding;
import app.dynamite.ContactNameFormatter;
import app.ui2.StatusIconMapper;

import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.call3.CoreFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParticipantAdapter extends RecyclerView.Adapter {

  /**
   * Rows in display order; binding and getItemCount both read it, so any change needs a matching
   * notify call.
   */
  public ArrayList<Participant> participants = new ArrayList<Participant>();

  public final UiTunables uiTunables;
  public final CoreFacade session;

  public ParticipantAdapter(final UiTunables uiTunables, final CoreFacade session) {
    this.uiTunables = uiTunables;
    this.session = session;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
     final ParticipantHolder h = (ParticipantHolder)holder;
     final Participant p = this.participants.get(position);
     final ImageTextBaseBinding b = h.binding;
     TextView txtParticipantName = b.statusText;
     String name = ContactNameFormatter.INSTANCE.formatParticipantName(p);
     // A blank formatted name, whether empty or whitespace only, shows the localized unknown text.
     if (StringsKt.isBlank(name)) {
        name = b.getRoot().getContext().getString(R.string.unknown);
     }

     txtParticipantName.setText(name);

     boolean isRtl = false;

     Context context = txtParticipantName.getContext();
     // Gravity follows the rtl boolean resource, not the view's layout direction; a null context
     // keeps START.
     if (context != null && context.getResources().getBoolean(R.bool.rtl)) {
        isRtl = true;
     }

     txtParticipantName.setGravity(isRtl ? Gravity.END : Gravity.START);
     txtParticipantName.setTextColor(p.isEmergency ? Color.RED : Color.WHITE);

     // Keypad devices with small screens get 20 sp text and 2 px padding on every side; other
     // devices keep the layout's values.
     if (this.uiTunables.getTunables().hasSmallScreenWithKeypad) {
        txtParticipantName.setTextSize(20.0F);
        txtParticipantName.setPadding(2, 2, 2, 2);
     }

     ImageView avatar = b.avatarImage;
     int iconResId;
     // Listen-only participants count as available only when JOINED. Others use the status icon
     // map, falling back to the grey user icon.
     if (!p.listenOnly) {
        Integer statusIcon = StatusIconMapper.simpleIconByStatus.get(Integer.valueOf(p.state));
        if (statusIcon != null ) {
           iconResId = statusIcon.intValue();
        } else {
           iconResId = R.drawable.user_grey;
        }
     } else {
        iconResId = p.state == Participant.State.JOINED ? R.drawable.contact_listen_only_available : R.drawable.contact_listen_only_not_available;
     }

     avatar.setImageResource(iconResId);
  }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ParticipantHolder(
               ImageTextBaseBinding.inflate(LayoutInflater.from((parent.getContext())),parent,false)
      );
   }

  public final class ParticipantHolder
      extends RecyclerView.ViewHolder {

     public ParticipantHolder(ImageTextBaseBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
     }

    public final ImageTextBaseBinding binding;
 }

   /**
    * Returns only JOINED participants, ordered by byParticipantState; since every kept participant
    * is joined, this comes down to formatted-name order. Example: [A joined, B left, C joined]
    * gives [A, C]. If filtering or sorting throws, the error is logged with the list size and the
    * original, unfiltered list is returned. Neither the input nor the participants field is
    * modified.
    */
   public final List<Participant> sortParticipants(final List<Participant> participants) {

      try {
         List<Participant> connected_participants = new ArrayList<Participant>();
         Iterator<Participant> iterator = participants.iterator();
         while(iterator.hasNext()) {
            Participant participant = iterator.next();
            if(participant.state == Participant.State.JOINED) {
               connected_participants.add(participant);
            }
         }
         return CollectionsKt.sortedWith(connected_participants, SortOrderComparator.byParticipantState);
      } catch (final Exception e) {
         Debugger.e("ICSA",
                  new StringBuilder("sortInCallParts failed size=").append(participants.size()).append(" due to ").append(e).toString());
         return participants;
      }
   }


   @Override
   public int getItemCount() {
      return this.participants.size();
   }
}
