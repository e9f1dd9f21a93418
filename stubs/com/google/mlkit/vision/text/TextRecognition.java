/* Stand-in for ML Kit's TextRecognition (ML Kit is not served here): makes text recognizers that
 * hand on to Tesseract (tess4j over the system's libtesseract and its English data, Debian's
 * tesseract-ocr and tesseract-ocr-eng) reading the image's upright luminance. Each block Tesseract
 * finds is a TextBlock; the whole text is the blocks joined by newlines. If Tesseract can't be
 * loaded, or after close, process fails. */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.util.ArrayList;
import java.util.List;

public final class TextRecognition {
    private static final String TESSDATA = System.getenv("TESSDATA_PREFIX") != null
            ? System.getenv("TESSDATA_PREFIX") : "/usr/share/tesseract-ocr/5/tessdata";

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            private volatile boolean closed;
            private Tesseract tesseract;

            @Override
            public synchronized Task<Text> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("TextRecognizer is closed"));
                }
                try {
                    if (tesseract == null) {
                        tesseract = new Tesseract();
                        tesseract.setDatapath(TESSDATA);
                        tesseract.setLanguage("eng");
                    }
                    List<Text.TextBlock> blocks = new ArrayList<>();
                    List<String> texts = new ArrayList<>();
                    for (Word block : tesseract.getWords(image.uprightLuminance(), TessPageIteratorLevel.RIL_BLOCK)) {
                        String text = block.getText().strip();
                        if (!text.isEmpty()) {
                            blocks.add(new Text.TextBlock(text));
                            texts.add(text);
                        }
                    }
                    return Tasks.forResult(new Text(String.join("\n", texts), blocks));
                } catch (RuntimeException | LinkageError e) {
                    return Tasks.forException(e instanceof Exception ? (Exception) e : new IllegalStateException(e));
                }
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
