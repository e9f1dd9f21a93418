/*
 * Bridges a USB accessory to React Native JavaScript. On each host resume it drops a connection
 * whose reader thread has ended or whose descriptors are invalid, then tries the first attached
 * accessory: it asks the user for permission when needed, or opens a file descriptor once
 * permission is held. A broadcast receiver finishes the permission round trip and tears down on
 * detach. Outgoing strings are framed with a 4-byte little-endian length and written in chunks,
 * and a background thread reads frames with the same header and emits them as events. The
 * connection state, streams and thread are shared and guarded by the module's monitor, and every
 * state change is pushed to JS.
 */
package com.garvarex.troy;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class UsbAccessoryModule extends ReactContextBaseJavaModule implements LifecycleEventListener, Runnable
{
    private static final String TAG = "UsbAccessoryModule";
    private static final String USB_PERMISSION = "com.garvarex.Driver.action.USB_PERMISSION";
    private static final String CONNECTION_STATE_JS_EVENT_NAME = "UsbDeviceChange";
    private static final String MESSAGE_RECEIVED_JS_EVENT_NAME = "UsbMessageReceived";
    /**
     * Only accessories whose manufacturer equals GARVAREX_MANUFACTURER and whose model is in this
     * list are ever opened by connect.
     */
    private static final List<String> GARVAREX_MODELS = Arrays.asList("VG34", "Thor", "Freya");
    private static final String GARVAREX_MANUFACTURER = "Garvarex";
    /**
     * Upper bound for each write call and each payload read call, and the size of the reader's
     * header buffer; a 40000-byte packet is written as 16384, 16384 and 7232 bytes.
     */
    private static final int MAX_USB_BUFFER_SIZE = 16384;

    private UsbManager mUsbManager;
    private ParcelFileDescriptor mParcelFileDescriptor;
    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private Thread mUsbReadThread;

    public enum ConnectionState
    {
        DISCONNECTED,
        REQUESTING_PERMISSION,
        CONNECTED
    }

    /**
     * Changed only inside connect and disconnect under the module's lock; REQUESTING_PERMISSION
     * records that a permission dialog was already shown, so a second attempt without a grant
     * stops instead of prompting again.
     */
    private ConnectionState mConnectionState;

    public UsbAccessoryModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what makes onHostResume run, and onHostResume is where accessories
        // are scanned and connected.
        reactContext.addLifecycleEventListener(this);
        mUsbManager = (UsbManager)reactContext.getSystemService(Context.USB_SERVICE);
        mConnectionState = ConnectionState.DISCONNECTED;

        IntentFilter filter = new IntentFilter(UsbAccessoryModule.USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);

        // On API 34 and later with a matching target SDK, the platform call with an explicit
        // not-exported flag is used; otherwise ContextCompat applies the same flag in a form older
        // releases accept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            reactContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            reactContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            ContextCompat.registerReceiver(reactContext, usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Handles the reply to the permission request made in connect, plus accessory removal; a grant
     * re-enters connect, which repeats the manufacturer, model and permission checks before
     * opening.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "usbReceiver intent recvd: " + action);
            if (UsbAccessoryModule.USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    // A denial leaves the state at REQUESTING_PERMISSION, so the next onHostResume
                    // calls connect, which finds no permission and falls back to DISCONNECTED
                    // instead of asking again.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        connect(accessory);
                    }
                    else {
                        Log.i(TAG, "usb permision denied");
                    }
                }
            }
            else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                disconnect();
            }
        }
    };

    /**
     * JavaScript reaches this module under this name, not under the class name.
     */
    @Override public String getName() {
        return "UsbAccessory";
    }

    /**
     * Fails without touching the stream when not connected; on success the callback gets the UTF-8
     * byte count of the body, which excludes the 4-byte header that write adds.
     */
    @ReactMethod
    public void send(String message, Callback successCallback, Callback failureCallback) {
        if (mConnectionState != ConnectionState.CONNECTED)
        {
            failureCallback.invoke("USB accessory not connected");
            return;
        }
        try {
            byte[] messageBytes = message.getBytes("UTF-8");
            write(messageBytes);
            successCallback.invoke(messageBytes.length);
        }
        catch (UnsupportedEncodingException e) {
            Log.i(TAG, "write error: " + e.toString());
            failureCallback.invoke(e.toString());
        }
        catch (IOException e) {
            Log.i(TAG, "write error: " + e.toString());
            failureCallback.invoke(e.toString());
        }
    }

    @ReactMethod
    public void isConnected(Callback callback) {
        callback.invoke(mConnectionState == ConnectionState.CONNECTED);
    }

    /**
     * The steps run in order under the lock: return if already connected, reject foreign
     * accessories, then either request permission or open the descriptor and start the reader.
     * CONNECTED is set only after the streams and thread exist, so write never sees CONNECTED with
     * null streams.
     */
    public void connect(UsbAccessory accessory) {
        Log.i(TAG, "attempting to connect to usb accessory");
        synchronized (this) {
            if (mConnectionState == ConnectionState.CONNECTED) {
                Log.i(TAG, "already connected");
                return;
            }

            if (!GARVAREX_MANUFACTURER.equals(accessory.getManufacturer()) || !GARVAREX_MODELS.contains(accessory.getModel())) {
                Log.i(TAG, "attempted to connect to usb accessory with wrong manufacturer/model");
                Log.i(TAG, "accessory manufacturer " + accessory.getManufacturer());
                Log.i(TAG, "accessory model " + accessory.getModel());
                return;
            }

            if (!mUsbManager.hasPermission(accessory)) {
                // Arriving here while already REQUESTING_PERMISSION means the earlier dialog
                // produced no grant, so the state is reset rather than prompting in a loop.
                if (mConnectionState == ConnectionState.REQUESTING_PERMISSION) {
                    Log.i(TAG, "Requested permission and got denied");
                    mConnectionState = ConnectionState.DISCONNECTED;
                    return;
                }
                // The broadcast carries the action that usbReceiver filters on; the platform adds
                // the accessory and grant extras when it delivers the result, so the PendingIntent
                // is mutable, and explicit to this package as Android 14 requires of mutable ones.
                PendingIntent pi = PendingIntent.getBroadcast(getReactApplicationContext(), 0, new Intent(UsbAccessoryModule.USB_PERMISSION).setPackage(getReactApplicationContext().getPackageName()),
                    PendingIntent.FLAG_MUTABLE);
                mUsbManager.requestPermission(accessory, pi);
                mConnectionState = ConnectionState.REQUESTING_PERMISSION;
                return;
            }

            mParcelFileDescriptor = mUsbManager.openAccessory(accessory);
            // The state is left unchanged on failure, so a later resume can try again.
            if (mParcelFileDescriptor == null) {
                Log.i(TAG, "failed to open accessory");
                return;
            }

            // Input and output share one descriptor, so closing it in disconnect ends both
            // directions.
            FileDescriptor fd = mParcelFileDescriptor.getFileDescriptor();
            mInputStream = new FileInputStream(fd);
            mOutputStream = new FileOutputStream(fd);

            mUsbReadThread = new Thread(this);
            mUsbReadThread.start();

            mConnectionState = ConnectionState.CONNECTED;
            emitConnectionState();
        }
    }

    /**
     * A second call finds DISCONNECTED and returns without emitting another event. From the
     * permission-pending state only the flag changes, because no thread or streams exist yet, and
     * an event with state false is still emitted.
     */
    public void disconnect() {
        synchronized (this) {
            if (mConnectionState == ConnectionState.DISCONNECTED)
                return;
            mConnectionState = ConnectionState.DISCONNECTED;
            // The thread and streams only exist once connected, not while requesting permission
            if (mUsbReadThread != null) {
                // interrupt only sets the flag that run checks between reads; it does not by
                // itself release a read already blocked on the stream.
                mUsbReadThread.interrupt();
                mUsbReadThread = null;
            }

            // An IOException from any close is only logged, and the state event below is still
            // emitted.
            try
            {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream = null;
                }
                if (mParcelFileDescriptor != null) {
                    mParcelFileDescriptor.close();
                    mParcelFileDescriptor = null;
                }
            }
            catch (IOException e) {
                Log.i(TAG, "error closing usb streams: " + e.toString());
            }

            emitConnectionState();
        }
    }

    /**
     * Builds a packet of a 4-byte little-endian body length followed by the body; a 5-byte body
     * gives a 9-byte packet starting 05 00 00 00.
     */
    public void write(byte[] message) throws IOException {
        Log.i(TAG, String.format("Writing message of length %d", message.length));

        // Put the length of the message in the 32bit header, then append the body
        byte[] packet = new byte[message.length + 4];
        ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0, message.length);
        System.arraycopy(message, 0, packet, 4, message.length);

        // Chunk the message into MAX_USB_BUFFER_SIZE byte segments
        synchronized (this) {
            // Checking the state and writing every chunk under the lock means disconnect cannot
            // close the stream between chunks and two sends cannot interleave their chunks.
            if (mConnectionState != ConnectionState.CONNECTED)
                throw(new IOException("USB not connected"));
            int numBytesToWrite = packet.length;
            int totalNumBytesWritten = 0;
            while (numBytesToWrite > 0)
            {
                // For a 20000-byte packet the loop writes 16384 bytes at offset 0, then 3616 bytes
                // at offset 16384.
                int numBytesThisIter = Math.min(MAX_USB_BUFFER_SIZE, numBytesToWrite);
                mOutputStream.write(packet, totalNumBytesWritten, numBytesThisIter);
                totalNumBytesWritten += numBytesThisIter;
                numBytesToWrite -= numBytesThisIter;
            }
        }
    }

    @Override
    public void onHostResume() {
        Log.i(TAG, "onHostResume, scanning for usb accessories");

        // validate the usb thread is valid, check the read and write file descriptors are open,
        // if not disconnect and start over.
        if (mUsbReadThread != null && mUsbReadThread.getState() == Thread.State.TERMINATED) {
            Log.i(TAG, "onHostResume, receiver thread is terminated. disconnecting.");
            disconnect();
        }

        // Only the first invalid descriptor found triggers disconnect, and getFD throwing is
        // handled the same way.
        try {
            if (mInputStream != null && !mInputStream.getFD().valid()) {
                Log.i(TAG, "onHostResume, file descriptors invalid. disconnecting.");
                disconnect();
            }

            else if (mOutputStream != null && !mOutputStream.getFD().valid()) {
                Log.i(TAG, "onHostResume, file descriptors invalid. disconnecting.");
                disconnect();
            }

            else if (mParcelFileDescriptor != null && !mParcelFileDescriptor.getFileDescriptor().valid()) {
                Log.i(TAG, "onHostResume, file descriptors invalid. disconnecting.");
                disconnect();
            }
        }
        catch (IOException e) {
            disconnect();
        }

        UsbAccessory[] accessories = mUsbManager.getAccessoryList();

        if (accessories != null && accessories.length > 0) {
            Log.i(TAG, "onHostResume, connecting to accessory");
            // Only the first listed accessory is tried; connect returns at once when already
            // connected, so a repeated resume keeps the existing connection.
            connect(accessories[0]);
        } else {
            Log.i(TAG, "onHostResume, no accessory present. disconnecting.");
            disconnect();
        }
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    /**
     * Each frame starts with a read into buf whose first 4 bytes give the little-endian body
     * length; body bytes in that same read are copied, and the rest is read straight into the
     * message array in chunks of at most MAX_USB_BUFFER_SIZE. A first read shorter than 4 bytes, a
     * negative length, a failed allocation or a short body read drops the frame and keeps looping.
     */
    public void run() {
        Log.i(TAG, "usbReceiver thread started");
        byte[] buf = new byte[MAX_USB_BUFFER_SIZE];
        // Read once: disconnect nulls the field without waiting for this thread, and closing the
        // stream makes a read here fail instead.
        FileInputStream inputStream = mInputStream;
        for (;;) {
            if (Thread.currentThread().isInterrupted()) {
                Log.i(TAG, "usbReceiver thread interrupted, exiting");
                break;
            }

            int numBytesRead;
            try {
                numBytesRead = inputStream.read(buf);
            }
            catch (IOException e) {
                Log.i(TAG, "usb read error: " + e.toString());
                // A header read error ends the thread without calling disconnect; the next
                // onHostResume sees the TERMINATED thread and disconnects.
                return;
            }

            if (numBytesRead == 0)
                continue;

            if (numBytesRead < 4) {
                Log.i(TAG, "usbReceiver expected to read at least 4 bytes, but only read " + Integer.toString(numBytesRead));
                continue;
            }

            // getInt with no index reads bytes 0 to 3, so bytes 01 00 00 00 give a messageSize of
            // 1.
            int messageSize = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
            Log.i(TAG, "Received messageSize " + Integer.toString(messageSize));
            if (messageSize < 0) {
                Log.i(TAG, "usbReceiver received invalid messageSize " + Integer.toString(messageSize));
                continue;
            }
            byte[] message;
            try {
                message = new byte[messageSize];
            } catch (OutOfMemoryError e) {
                Log.i(TAG, "usbReceiver unable to allocate message of size " + Integer.toString(messageSize));
                continue;
            }
            // A 10-byte first read with messageSize 20 copies 6 body bytes here and leaves 14 for
            // the loop; bytes beyond 4 + messageSize in the first read are ignored.
            int messageBytesWritten = Math.min(numBytesRead - 4, messageSize);
            System.arraycopy(buf, 4, message, 0, messageBytesWritten);

            while (messageBytesWritten < messageSize) {
                int numBytesToRead = messageSize - messageBytesWritten;
                try {
                    numBytesToRead = Math.min(MAX_USB_BUFFER_SIZE, numBytesToRead);
                    int numBytesReadPayload = inputStream.read(message, messageBytesWritten, numBytesToRead);
                    // Any short payload read ends the loop, and the incomplete frame is dropped by
                    // the size check below.
                    if (numBytesReadPayload != numBytesToRead) {
                        Log.i(TAG, "read wrong number of bytes " + Integer.toString(numBytesReadPayload));
                        break;
                    }
                    messageBytesWritten += numBytesReadPayload;
                    if (Thread.currentThread().isInterrupted()) {
                        Log.i(TAG, "usbReceiver thread interrupted, exiting");
                        return;
                    }
                } catch (IOException e) {
                    Log.i(TAG, "usb read error: " + e.toString());
                    // Unlike a header read error, a payload read error disconnects right away.
                    disconnect();
                    return;
                }
            }

            if (messageBytesWritten != messageSize) {
                Log.i(TAG, "usbReceiver expected to read " + Integer.toString(messageSize) + " but actually read " + Integer.toString(messageBytesWritten));
                continue;
            }

            WritableMap emitMessage = Arguments.createMap();
            try {
                // If decoding fails, the event is still emitted, but without a data key.
                String messageString = new String(message, "UTF-8");
                Log.i(TAG, "Received message: " + messageString);
                emitMessage.putString("data", messageString);
            } catch (UnsupportedEncodingException e) {
                Log.i(TAG, "usb read error: " + e.toString());
            }

            getReactApplicationContext()
                .getJSModule(RCTDeviceEventEmitter.class)
                .emit(MESSAGE_RECEIVED_JS_EVENT_NAME, emitMessage);
        }
    }

    /**
     * The payload carries only a boolean, so REQUESTING_PERMISSION and DISCONNECTED both reach JS
     * as state false.
     */
    private void emitConnectionState() {
        Log.i(TAG, "Emitting connection state to JS " + mConnectionState.name());
        WritableMap payload = Arguments.createMap();
        payload.putBoolean("state", mConnectionState == ConnectionState.CONNECTED);
        getReactApplicationContext()
            .getJSModule(RCTDeviceEventEmitter.class)
            .emit(CONNECTION_STATE_JS_EVENT_NAME, payload);
    }
}
