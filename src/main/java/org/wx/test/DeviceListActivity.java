package org.wx.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired and the discovered Bluetooth devices (rows "name\naddress"); a tapped row
 * returns its address as EXTRA_DEVICE_ADDRESS. The ListView is the content view.
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends Activity {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> devices;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择打印机");
        this.devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(this.devices);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String row = devices.getItem(position);
                bluetoothAdapter.cancelDiscovery();
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1)));
                finish();
            }
        });
        setContentView(listView);

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : this.bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        this.bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        String name = device.getName();
        String row = name == null ? device.getAddress() : name + "\n" + device.getAddress();
        if (this.devices.getPosition(row) < 0) {
            this.devices.add(row);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(this.receiver);
    }
}
