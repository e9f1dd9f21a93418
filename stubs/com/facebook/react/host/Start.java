/* Host stand-in (React Native's host side): the start's entry point (bin/start). Runs Session, a
 * Robolectric test class, through JUnit without JUnit's printing; its one test boots a Host and
 * feeds it standard input's lines until end of input or `!quit`. Protocol lines go to standard
 * output; anything else printed to System.out (Robolectric, the app) goes to standard error. */
package com.facebook.react.host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = {Services.ContextShadow.class, Services.ServiceShadow.class, ShadowAccessoryUsbManager.class})
    public static class Session {
        @Test
        public void serve() throws Exception {
            PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
            Host host = new Host(out).boot();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (!host.handle(line)) {
                    break;
                }
            }
        }
    }
}
