/* Host stand-in (the device and its other apps, for the start): device inputs for the microphone
 * (`!audio`), a USB accessory (`!usb`, with ShadowAccessoryUsbManager), the external camera app
 * (`!camera`, `!camera-result`), the dev-tools app (`!devtools`, its service DataSharingService)
 * and the activity's pause and resume (`!pause`, `!resume`). install puts those apps on the device
 * at boot, as a device that has them would: the camera app's capture activity, the dev-tools
 * service for bindService, and a Samsung device's Ethernet settings screen. */
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.provider.MediaStore;

import com.garvarex.devtools.DataSharingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;

final class DeviceAppInputs {
    /** The camera app: its capture activity answers ACTION_IMAGE_CAPTURE and saves the photo to the
     * path given under MediaStore.EXTRA_OUTPUT ("output"). */
    static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
    static final ComponentName DEV_TOOLS = new ComponentName("com.garvarex.devtools", "com.garvarex.devtools.DataSharingService");
    private static final DataSharingService devTools = new DataSharingService();

    private DeviceAppInputs() {
    }

    static void install(Host host) {
        ShadowPackageManager pm = shadowOf(host.app().getPackageManager());
        addActivity(pm, CAMERA, MediaStore.ACTION_IMAGE_CAPTURE);
        addActivity(pm, new ComponentName("com.android.settings", "com.android.settings.Settings$EthernetSettingsActivity"),
                "com.samsung.settings.ETHERNET_SETTINGS");
        shadowOf(host.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(DEV_TOOLS), DEV_TOOLS, devTools);
        ShadowAccessoryUsbManager.printTo(host::print);
    }

