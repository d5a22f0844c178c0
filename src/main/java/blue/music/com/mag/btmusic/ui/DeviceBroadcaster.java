/*
 * A RecyclerView adapter that turns the caller's list of DeviceItem rows into device_item views.
 * onCreateViewHolder inflates one row, and the Row constructor looks up its four views a single
 * time. onBindViewHolder then copies the item at the given position into those views. The adapter
 * reads the caller's list directly and does not copy it, so getItemCount reports the list's
 * current size.
 */
package blue.music.com.mag.btmusic.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import blue.music.com.mag.bluetoothstereo.R;

/**
 * Shows each bonded device with its icon, name, profile names and address.
 */
public class DeviceBroadcaster extends RecyclerView.Adapter<DeviceBroadcaster.Row> {

    /**
     * The main screen, set by MainActivity.onStart.
     */
    public static Activity activity;

    private final Context context;
    private final ArrayList<DeviceItem> items;

    public DeviceBroadcaster(Context context, ArrayList<DeviceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself; attaching it
        // here as well would give the view a parent twice.
        return new Row(LayoutInflater.from(context).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        DeviceItem item = items.get(position);
        row.icon.setImageResource(item.iconId);
        row.name.setText(item.name);
        row.description.setText(item.description);
        row.address.setText(item.address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the row's views, so binding a new position only sets text and images and never
     * searches the layout again.
     */
    static class Row extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;
        final TextView address;

        Row(View view) {
            super(view);
            icon = view.findViewById(R.id.deviceIcon);
            name = view.findViewById(R.id.deviceName);
            description = view.findViewById(R.id.deviceDescription);
            address = view.findViewById(R.id.deviceAddress);
        }
    }
}
