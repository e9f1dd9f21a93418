/* Host stand-in (the device's USB accessory side, for the start): UsbManager as Android answers an
 * app about an attached accessory, extending Robolectric's ShadowUsbManager (which keeps the
 * attached accessory and the grants; registered in src/test/resources/robolectric.properties
 * and on Start's session). requestPermission grants as the user would in the system's dialog and sends the app's
 * PendingIntent filled in with EXTRA_ACCESSORY and EXTRA_PERMISSION_GRANTED; openAccessory hands
 * the app one end of a connected socket pair whose other end is the accessory: each frame
 * [uint32 little-endian length][UTF-8 body] the app writes prints as `usb <text>`, and write(text)
 * sends one. DeviceAppInputs' `!usb` attaches, detaches and writes. */
package com.facebook.react.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

@Implements(UsbManager.class)
public class ShadowAccessoryUsbManager extends ShadowUsbManager {
    private static Consumer<String> printer = line -> { };
    /** The accessory's end of the open connection, and the app's (kept: its descriptor is the app's). */
    private static SocketChannel accessoryEnd;
    private static SocketChannel appEnd;

    static void printTo(Consumer<String> print) {
        printer = print;
    }

    @Implementation
    protected void requestPermission(UsbAccessory accessory, PendingIntent pi) {
        grantPermission(accessory);
        Intent result = new Intent()
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        DeviceAppInputs.fromSystem(() -> {
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, result);
            } catch (PendingIntent.CanceledException e) {
                printer.accept("error usb permission reply: " + e);
            }
        });
    }

    /** As Android: only the attached accessory, only with permission; a new connection each time. */
    @Implementation
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        UsbAccessory[] attached = getAccessoryList();
        if (attached == null || !attached[0].equals(accessory)) {
            throw new IllegalArgumentException(accessory + " is not the attached accessory");
        }
        if (!hasPermission(accessory)) {
            throw new SecurityException("User has not given permission to accessory " + accessory);
        }
        try {
            hangUp();
            Path path = Files.createTempDirectory("usb-accessory").resolve("socket");
            try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
                server.bind(UnixDomainSocketAddress.of(path));
                SocketChannel app = SocketChannel.open(UnixDomainSocketAddress.of(path));
                SocketChannel acc = server.accept();
                synchronized (ShadowAccessoryUsbManager.class) {
                    appEnd = app;
                    accessoryEnd = acc;
                }
                Thread reader = new Thread(() -> readFrames(acc), "usb-accessory");
                reader.setDaemon(true);
                reader.start();
                return new ParcelFileDescriptor(descriptorOf(app));
            } finally {
                Files.deleteIfExists(path);
            }
        } catch (IOException | ReflectiveOperationException e) {
            printer.accept("error usb open: " + e);
            return null;
        }
    }

    /** Sends one frame from the accessory. */
    static synchronized void write(String text) throws IOException {
        SocketChannel end = accessoryEnd;
        if (end == null) {
            throw new Host.BadLine("no open accessory connection");
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(body.length).put(body).flip();
        while (frame.hasRemaining()) {
            end.write(frame);
        }
    }

    /** The accessory goes away: its end closes, so the app's reads end. */
    static synchronized void hangUp() throws IOException {
        SocketChannel end = accessoryEnd;
        accessoryEnd = null;
        if (end != null) {
            end.close();
        }
    }

    private static void readFrames(SocketChannel end) {
        ByteBuffer header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        try {
            while (fill(end, header.clear())) {
                ByteBuffer body = ByteBuffer.allocate(header.getInt(0));
                if (!fill(end, body)) {
                    break;
                }
                printer.accept("usb " + new String(body.array(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the accessory hung up
        }
    }

    private static boolean fill(SocketChannel end, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (end.read(buffer) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The socket's descriptor, for the app's ParcelFileDescriptor: the JDK has no public way to
     * it, so it is read off the channel's FileDescriptor field through sun.misc.Unsafe. */
    private static FileDescriptor descriptorOf(SocketChannel channel) throws ReflectiveOperationException {
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        for (Class<?> c = channel.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == FileDescriptor.class && !Modifier.isStatic(f.getModifiers())) {
                    return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(f));
                }
            }
        }
        throw new NoSuchFieldException("FileDescriptor of " + channel.getClass());
    }
}