    private static void addActivity(ShadowPackageManager pm, ComponentName component, String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Runs a send made by the system for the app (not by the app), leaving it out of `!intents`. */
    static void fromSystem(Runnable send) {
        List<Intent> recorded = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = recorded.size();
        send.run();
        recorded.subList(before, recorded.size()).clear();
    }

    /** `!pause`, `!resume`: the activity pauses or resumes (as when another app comes in front). */
    static void pause(Host host, String args) {
        host.activity().pause();
    }

    static void resume(Host host, String args) {
        host.activity().resume();
    }

    /** `!audio <wav file>`: the microphone's samples from then on are the file's PCM data. */
    static void audio(Host host, String args) throws IOException {
        Microphone mic = new Microphone(Files.readAllBytes(Path.of(args.trim())));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                return mic.read(record, buffer, offset, size);
            }
        });
    }

    /** A WAV file's data chunk, handed out as a microphone does: a read waits for the time its
     * samples take at the recorder's rate, a last short chunk is filled with silence, and once
     * the file is over reads wait and give nothing. */
    static final class Microphone {
        private final byte[] pcm;
        private int position;

        Microphone(byte[] wav) {
            ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
                throw new Host.BadLine("not a RIFF/WAVE file");
            }
            for (int at = 12; at + 8 <= wav.length; at += 8 + ((b.getInt(at + 4) + 1) & ~1)) {
                if (b.getInt(at) == 0x61746164) { // "data"
                    int length = Math.min(b.getInt(at + 4), wav.length - at - 8);
                    pcm = new byte[length];
                    System.arraycopy(wav, at + 8, pcm, 0, length);
                    return;
                }
            }
            throw new Host.BadLine("WAVE file without a data chunk");
        }

        int read(AudioRecord record, byte[] buffer, int offset, int size) {
            int bytesPerSecond = record.getSampleRate() * record.getChannelCount()
                    * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
            try {
                Thread.sleep(size * 1000L / bytesPerSecond);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
            synchronized (this) {
                if (position >= pcm.length) {
                    return 0;
                }
                int n = Math.min(size, pcm.length - position);
                System.arraycopy(pcm, position, buffer, offset, n);
                java.util.Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
                position += n;
                return size;
            }
        }
    }

    /** `!usb attach <manufacturer> <model>`, `!usb detach`, `!usb write <text>`. */
    static void usb(Host host, String args) throws IOException {
        String[] a = args.trim().split("\\s+", 2);
        UsbManager manager = host.app().getSystemService(UsbManager.class);
        ShadowAccessoryUsbManager usb = (ShadowAccessoryUsbManager) shadowOf(manager);
        switch (a[0]) {
            case "attach": {
                String[] name = a.length > 1 ? a[1].split("\\s+") : new String[0];
                if (name.length != 2) {
                    throw new Host.BadLine("expected !usb attach <manufacturer> <model>");
                }
                detach(host, manager, usb);
                usb.setAttachedUsbAccessory(new UsbAccessory(name[0], name[1], null, "1.0", null, "0001"));
                break;
            }
            case "detach":
                detach(host, manager, usb);
                break;
            case "write":
                ShadowAccessoryUsbManager.write(a.length > 1 ? a[1] : "");
                break;
            default:
                throw new Host.BadLine("expected !usb attach|detach|write");
        }
    }

    /** As Android: the connection ends, the grant goes, and ACTION_USB_ACCESSORY_DETACHED goes out. */
    private static void detach(Host host, UsbManager manager, ShadowAccessoryUsbManager usb) throws IOException {
        UsbAccessory[] attached = manager.getAccessoryList();
        if (attached == null) {
            return;
        }
        ShadowAccessoryUsbManager.hangUp();
        usb.setAttachedUsbAccessory(null);
        usb.revokePermission(attached[0], host.app().getPackageName());
        Intent detached = new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, attached[0]);
        fromSystem(() -> host.app().sendBroadcast(detached));
    }

    /** `!camera <jpeg file>`: the camera app saves that photo where it was asked to and answers
     * RESULT_OK. */
    static void camera(Host host, String args) throws IOException {
        ShadowActivity activity = shadowOf(host.activity().get());
        ShadowActivity.IntentForResult request = cameraRequest(host, activity);
        String path = request.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        if (path == null) {
            activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            throw new Host.BadLine("the camera app got no path under " + MediaStore.EXTRA_OUTPUT + "; it canceled");
        }
        Files.copy(Path.of(args.trim()), Path.of(path), StandardCopyOption.REPLACE_EXISTING);
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** `!camera-result <code> [extras json]`: the camera app answers with that code (0 canceled,
     * -1 OK, 963 ...) and those extras (strings, booleans, numbers as int or double). */
    static void cameraResult(Host host, String args) throws Exception {
        String[] a = args.trim().split("\\s+", 2);
        ShadowActivity activity = shadowOf(host.activity().get());
        int code = Integer.parseInt(a[0]);
        Intent data = new Intent();
        JSONObject extras = new JSONObject(a.length > 1 ? a[1] : "{}");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = extras.get(key);
            if (v instanceof Boolean) {
                data.putExtra(key, (Boolean) v);
            } else if (v instanceof Integer) {
                data.putExtra(key, (Integer) v);
            } else if (v instanceof Number) {
                data.putExtra(key, ((Number) v).doubleValue());
            } else {
                data.putExtra(key, String.valueOf(v));
            }
        }
        activity.receiveResult(cameraRequest(host, activity).intent, code, data);
    }

    /** The app's latest start-for-result, which the camera app must be the one to answer. */
    private static ShadowActivity.IntentForResult cameraRequest(Host host, ShadowActivity activity) {
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        if (request == null) {
            throw new Host.BadLine("no activity was started for a result");
        }
        ResolveInfo target = host.app().getPackageManager().resolveActivity(request.intent, 0);
        if (target == null || !CAMERA.getClassName().equals(target.activityInfo.name)) {
            throw new Host.BadLine("the camera app doesn't answer " + request.intent.getAction());
        }
        return request;
    }

    /** `!devtools`: `devtools <json>`, what the dev-tools app's service holds by package and key. */
    static void devtools(Host host, String args) {
        host.print("devtools " + Host.json(devTools.values()));
    }
}
