/*
 * Shows an array of scanned Bluetooth LE devices as RecyclerView rows. getItemCount and
 * onBindViewHolder both read the public devices array, so whoever replaces it is responsible for
 * notifying the adapter; DeviceDiffCallback compares an old and a new array for that purpose. Each
 * bind fills one row's data-binding views: a title from the name plus a headset suffix, a status
 * line from the connection state, and an icon chosen from the name. It then installs a click
 * listener that carries the bound device. BleDevice is the immutable row value, and ViewHolder
 * keeps the binding together with its own name-to-icon table.
 */
package app.ble.scan;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.BleDeviceBaseBinding;
import app.util.CommonUtils;

import com.polidea.rxandroidble2.RxBleConnection;
import com.milalia.eptt.android.adapter.DispatchingClickListener;
import com.syscom.eptt.android.R;

import java.util.Map;

import kotlin.Pair;

public final class BleDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty array, so the list shows no rows until a new array is assigned.
     */
    public BleDevice[] devices = new BleDevice[0];
    public ClickActionListener listener;

    @Override
    public final int getItemCount() {
        return devices.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        CommonUtils.checkNotNullParam(parent, "parent");
        // The row is inflated through DataBindingUtil with attachToParent false because
        // RecyclerView attaches the view itself; viewType is not consulted, so every row uses the
        // same layout.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final BleDeviceBaseBinding layout = (BleDeviceBaseBinding) DataBindingUtil.inflate(inflater, R.layout.ble_scan_result_item, parent, false);
        CommonUtils.checkNotNullValue(layout, "inflate(LayoutInflater.f\u2026.context), parent, false)");
        return new ViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;
        // position comes from the item count at the last adapter notification, so assigning a
        // shorter devices array without notifying the adapter lets this index run past the end.
        final BleDevice device = devices[position];
        CommonUtils.checkNotNullParam(device, "device");

        // For a headset the name is passed with a suffix of the localized headset label in
        // parentheses; otherwise the suffix is empty.
        final String name =
                CommonUtils.formatString(device.name, device.headset ? "(" + holder.getString2(R.string.headset) + ")" : "");
        holder.binding.titleView.setText(name);

        final String status;
        // Only CONNECTED and CONNECTING show a status. Any other RxAndroidBle state, such as
        // DISCONNECTED, sets empty text, so a recycled row keeps no stale status.
        switch (device.connectionState) {
            case CONNECTED:
                status = holder.getString2(R.string.connected);
                break;
            case CONNECTING:
                status = holder.getString2(R.string.connecting);
                break;
            default:
                status = "";
                break;
        }
        holder.binding.statusView.setText(status);

        // The icon is chosen in this order: a case-sensitive substring "ASB" first, then "APTT",
        // then an exact match of the whole name in iconMap, else the "Unknown" entry. For example
        // "C400-XT" maps to its own drawable, while "c400-xt" or "C400-XT 2" falls through to the
        // generic icon. A name containing both ASB and APTT gets the ASB icon.
        final Integer icon = kotlin.text.StringsKt.contains(device.name, "ASB", false)
                ? R.drawable.ble_asb
                : kotlin.text.StringsKt.contains(device.name, "APTT", false)
                ? R.drawable.ble_ainavr
                : holder.iconMap.containsKey(device.name)
                ? holder.iconMap.get(device.name)
                : holder.iconMap.get("Unknown");

        final Drawable iconDrawable =
                icon != null ? ContextCompat.getDrawable(holder.binding.getRoot().getContext(), icon) : null;

        if (iconDrawable != null)
            holder.binding.iconView.setImageDrawable(iconDrawable);

        // The listener is replaced on every bind, so a click on a recycled row carries the device
        // currently bound to it rather than an earlier one.
        holder.binding.getRoot().setOnClickListener(
                new DispatchingClickListener(
                        device,
                        this,
                        6
                )
        );
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(OnDeviceClickListener listener, BleDevice device);
    }

    /**
     * equals and hashCode both cover all four fields in the same order, so two devices are equal
     * only when MAC, name, state and headset flag all match.
     */
    public static final class BleDevice {
        public final String macAddress;
        public final String name;
        public final RxBleConnection.RxBleConnectionState connectionState;
        public final boolean headset;

        public BleDevice(final String macAddress, final String name, final RxBleConnection.RxBleConnectionState connectionState, final boolean headset) {
            this.macAddress = macAddress;
            this.name = name;
            this.connectionState = connectionState;
            this.headset = headset;
        }

        @Override
        public final String toString() {
            final StringBuilder builder = new StringBuilder("BleDevice(macAddress=");
            builder.append(this.macAddress);
            builder.append(", name=");
            builder.append(this.name);
            builder.append(", connectionState=");
            builder.append(this.connectionState);
            builder.append(", headset=");
            builder.append(this.headset);
            builder.append(')');
            return builder.toString();
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BleDevice)) {
                return false;
            }
            final BleDevice other = (BleDevice) o;
            if (!CommonUtils.areEqual(this.macAddress, other.macAddress)) {
                return false;
            }
            if (!CommonUtils.areEqual(this.name, other.name)) {
                return false;
            }
            if (this.connectionState != other.connectionState) {
                return false;
            }
            return this.headset == other.headset;
        }

        @Override
        public final int hashCode() {
            // For field hashes a, b, c and flag h the result is ((a*31 + b)*31 + c)*31 + h, where
            // h is 1 for a headset and 0 otherwise.
            int result = this.macAddress.hashCode() * 31;
            result = (this.name.hashCode() + result) * 31;
            result = (this.connectionState.hashCode() + result) * 31;
            return result + (this.headset ? 1 : 0);
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        public static final int TYPE_DEFAULT = 0;
        public final BleDeviceBaseBinding binding;
        public final Map<String, Integer> iconMap;

        public ViewHolder(final BleDeviceBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The map is built once per holder, so every view holder keeps its own copy. Keys are
            // exact device names, and "Unknown" is the fallback that the bind step relies on.
            this.iconMap = kotlin.collections.MapsKt.mapOf(new Pair("Unknown", R.drawable.ic_audiowidget_show_path_selected_bluetooth_device_ics), new Pair("Blu-PTT", R.drawable.ble_bluptt), new Pair("PTT-Z", R.drawable.ble_pttz), new Pair("C400-XT", R.drawable.ble_blueparrott_c400xt), new Pair("C300-XT", R.drawable.ble_blueparrott_c300xt), new Pair("C350-XT", R.drawable.ble_blueparrott_b350xt), new Pair("B450-XT", R.drawable.ble_blueparrott_b450xt), new Pair("B550-XT", R.drawable.ble_blueparrott_b550xt));
        }

        /**
         * Resolves the string resource against the row's own context, so the text follows that
         * context's locale and configuration.
         */
        public final String getString2(final int resId) {
            final String string = this.binding.getRoot().getContext().getString(resId);
            CommonUtils.checkNotNullValue(string, "layout.root.context.getString(this)");
            return string;
        }
    }
}
