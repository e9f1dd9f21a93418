/*
 * Feeds three synthetic 400x200 frames through the host's frame command and checks what the frame
 * processor reports for each: a QR code, a line of printed text, and an empty white frame. One
 * booted Host is reused for all three, after one bare run() call before the first frame. blank and
 * png build each frame as a PNG file on disk whose path the command receives. event checks that a
 * frame produced exactly one result line and parses its JSON payload.
 */
package com.garvarex.troy.frameprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrFrameProcessorTest {
    /**
     * Prefix of the single line the host prints for a frame with results; event strips it to reach
     * the JSON payload.
     */
    private static final String EVENT = "event onFrameProcessorResult ";

    @Test
    public void framesOfAQrCodeOfWordsAndOfNothing() throws Exception {
        Host host = new Host().boot();
        host.run();
        BufferedImage qr = blank();
        BitMatrix bits = new QRCodeWriter().encode("TRUCK-42", BarcodeFormat.QR_CODE, 200, 200);
        // The 200x200 QR matrix fills the left square of the 400-wide white frame, and setRGB with
        // 0 paints each set module black.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) if (bits.get(x, y)) qr.setRGB(x, y, 0);
        JSONObject result = event(host.run("!frame " + png(qr)));
        assertEquals("TRUCK-42", result.getJSONObject("barcodes").getJSONArray("barcodes").getJSONObject(0).getString("rawValue"));

        BufferedImage words = blank();
        Graphics2D g = words.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        // The text baseline sits at y=110, so the 40-point text lies within the 200-pixel height.
        g.drawString("LOAD READY", 40, 110);
        assertTrue(event(host.run("!frame " + png(words))).getJSONObject("ocr").getString("resultText").contains("LOAD READY"));

        // A plain white frame produces no output line at all, so the result is an empty list
        // rather than an event with empty results.
        assertEquals(List.of(), host.run("!frame " + png(blank())));
    }

    /**
     * Fails unless the host printed exactly one line carrying the event prefix, using the line
     * itself as the failure message, then parses the rest as JSON.
     */
    private static JSONObject event(List<String> lines) throws Exception {
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith(EVENT));
        return new JSONObject(lines.get(0).substring(EVENT.length()));
    }

    /**
     * The white fill is needed because a new TYPE_INT_RGB image starts all black, which would
     * leave nothing to read.
     */
    private static BufferedImage blank() {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 200);
        return image;
    }

    /**
     * The file is removed when the JVM exits, so each frame lasts for the whole test run and the
     * returned path stays readable by the host command.
     */
    private static String png(BufferedImage image) throws Exception {
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
