package com.garvarex.troy.frameprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mrousavy.camera.frameprocessors.Frame;
import com.mrousavy.camera.frameprocessors.FrameProcessorPlugin;
import com.mrousavy.camera.frameprocessors.FrameProcessorPluginRegistry;
import com.mrousavy.camera.frameprocessors.VisionCameraProxy;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrFrameProcessorTest {
    @Test
    public void framesOfAQrCodeOfWordsAndOfNothing() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        OcrFrameProcessorModule module = (OcrFrameProcessorModule) new OcrFrameProcessorPluginPackage()
                .createNativeModules(context).get(0);
        context.registerNativeModule(module);
        FrameProcessorPlugin plugin = FrameProcessorPluginRegistry.getPlugin("scanText", new VisionCameraProxy(context), null);
        List<ReadableMap> events = new CopyOnWriteArrayList<>();
        ReactContext.setEventListener((name, data) -> events.add((ReadableMap) data));

        BufferedImage qr = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix bits = new QRCodeWriter().encode("TRUCK-42", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) qr.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
        scan(plugin, module, qr);
        assertEquals("TRUCK-42", events.get(0).getMap("barcodes").getArray("barcodes").getMap(0).getString("rawValue"));

        BufferedImage words = blank();
        Graphics2D g = words.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        g.drawString("LOAD READY", 40, 110);
        scan(plugin, module, words);
        assertTrue(events.get(1).getMap("ocr").getString("resultText").contains("LOAD READY"));

        scan(plugin, module, blank());
        assertEquals(2, events.size());
    }

    private static BufferedImage blank() {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 200);
        return image;
    }

    private static void scan(FrameProcessorPlugin plugin, OcrFrameProcessorModule module, BufferedImage image) throws Exception {
        File file = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", file);
        plugin.callback(Frame.fromImageFile(file.getPath()), null);
        for (int i = 0; i < 200 && module.isProcessingFrame(); i++) Thread.sleep(50);
    }
}
