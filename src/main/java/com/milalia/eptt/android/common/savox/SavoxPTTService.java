/*
 * Keeps an RFCOMM connection to one Bluetooth address through a three-state machine in which
 * disabled, connecting and connected are BaseState objects whose overrides decide what start, stop
 * and connection callbacks do. ConnectingThread opens the socket and reports success or failure to
 * whatever currentState is at that moment. ConnectedThread reads bytes and posts each chunk to the
 * handler, then reports loss on error or end of stream. setState first cancels the thread owned by
 * the state being left and then switches. Failed connects retry once a second up to a limit, and a
 * lost connection drops back to connecting.
 */
package com.milalia.eptt.android.common.savox;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.DebugLog;

import com.milalia.eptt.jcommon.Debugger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class SavoxPTTService {

    private static final String TAG = "SPTTServ";
    /**
     * spinCount rises on each failure and retries continue while it is below 10. Failures 1 to 9
     * each schedule another attempt, and the 10th gives up, for 10 attempts in all.
     */
    private static final int SPIN_COUNT_MAX = 10;

    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final Handler mHandler;
    private String address = null;
    /**
     * Overwritten with the remote device's name by ConnectingThread; used in logs and sent as
     * DEVICE_NAME on connect.
     */
    private String name = "Unknown";
    private ConnectedThread mConnectedThread;
    private ConnectingThread mConnectingThread;

    public enum State { DISABLED, CONNECTING, CONNECTED }

    private final DisabledState disabledState = new DisabledState();
    private final ConnectingState connectingState = new ConnectingState();
    private final ConnectedState connectedState = new ConnectedState();
    private BaseState currentState = disabledState;

    private final BluetoothAdapter mAdapter;

    public SavoxPTTService(Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    /**
     * Teardown depends on the state being left, not the target. Leaving DISABLED resets the retry
     * count so each fresh start gets the full attempts. Leaving CONNECTING or CONNECTED closes
     * that state's thread socket. Callers that hand a socket on null the thread field first so it
     * is not closed here.
     */
    private synchronized void setState(State state) {

        switch (currentState.getState()) {

            case DISABLED:
                connectingState.resetSpinCount();
                break;

            case CONNECTING:
                if (mConnectingThread != null) {
                    mConnectingThread.cancel();
                    mConnectingThread = null;
                }
                break;

            case CONNECTED:
                if (mConnectedThread != null) {
                    mConnectedThread.cancel();
                    mConnectedThread = null;
                }
                break;
        }

        switch (state) {

            case DISABLED:
                currentState = disabledState;
                break;

            case CONNECTING:
                currentState = connectingState;
                break;

            case CONNECTED:
                currentState = connectedState;
                break;
        }
    }

    public abstract class BaseState {

        private BaseState() {}

        /**
         * Default for states that are not connecting: a socket arriving after stop or a state
         * change is closed and dropped.
         */
        public void connected(BluetoothSocket socket) {

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {}
            }
        }

        public abstract State getState();
        public void connectionFailed() {}
        public void connectionLost() {}
        public void start() {}
        /**
         * Stop works from every state, moving to DISABLED and so cancelling whichever thread the
         * left state owned.
         */
        public void stop() { setState(State.DISABLED); }
    }

    public final class DisabledState extends BaseState {

        private DisabledState() {}

        /**
         * Only the disabled state starts a connection, so start while connecting or connected does
         * nothing beyond storing the address.
         */
        @Override
        public void start() { 
            // The state must already be CONNECTING before the thread runs, so that its success or
            // failure callbacks reach connectingState rather than the no-op defaults.
            setState(State.CONNECTING);
            mConnectingThread = new ConnectingThread();
            mConnectingThread.start();
        }

        @Override
        public State getState() { return State.DISABLED; }
    }

    public final class ConnectingState extends BaseState {

        private int spinCount = 0;

        private ConnectingState() {}

        @Override
        public void connected(BluetoothSocket socket) {

            Debugger.i(TAG, "connected to " + name + " (" + address + ")");
            // Clearing the count here lets a later loss-and-reconnect cycle get the full number of
            // retries, since moving from CONNECTED to CONNECTING does not reset it.
            spinCount = 0;
            // Nulled before setState so leaving CONNECTING does not call cancel and close the
            // socket just handed over.
            mConnectingThread = null;
            setState(State.CONNECTED);

            mConnectedThread = new ConnectedThread(socket);
            mConnectedThread.start();

            Message msg = mHandler.obtainMessage(SavoxPTT.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(SavoxPTT.DEVICE_NAME, name);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        @Override
        public void connectionFailed() {

            // Runs on the failing ConnectingThread, so the one-second sleep blocks only that
            // thread.
            spinCount++;
            Debugger.e(TAG, "Failed to connect to " + name + ". Spin=" + spinCount);
            if (spinCount < SPIN_COUNT_MAX) {
                try { Thread.sleep(1000); } catch (InterruptedException ie) {}
                // A stop during the sleep moves the state away, and then no new attempt starts.
                if (currentState.getState() == State.CONNECTING) {
                    mConnectingThread = new ConnectingThread();
                    mConnectingThread.start();
                }
            } else {
                Debugger.e(TAG, "Giving up connecting");
                mConnectingThread = null;
                setState(State.DISABLED);
            }
        }

        @Override
        public State getState() { return State.CONNECTING; }

        public void resetSpinCount() { spinCount = 0; }
    }

    public final class ConnectedState extends BaseState {

        private ConnectedState() {}

        @Override
        public void connectionLost() {

            // Holding the lock and rechecking currentState ignores a loss report if the state
            // changed after the caller read currentState, for example through a concurrent stop.
            synchronized (SavoxPTTService.this) {
                if (currentState != this) {
                    return;
                }
                Debugger.e(TAG, "Connection lost to " + name + ". Try again.");
                // Nulled before setState so it does not cancel the thread making this call, which
                // has already closed its stream and socket.
                mConnectedThread = null;
                setState(State.CONNECTING);
            }
            // The wait happens outside the lock so stop can run meanwhile; reconnecting only
            // proceeds if the state is still CONNECTING.
            try { Thread.sleep(1000); } catch (InterruptedException ie) {}
            if (currentState.getState() == State.CONNECTING) {
                mConnectingThread = new ConnectingThread();
                mConnectingThread.start();
            }
        }

        @Override
        public State getState() { return State.CONNECTED; }
    }

    public void start(String address) {

       Debugger.i(TAG, "start to " + address);
       // Stored for the next ConnectingThread, even when the current state ignores start.
       this.address = address;
       currentState.start();
    }

    public void stop() {

        currentState.stop(); 
    }

    public class ConnectingThread extends Thread {

        private BluetoothSocket mmSocket = null;

        private ConnectingThread() {}

        @Override
        @SuppressLint("MissingPermission")
        public void run() {

            Debugger.i(TAG, "connecting start to " + address);
            setName("SavoxConnectThread");

            try {
                // Discovery is cancelled first because an active scan slows down a Bluetooth
                // connect.
                mAdapter.cancelDiscovery();
                BluetoothDevice device = mAdapter.getRemoteDevice(address);
                name = device.getName();
                Debugger.i(TAG, "Got device " + name);
                mmSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                // connect blocks until it succeeds or throws. A cancel that closes the socket from
                // another thread makes it throw, and the failure then goes to currentState, where
                // states other than connecting ignore it.
                mmSocket.connect();
            } catch (Exception e) {
                Debugger.e(TAG, "Failed to connect to Savox");
                DebugLog.exception(e);
                try {
                    if (mmSocket != null) {
                        mmSocket.close();
                    }
                } catch (Exception e1) {}
                currentState.connectionFailed();
                return;
            }

            // Synchronized with setState so the hand-off cannot interleave with stop; if stop
            // already ran, the disabled state's default closes the socket.
            synchronized (SavoxPTTService.this) {
                currentState.connected(mmSocket);
            }
        }

        public void cancel() {

            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException ioe) {}
        }
    }

    public class ConnectedThread extends Thread {

        private final BluetoothSocket mmSocket;
        private InputStream mmInStream = null;

        public ConnectedThread(BluetoothSocket socket) {

            mmSocket = socket;
        }

        @Override
        public void run() {

            // Reused for every read; each message carries a copy trimmed to the bytes actually
            // read.
            byte[] buffer = new byte[1024];

            try {
                mmInStream = mmSocket.getInputStream();
            } catch (Exception e) {
                Debugger.e(TAG, "Failed to get socket input stream for Savox");
                DebugLog.exception(e);
                try {
                    if (mmSocket != null) {
                        mmSocket.close();
                    }
                } catch (Exception e1) {}
                currentState.connectionLost();
                return;
            }

            Debugger.i(TAG, "start connected run loop");
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) {
                        // End of stream is handled the same way as a read error, leading to
                        // connectionLost.
                        throw new IOException("End of stream");
                    }
                    Message msg = mHandler.obtainMessage(SavoxPTT.MESSAGE_READ);
                    Bundle bundle = new Bundle();
                    // The copy is needed because the handler reads the bytes on its own thread
                    // while this loop overwrites buffer with the next read.
                    bundle.putByteArray(SavoxPTT.MESSAGE_DATA, Arrays.copyOf(buffer, bytes));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    DebugLog.exception(e);
                    try {
                        mmInStream.close();
                    } catch (Exception e1) {}
                    try {
                        mmSocket.close();
                    } catch (Exception e1) {}
                    // Only the connected state reacts. After cancel has moved the state elsewhere,
                    // this report is ignored and the loop ends.
                    currentState.connectionLost();
                    break;
                }
            }
        }

        /**
         * Closing the stream and socket makes the blocked read throw, which ends the run loop
         * through its error path.
         */
        public void cancel() {
            try {
                if (mmInStream != null) {
                    mmInStream.close();
                }
            } catch (Exception e) {}
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Exception e) {}
        }
    }
}
