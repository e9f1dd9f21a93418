/*
 * Robolectric tests that boot the app in a Host, feed it script lines through run and compare the
 * output lines it returns, which read as resolve, reject, event, callback and similar entries.
 * Lines beginning with an exclamation mark are host commands, such as supplying an audio file,
 * attaching USB, pausing or returning a camera result; the other lines call native module methods
 * by name. Some tests go past the script into Robolectric shadows, or into module objects from
 * host.modules(), to check sent broadcasts, started activities and service connections.
 */
package com.facebook.react.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Environment;

import com.garvarex.devtools.DataSharingService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void microphoneStreamsTheFilesChunksAfterTheFirstTwo() throws Exception {
        byte[] pcm = new byte[20000]; // 1.25 s at 8 kHz, 16-bit mono: five 4000-byte chunks
        for (int i = 0; i < pcm.length; i++) {
            // Adding the chunk number i / 4000 makes the five chunks differ byte for byte: byte 0
            // of chunk 0 is 0, while byte 0 of chunk 1 is (byte) (28000 + 1) = 97.
            pcm[i] = (byte) (i * 7 + i / 4000);
        }
        File wav = tmp.newFile("a.wav");
        // The standard 44-byte little-endian WAV header is followed by the PCM data.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the file length minus 8 (36 + 20000 = 20036); the format is PCM (1) with
        // one channel at 8000 Hz and 16 bits, so the byte rate is 8000 × 2 = 16000 and the block
        // align is 2.
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(wav.toPath(), b.array());
        Host host = new Host().boot();
        host.run();
        List<String> out = new ArrayList<>(host.run("!audio " + wav, "AudioStreamModule.initOptions({\"sampleRate\":8000,\"channels\":1,\"bitsPerSample\":16})",
                "AudioStreamModule.start()", "!idle 2500", "AudioStreamModule.stop()"));
        List<String> expected = new ArrayList<>();
        // Only chunk indexes 2 to 4 are expected, so the first two chunks (bytes 0 to 7999) must
        // not appear as events; each chunk is 0.25 s of audio at 16000 bytes per second.
        for (int chunk = 2; chunk < 5; chunk++) {
            byte[] c = java.util.Arrays.copyOfRange(pcm, chunk * 4000, chunk * 4000 + 4000);
            expected.add("event data " + Host.json(Base64.getEncoder().encodeToString(c)));
        }
        // Because the comparison is list equality, the stop resolve must come after all three data
        // events and nothing else may appear.
        expected.add("resolve AudioStreamModule.stop null");
        assertEquals(expected, out);
    }

    @Test
    public void usbAccessoryConnectsOnResumeAndTradesFrames() {
        Host host = new Host().boot();
        host.run();
        // The connect event is looked for in the output of the attach followed by a pause and a
        // resume.
        assertTrue(host.run("!usb attach Garvarex VG34", "!pause", "!resume").contains("event UsbDeviceChange {\"state\":true}"));
        assertTrue(host.run("!usb write hello", "!idle 200").contains("event UsbMessageReceived {\"data\":\"hello\"}"));
        // "hé there" has 8 characters, but the send callback reports 9, which matches its UTF-8
        // byte count, since é takes two bytes.
        assertTrue(host.run("UsbAccessory.send(\"h\u00e9 there\")", "!idle 200", "UsbAccessory.isConnected()").containsAll(List.of(
                "callback UsbAccessory.send [9]", "usb h\u00e9 there", "callback UsbAccessory.isConnected [true]")));
        // Detach must produce exactly the disconnect event and then a false isConnected, in that
        // order.
        assertEquals(List.of("event UsbDeviceChange {\"state\":false}", "callback UsbAccessory.isConnected [false]"),
                host.run("!usb detach", "!idle 200", "UsbAccessory.isConnected()"));
        // An accessory whose first attach field differs gives no event on resume, and the module
        // stays disconnected.
        assertEquals(List.of("callback UsbAccessory.isConnected [false]"),
                host.run("!usb attach Other VG34", "!pause", "!resume", "UsbAccessory.isConnected()"));
    }

    @Test
    public void cameraAppPhotosLandInTheFolderAndFailuresReject() throws Exception {
        Host host = new Host().boot();
        host.run();
        File jpeg = tmp.newFile("p.jpg");
        Files.write(jpeg.toPath(), new byte[3000]);
        // This is a shared call prefix; each use appends the last argument and the closing
        // parenthesis.
        String photo = "CameraInterface.getPhoto(\"android.media.action.IMAGE_CAPTURE\", \"output\", {}, ";
        // The !camera line hands the JPEG back as the capture result; the first output line is the
        // resolve that holds the file URL.
        String resolved = host.run(photo + "\"dvir\")", "!camera " + jpeg).get(0);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SamDriver_ExternalCamera");
        String path = resolved.replace("\\/", "/").replaceAll(".*\"file://(.*)\"", "$1");
        // The check passes only for a prefixed name inside the Documents subfolder, with all 3000
        // bytes copied.
        assertTrue(resolved, path.startsWith(dir + "/DVIR_CameraInterface_") && new File(path).length() == 3000);
        // A result code of 0 rejects as canceled, and the other code rejects with the no-camera
        // message; both reject with EUNSPECIFIED.
        assertEquals(List.of("reject CameraInterface.getPhoto EUNSPECIFIED canceled", "reject CameraInterface.getPhoto EUNSPECIFIED No external camera found."),
                host.run(photo + "\"all\")", "!camera-result 0", photo + "\"all\")", "!camera-result 963"));
        File old = new File(dir, "CameraInterface_old.jpg");
        Files.write(old.toPath(), new byte[10]);
        // The file is backdated by 10 days (10 × 86,400,000 ms), and the last assertion expects
        // deleteRecursive(7, true) to have removed it.
        old.setLastModified(System.currentTimeMillis() - 10 * 86_400_000L);
        // deleteFile reports its outcome in the resolved string rather than by rejecting: the
        // source JPEG is not deleted, while the copied photo is.
        assertEquals(List.of("resolve CameraInterface.deleteRecursive true", "resolve CameraInterface.deleteFile \"File could not be deleted.\"",
                        "resolve CameraInterface.deleteFile \"File deleted successfully.\"",
                        "resolve CameraInterface.externalCameraAppInstalled true", "resolve CameraInterface.externalCameraAppInstalled false"),
                host.run("CameraInterface.deleteRecursive(7, true)", "CameraInterface.deleteFile(\"file://" + jpeg + "\")",
                        "CameraInterface.deleteFile(\"file://" + path + "\")", "CameraInterface.externalCameraAppInstalled(\"com.example.camera\")",
                        "CameraInterface.externalCameraAppInstalled(\"com.example.none\")"));
        // The check passes only if the old photo and the copy are gone and the source JPEG still
        // exists.
        assertFalse(old.exists() || new File(path).exists() || !jpeg.exists());
    }

    @Test
    public void devToolsServiceGetsValuesAndLifecycleAfterInit() {
        Host host = new Host().boot();
        host.run();
        // A set call before init resolves with a not-initialized message instead of rejecting.
        // After init, set resolves null, and !devtools shows the stored key beside the last
        // lifecycle event.
        assertEquals(List.of("resolve GarvarexDevToolsBinding.set \"Fleet Data Sharing not initialized\"", "resolve GarvarexDevToolsBinding.init null",
                        "resolve GarvarexDevToolsBinding.set null", "devtools {\"com.garvarex.troy\":{\"GarvarexDriverLastLifecycleEvent\":\"pause\",\"driver\":\"d-17\"}}"),
                host.run("GarvarexDevToolsBinding.set(\"k\", \"v\")", "GarvarexDevToolsBinding.init()", "GarvarexDevToolsBinding.set(\"driver\", \"d-17\")",
                        "!pause", "!devtools"));
        // The lifecycle key follows the latest event, so after the resume it holds resume.
        assertTrue(host.run("!resume", "!devtools").get(0).contains("\"GarvarexDriverLastLifecycleEvent\":\"resume\""));
    }

    @Test
    public void devToolsInitSettlesWhenTheAppIsMissing() {
        Host host = new Host().boot();
        host.run();
        // Robolectric now refuses binds to that component, yet init must still settle, resolving
        // with a not-available message.
        shadowOf(host.app()).declareComponentUnbindable(DeviceAppInputs.DEV_TOOLS);
        assertEquals(List.of("resolve GarvarexDevToolsBinding.init \"Fleet Data Sharing not available\""), host.run("GarvarexDevToolsBinding.init()"));
    }

    @Test
    public void devToolsSetWorksAfterTheServiceRestarts() {
        Host host = new Host().boot();
        host.run("GarvarexDevToolsBinding.init()");
        // The module object is itself the ServiceConnection, so the test calls its callbacks
        // directly to drop the service and connect it again.
        ServiceConnection binding = (ServiceConnection) host.modules().get("GarvarexDevToolsBinding");
        binding.onServiceDisconnected(DeviceAppInputs.DEV_TOOLS);
        binding.onServiceConnected(DeviceAppInputs.DEV_TOOLS, new DataSharingService());
        // After the reconnect, set must resolve null through the new binder.
        assertEquals(List.of("resolve GarvarexDevToolsBinding.set null"), host.run("GarvarexDevToolsBinding.set(\"k\", \"v\")"));
    }

    @Test
    public void agentGetsAnExplicitBroadcastWithTypedExtras() {
        Host host = new Host().boot();
        host.run();
        // A valid action with string, number and boolean extras resolves; an empty action rejects
        // as invalid; an object value rejects as an unsupported extra type.
        assertEquals(List.of("resolve GarvarexAgentIntegration.sendIntentToAgent null",
                        "reject GarvarexAgentIntegration.sendIntentToAgent EUNSPECIFIED Invalid Action: .",
                        "reject GarvarexAgentIntegration.sendIntentToAgent EUNSPECIFIED Extra type for m not supported."),
                host.run("GarvarexAgentIntegration.sendIntentToAgent(\"a.DRIVER\", [{\"key\":\"s\",\"value\":\"v\"},{\"key\":\"n\",\"value\":4},{\"key\":\"b\",\"value\":true}])",
                        "GarvarexAgentIntegration.sendIntentToAgent(\"\", [])", "GarvarexAgentIntegration.sendIntentToAgent(\"a.X\", [{\"key\":\"m\",\"value\":{}}])"));
        Intent sent = broadcast(host, "a.DRIVER");
        // The broadcast is explicit, aimed at a fixed receiver component; the string and boolean
        // keep their types, while the number 4 arrives as the double 4.0.
        assertEquals("com.garvarex.mdm.agent/.DriverAppReceiver v 4.0 true", sent.getComponent().flattenToShortString()
                + " " + sent.getStringExtra("s") + " " + sent.getDoubleExtra("n", 0) + " " + sent.getBooleanExtra("b", false));
    }

    @Test
    public void intentLauncherAndSettingsScreensStartActivities() {
        Host host = new Host().boot();
        host.run();
        // A call with data but no action rejects with INTENT_ERROR; the battery check resolves
        // false in this environment.
        assertEquals(List.of("resolve IntentLauncher.startActivity null", "reject IntentLauncher.startActivity INTENT_ERROR No action specified",
                        "resolve IntentLauncher.isIgnoringBatteryOptimizations false"),
                host.run("IntentLauncher.startActivity({\"action\":\"android.intent.action.VIEW\",\"data\":\"tel:123\",\"flags\":8388608,\"extras\":{\"n\":3,\"t\":true}})",
                        "IntentLauncher.startActivity({\"data\":\"tel:1\"})", "IntentLauncher.isIgnoringBatteryOptimizations()"));
        // Robolectric's record of started activities returns the intent from the first
        // startActivity call.
        Intent started = shadowOf(host.app()).getNextStartedActivity();
        // The flags are the passed 8388608 OR-ed with FLAG_ACTIVITY_NEW_TASK, and the extra n = 3
        // arrives as the double 3.0.
        assertEquals("tel:123 " + (Intent.FLAG_ACTIVITY_NEW_TASK | 8388608) + " 3.0", started.getDataString() + " " + started.getFlags() + " " + started.getDoubleExtra("n", 0));
        // The two settings calls produce no lines of their own; only !intents reports output, one
        // line per started activity.
        assertEquals(List.of("intent activity android.settings.WIFI_SETTINGS {}", "intent activity com.samsung.settings.ETHERNET_SETTINGS {}"),
                host.run("OpenEthCfg.showEthernetSettings()", "OpenEthCfg.showWifiSettings()", "!intents"));
    }

    @Test
    public void configurationChangeIsBroadcast() {
        Host host = new Host().boot();
        host.run("!config landscape");
        // The broadcast carries the new Configuration as the newConfig extra, and its orientation
        // must follow the !config line.
        Configuration config = broadcast(host, "onConfigurationChanged").getParcelableExtra("newConfig", Configuration.class);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, config.orientation);
    }

    private static Intent broadcast(Host host, String action) {
        // orElseThrow makes a missing broadcast fail the test with NoSuchElementException rather
        // than return null.
        return shadowOf(host.app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().orElseThrow();
    }
}
