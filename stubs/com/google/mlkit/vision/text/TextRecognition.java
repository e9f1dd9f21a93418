/* Stand-in for ML Kit's TextRecognition (ML Kit is not served here): makes text recognizers. No
 * recognizer is wired in yet, so every image reads as no text; after close it fails. */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            private volatile boolean closed;

            @Override
            public Task<Text> process(InputImage image) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("TextRecognizer is closed"));
                }
                return Tasks.forResult(new Text("", new ArrayList<>()));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
