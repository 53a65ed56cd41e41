/*
 * Lists Bluetooth devices in an ArrayAdapter and skips any whose address is already listed. Each
 * row shows the name and the address in the TextView with id name inside the given layout.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

/**
 * The pens found by a Bluetooth scan, each once, with name and address.
 */
public class BLEDeviceItemAdapter extends ArrayAdapter<BluetoothDevice> {
    private final int layout;

    public BLEDeviceItemAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    /** Adds the device unless one with its address is listed already. */
    public void addItem(BluetoothDevice device) {
        // Linear scan of the current items; addresses compare exactly, so a device seen again in
        // later scan results is added once.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getAddress().equals(device.getAddress())) {
                return;
            }
        }
        add(device);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new row only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        BluetoothDevice device = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(device.getName() + "  " + device.getAddress());
        return convertView;
    }
}
