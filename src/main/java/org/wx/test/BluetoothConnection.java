package org.wx.test;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Outgoing serial-port (SPP) connection to a Bluetooth printer. State changes go to the handler as
 * message 1 (state in arg1); the connected device's name as message 4 ("device_name" in its data).
 */
@SuppressLint("MissingPermission")
public class BluetoothConnection {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final String TAG = "BluetoothConnection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private int state = STATE_NONE;
    // The socket being connected or connected, and its output once connected.
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothConnection(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return this.state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        this.handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Resets to idle, dropping any connection (there is no listening side: we only connect out). */
    public synchronized void start() {
        stop();
    }

    /** Connects to the device on a background thread, dropping any previous connection. */
    public synchronized void connect(final BluetoothDevice device) {
        close();
        final BluetoothSocket s;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            Log.e(TAG, "create socket failed", e);
            setState(STATE_NONE);
            return;
        }
        this.socket = s;
        setState(STATE_CONNECTING);
        new Thread() {
            @Override
            public void run() {
                try {
                    s.connect();
                    connected(device, s);
                } catch (IOException e) {
                    Log.e(TAG, "connect failed", e);
                    failed(s);
                }
            }
        }.start();
    }

    private synchronized void connected(BluetoothDevice device, BluetoothSocket s) throws IOException {
        if (this.socket != s) {
            return; // cancelled or replaced meanwhile (the socket was closed)
        }
        this.out = s.getOutputStream();
        Message msg = this.handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        msg.sendToTarget();
        setState(STATE_CONNECTED);
    }

    private synchronized void failed(BluetoothSocket s) {
        if (this.socket == s) {
            close();
            setState(STATE_NONE);
        }
    }

    /** Writes the bytes to the printer; does nothing unless connected. */
    public synchronized void write(byte[] data) {
        if (this.state != STATE_CONNECTED) {
            return;
        }
        try {
            this.out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /** Closes any connection and goes back to idle. */
    public synchronized void stop() {
        close();
        setState(STATE_NONE);
    }

    private void close() {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            this.socket = null;
            this.out = null;
        }
    }
}
