/* Stand-in for ML Kit's Latin TextRecognizerOptions (ML Kit is not served here): the default
 * Latin-script settings. */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
