/*
 * Drives the map's contact pins. It supplies the info-window text for a marker and records which
 * pin was clicked. On an info-window click it builds a popup menu whose rows depend on the
 * selected pin's participant and location and on the contact's message and alert-call flags. A
 * menu pick then opens the contact info dialog, shows a hide-contact message, opens message
 * compose for the contact, starts an alert call, or launches a navigation intent. State passes
 * through selectedPin, set by onClusterItemClick, and markerInfo, set by getInfoContents, so the
 * map must call those before the menu handlers read them.
 */
package app.map3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.view.MenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.binding.AbstractTextLabelBinding;
import app.dynamite.ContactNameFormatter;
import app.layout.AppUtils;
import com.milalia.eptt.android.util.messaging.ComposeRequest;
import app.orientation.OrientationManager;
import app.util.CommonUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.fragment.MapFragment;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.android.util.messaging.MessagingDestination;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.MessageViewModel;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Participant;
import com.syscom.eptt.android.R;


import map.state.MapPinViewModel;


import java.util.ArrayList;
import java.util.HashMap;

public final class MapPinController implements GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowCloseListener,
        PopupMenu.OnMenuItemClickListener,
        ClusterManager.OnClusterItemClickListener<MapPin>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapPin> {

    /**
     * Static, so every controller in the process shares it; it is filled once, with drawables from
     * the first context that loads it, under keys 0 to 8 plus 4097 and 4098.
     */
    public static final HashMap<Integer, Drawable> pinIconCache = new HashMap<>();
    /**
     * Its emptiness decides whether both caches are loaded. It is keyed 0 to 12 plus 4097 and
     * 4098: 2 maps to the green user drawable, 4097 and 4098 have their own drawables, and every
     * other key maps to the grey user drawable.
     */
    public static final HashMap<Integer, Drawable> defaultIconCache = new HashMap<>();

    public final OrientationManager callbacks;
    public final MapFragment fragment;

    /**
     * Null until the first pin click; while it is null the menu hides the name and location rows
     * and onMenuItemClick falls back to userId 0.
     */
    public MapPin selectedPin;
    /**
     * Holds the last marker given to getInfoContents; it is re-shown after the popup and serves as
     * the navigate_to destination.
     */
    public Marker markerInfo;
    /**
     * Inflated once in the constructor and reused for every marker, so each getInfoContents call
     * overwrites the same TextView.
     */
    public final AbstractTextLabelBinding infoWindowBinding;
    /**
     * Stays null when the fragment had no activity at construction; each later read then ends in a
     * throw.
     */
    public MapPinViewModel mapPinViewModel;
    public MessageViewModel messageViewModel;

    /**
     * requireContext() needs the fragment to be attached. View models come from the activity
     * scope, so other fragments of that activity that use the same factory share them.
     */
    public MapPinController(MapFragment fragment, OrientationManager callbacks) {
        CommonUtils.checkNotNullParam(fragment, "fragment");
        this.fragment = fragment;
        this.callbacks = callbacks;

        LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());
        Integer index = 0;

        AbstractTextLabelBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.map_marker_info_window, null, false);
        CommonUtils.checkNotNullWithMessage(binding, "inflate(LayoutInflater.f…agment.requireContext()))");
        this.infoWindowBinding = binding;

        FragmentActivity activity = fragment.getActivity();

        // With no activity, neither view model is created, and handlers that need one cannot
        // continue.
        if(activity != null){
            mapPinViewModel = new ViewModelProvider(activity, fragment.getViewModelFactory()).get(MapPinViewModel.class);
            messageViewModel = new ViewModelProvider(activity, fragment.getViewModelFactory()).get(MessageViewModel.class);
        }
        // The drawables are loaded once and shared by all controllers
        if(defaultIconCache.isEmpty() && fragment.getContext() != null){
            Context context = fragment.getContext();
            if (context != null) {
                pinIconCache.put(index, context.getDrawable(R.drawable.user_grey));
                pinIconCache.put(1, context.getDrawable(R.drawable.user_green));
                pinIconCache.put(2, context.getDrawable(R.drawable.user_red));
                pinIconCache.put(3, context.getDrawable(R.drawable.user_dnd));
                pinIconCache.put(4, context.getDrawable(R.drawable.user_green_qm));
                pinIconCache.put(5, context.getDrawable(R.drawable.user_silent));
                pinIconCache.put(6, context.getDrawable(R.drawable.maps_pin_contact_not_selected_in_emergency_call));
                pinIconCache.put(7, context.getDrawable(R.drawable.user_red));
                pinIconCache.put(8, context.getDrawable(R.drawable.user_grey_signed_out));
                pinIconCache.put(4097, context.getDrawable(R.drawable.sound_wave));
                pinIconCache.put(4098, context.getDrawable(R.drawable.maps_pin_contact_not_selected_in_emergency_call));

                defaultIconCache.put(1, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(2, context.getDrawable(R.drawable.user_green));
                defaultIconCache.put(4097, context.getDrawable(R.drawable.sound_wave));
                defaultIconCache.put(4098, context.getDrawable(R.drawable.maps_pin_contact_not_selected_in_emergency_call));
                defaultIconCache.put(index, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(3, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(4, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(5, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(6, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(7, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(8, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(9, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(10, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(11, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(12, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(12, context.getDrawable(R.drawable.user_grey));
                defaultIconCache.put(6, context.getDrawable(R.drawable.user_grey));
            }
        }
    }

    /**
     * Expects a MapPin. This pin's userId only selects the contact; the menu rows are built from
     * selectedPin, which onClusterItemClick() sets.
     */
    @Override
    public final void onClusterItemInfoWindowClick(MapPin clusterItem) {
        MapPin pin_ = clusterItem;
        CommonUtils.checkNotNullParam(pin_, "pin");

        MapPinViewModel viewModel = mapPinViewModel;
        if (viewModel == null) {
            CommonUtils.throwUninitializedProperty("mapPinViewModel");
            throw null;
        }
        // A null contact leaves the send-message and alert-call rows hidden further down.
        ContactList.Entry contact = viewModel.getContact(pin_.participant.userId);
        Context context = fragment.getContext();
        // Without a context no menu is shown, but the stored marker's info window is still
        // re-shown below.
        if(context != null) {
            // show popup
            PopupMenu popup = new PopupMenu(context, fragment.getBinding().popupAnchor);
            popup.setOnMenuItemClickListener(this);

            new MenuInflater(context).inflate(R.menu.menu_map_pin, popup.getMenu());

            MenuItem nameMenuItem = popup.getMenu().findItem(R.id.name);
            MapPin selectedPin = this.selectedPin;
            // The name row shows only when a pin is selected and has a participant; that
            // participant's formatted name then becomes its title.
            boolean visible = (selectedPin == null ? null : selectedPin.participant) != null;
            nameMenuItem.setVisible(visible);

            if(selectedPin != null) {
                Participant participant = selectedPin.participant;
                if(participant != null) {
                    MenuItem titledNameMenuItem = popup.getMenu().findItem(R.id.name);
                    if(titledNameMenuItem != null) {
                        titledNameMenuItem.setTitle(ContactNameFormatter.formatName(participant));
                    }
                }
            }

            MenuItem locationMenuItem = popup.getMenu().findItem(R.id.location);
            MapPin selectedPin1 = this.selectedPin;
            // Visibility follows hasValidLocation(), while the title is built from androidLocation
            // whenever that is non-null, e.g. latitude 25.03 and longitude 121.56 give "(25.03,
            // 121.56)".
            locationMenuItem.setVisible(selectedPin1 == null ? false : selectedPin1.hasValidLocation());

            if(selectedPin1 != null) {
                Location androidLocation = selectedPin1.androidLocation;
                if(androidLocation != null) {
                    MenuItem titledLocationMenuItem = popup.getMenu().findItem(R.id.location);
                    if(titledLocationMenuItem != null) {
                        String s = "(";
                        s += androidLocation.getLatitude();
                        s += ", ";
                        s += androidLocation.getLongitude();
                        s += ")";
                        titledLocationMenuItem.setTitle(s);
                    }
                }
            }

            boolean rcvMsg = false;
            boolean rcvAlertCalls = false;
            if(contact != null) {
                rcvMsg = contact.rxMessages;
                rcvAlertCalls = contact.rxAlertCalls;
            }

            MenuItem sendMsgItem = popup.getMenu().findItem(R.id.send_message);
            MapPinViewModel viewModel2 = mapPinViewModel;
            if (viewModel2 == null) {
                CommonUtils.throwUninitializedProperty("mapPinViewModel");
                throw null;
            }
            // Send message needs both the common use case reporting ready and the contact
            // accepting messages; a missing contact leaves rcvMsg false.
            boolean enableMsgItem = viewModel2.commonUseCase.isFeatureReady() && rcvMsg == true;
            sendMsgItem.setVisible(enableMsgItem);

            // Alert-call visibility depends only on the contact's rxAlertCalls flag, which is
            // false when no contact was found.
            popup.getMenu().findItem(R.id.alert_call).setVisible(rcvAlertCalls);
            popup.show();
        }

        // Null until getInfoContents has run at least once, in which case nothing is re-shown.
        Marker marker = markerInfo;
        if(marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Keeps the clicked pin; onClusterItemInfoWindowClick and onMenuItemClick read it later.
     */
    @Override
    public final boolean onClusterItemClick(MapPin clusterItem) {
        MapPin pin = clusterItem;
        CommonUtils.checkNotNullParam(pin, "pin");
        selectedPin = pin;
        // false keeps the map's default: the pin's info window opens.
        return false;
    }

    /**
     * Stores the marker for navigate_to and returns the shared info-window view with the marker's
     * title drawn in black.
     */
    @Override
    public final View getInfoContents(Marker marker) {
        markerInfo = marker;
        TextView textView = infoWindowBinding.textView;
        // The marker title is wrapped so that a colour span can cover it from index 0 to its
        // length, e.g. 0 to 6 for a six-character title.
        SpannableString spStr = new SpannableString(marker.getTitle());
        spStr.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spStr.length(), 0);
        textView.setText(spStr);
        // The same root view is returned for every marker, carrying only the latest title.
        return infoWindowBinding.getRoot();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // get user id
        MapPin selectedPin = this.selectedPin;
        int userId = 0;

        if(selectedPin != null) {
            Participant participant = selectedPin.participant;
            if(participant != null) {
                userId = participant.userId;
            }
        }

        // A null item yields a null id that matches no branch, so nothing runs and true is still
        // returned.
        Integer itemId = item == null ? null : item.getItemId();

        // The nested tests dispatch on item id in the order contact_info, hide_contact,
        // send_message, alert_call, navigate_to. The else branches further down hold the matching
        // actions in the reverse order.
        if(itemId == null || itemId.intValue() != R.id.contact_info) {

            if(itemId == null || itemId.intValue() != R.id.hide_contact) {

                if(itemId == null || itemId.intValue() != R.id.send_message) {

                    if(itemId == null || itemId.intValue() != R.id.alert_call) {

                        if(itemId != null && itemId.intValue() == R.id.navigate_to) {

                            // Navigation uses the marker from the last getInfoContents() call, not selectedPin.
                            Marker marker = markerInfo;
                            if(marker != null) {
                                // start a map intent
                                String q = "google.navigation:q=";
                                // With the same example coordinates this builds
                                // "google.navigation:q=25.03,121.56", with no space after the
                                // comma, unlike the menu title.
                                q += marker.getPosition().latitude;
                                q += ",";
                                q += marker.getPosition().longitude;

                                Uri uri = Uri.parse(q);

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                String pName = "com.google.android.apps.maps";
                                // The package restricts the intent to one app. resolveActivity
                                // below skips the start when no activity can handle it, so no
                                // ActivityNotFoundException is raised.
                                intent.setPackage(pName);
                                CommonUtils.checkNotNullWithMessage(intent, "Intent(Intent.ACTION_VIE…oogle.android.apps.maps\")");

                                Context context = fragment.getActivity();
                                if(context != null) {
                                    if(intent.resolveActivity(context.getPackageManager()) != null) {
                                        context.startActivity(intent);
                                    }

                                }
                            }

                        }

                    }else {

                        MapPinViewModel viewModel = mapPinViewModel;
                        if (viewModel == null) {
                            CommonUtils.throwUninitializedProperty("mapPinViewModel");
                            throw null;
                        }
                        // An unknown userId, including the fallback 0, gives a null contact and no
                        // call is placed.
                        ContactList.Entry contact = viewModel.getContact(userId);
                        // start call
                        if (contact != null) {
                            MapPinViewModel viewModel2 = mapPinViewModel;
                            if (viewModel2 == null) {
                                CommonUtils.throwUninitializedProperty("mapPinViewModel");
                                throw null;
                            }
                            viewModel2.callManager.originateContactCall(contact);
                        }

                    }

                }else {
                    MapPinViewModel viewModel = mapPinViewModel;
                    if (viewModel == null) {
                        CommonUtils.throwUninitializedProperty("mapPinViewModel");
                        throw null;
                    }
                    ContactList.Entry contact = viewModel.getContact(userId);

                    if(contact != null) {
                        MessageViewModel messageViewModel = this.messageViewModel;
                        if (messageViewModel == null) {
                            CommonUtils.throwUninitializedProperty("messageViewModel");
                            throw null;
                        }
                        // The compose request carries a one-contact list tagged MAP_LIST;
                        // showState receives whatever setMessagingContacts returns for it.
                        ArrayList contacts = new ArrayList<>();
                        contacts.add(contact);
                        callbacks.showState(
                                ViewState.ComposeViewState.INSTANCE, true, messageViewModel.setMessagingContacts(
                                        new ComposeRequest<>(MessagingDestination.MAP_LIST, contacts)));

                    }

                }

            }else {
                MapFragment fragment = this.fragment;
                String toastString = fragment.getString(R.string.hide_contact);
                CommonUtils.checkNotNullWithMessage(toastString, "fragment.getString(R.string.hide_contact)");
                // This only shows the hide_contact text as a message; neither the pin nor
                // selectedPin is changed here.
                fragment.showMessage(toastString, 0);
            }

        }else {
            // show contact info dialog
            MapPinViewModel viewModel = mapPinViewModel;
            if (viewModel == null) {
                CommonUtils.throwUninitializedProperty("mapPinViewModel");
                throw null;
            }
            MapPin pin = this.selectedPin;
            // Each row is a two-item list of title and detail. Only a location row can be added,
            // and only when context, pin and androidLocation are all present, so the dialog may
            // receive an empty list.
            ArrayList lines = new ArrayList<>();

            Context context = fragment.getContext();
            if(context != null) {
                if(pin != null) {
                    Location pinLoc = pin.androidLocation;

                    if(pinLoc != null) {
                        String title = context.getString(R.string.location);
                        CommonUtils.checkNotNullWithMessage(title, "context.getString(R.string.location)");

                        String detail = "(";
                        detail += pinLoc.getLatitude();
                        detail += ", ";
                        detail += pinLoc.getLongitude();
                        detail += ")";

                        lines.add(AppUtils.arrayListOf(new String[]{title, detail}));
                    }
                }
            }

            // The dialog is shown even when lines is empty, with the selected userId or 0.
            viewModel.dialogFactory.showContactInfoDialog(userId, lines, "CONTACT_INFO");

        }
        // Reports the click as handled for every item that did not throw, matched or not.
        return true;
    }

    @Override
    public final void onInfoWindowClose(Marker marker) {
    }

    @Override
    public final View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default window frame around the view from
        // getInfoContents.
        return null;
    }
}
