/*
 * Streams microphone audio to JavaScript as Base64-encoded raw PCM chunks. initOptions must run
 * first: it fills the format fields from the options map, falling back to 16 kHz, mono, 16-bit and
 * the voice-recognition source, gets the event emitter and builds the AudioRecord. start then
 * begins capture and spawns a worker thread that reads fixed-size chunks and emits each as a
 * "data" event. stop only clears isRecording, which is the sole signal between the calling thread
 * and the worker, and resolves; the worker then leaves its loop and stops the recorder.
 */
package com.garvarex.troy;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AudioStreamModule extends ReactContextBaseJavaModule {
  private final String TAG = "AudioStreamModule";
    private final ReactApplicationContext reactContext;
    private AudioRecord recorder;
    private volatile boolean isRecording;
    /**
     * Minimum buffer size in bytes for the chosen format; it is also the size of every chunk the
     * worker reads and emits.
     */
    private int bufferSize;
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;
    private int sampleRateInHz;
    private int channelConfig;
    private int audioFormat;
    private int audioSource;

    public AudioStreamModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AudioStreamModule";
    }

    @ReactMethod
    public void initOptions(ReadableMap options) {
      sampleRateInHz = 16000;
      if (options.hasKey("sampleRate")) {
        sampleRateInHz = options.getInt("sampleRate");
      }

      channelConfig = AudioFormat.CHANNEL_IN_MONO;
      if (options.hasKey("channels")) {
        // Any channel count other than 2 keeps mono.
        if (options.getInt("channels") == 2) {
          channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }
      }

      audioFormat = AudioFormat.ENCODING_PCM_16BIT;
      if (options.hasKey("bitsPerSample")) {
        // Only 8 selects 8-bit PCM; every other value keeps 16-bit.
        if (options.getInt("bitsPerSample") == 8) {
          audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }
      }

      audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
      if (options.hasKey("audioSource")) {
        audioSource = options.getInt("audioSource");
      }

      isRecording = false;
      eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

      bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
      // The recorder's internal buffer is three times the minimum so capture can run ahead of the
      // worker; a minimum of 1280 bytes gives 3840 bytes inside the recorder while each read stays
      // at 1280.
      int internalBufferSize = bufferSize * 3;  
      // A recorder from an earlier initOptions is released before it is replaced.
      if (recorder != null) {
        recorder.release();
      }
      recorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, internalBufferSize);
    }

    @ReactMethod
    public void start() {
        isRecording = true;
        recorder.startRecording();
        Log.d(TAG, "started recording");

        new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // Read once so every pass of the loop uses the same length the buffer was
                // allocated with.
                int bufferSize = AudioStreamModule.this.bufferSize;
                // Buffer and AudioRecord read length in bytes
                byte[] buffer = new byte[bufferSize];
                int audioDataCount = 0;
                // The flag is checked once per pass, so after stop clears it the loop ends only
                // when the current blocking read returns.
                while (isRecording) {
                  int readBytes = recorder.read(buffer, 0, bufferSize);
                  // Reads that return zero or a negative error code are ignored and do not count
                  // toward the skipped chunks.
                  if (readBytes > 0) {
                    audioDataCount++;

                    // Skip the first two buffers
                    if (audioDataCount > 2) {
                      // Convert byte array to Base64 string
                      String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                      // Only the third and later successful reads are sent, so the first two
                      // chunks after start are dropped; each event carries one chunk as a
                      // single-line Base64 string.
                      eventEmitter.emit("data", encoded);
                    }
                  }
                }
                // Runs on the worker after the loop ends, so the recorder is stopped on the thread
                // that read from it; any exception from read or stop is only logged.
                recorder.stop();
              } catch (Exception e) {
                Log.e(TAG, "Error recording audio stream", e);
              }
            }
        }).start();
    }

    @ReactMethod
    public void stop(Promise promise) {
        // Only clears the flag; the worker notices it and stops the recorder itself.
        isRecording = false;
        promise.resolve(null);
    }
}
