/*
 * Checks the VelraTra module. show(3, 4) answers through a callback and a toast with 12 formatted
 * to six decimals. The log functions take a JSON-array string: the summary gives the entry count
 * and the last entry, and the history re-serializes the array compactly. An empty array yields 0
 * entries and a null latest.
 */
package com.garvarex.troy.velratra;

import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelraTraTest {
    @Test
    public void showMultipliesAndTheLogFunctionsReadTheLog() {
        // A JS string literal holding a JSON array, so its quotes are escaped at two levels.
        String log = "\"[{\\\"at\\\": 1}, {\\\"at\\\": 2, \\\"msg\\\": \\\"stop\\\"}]\"";
        List<String> out = new Host().boot().run("VelraTra.show(3, 4)", "!toasts",
                "VelraTra.logsCurrentStateSummary(" + log + ")", "VelraTra.logsDetailedHistory(" + log + ")",
                "VelraTra.logsCurrentStateSummary(\"[]\")", "VelraTra.logsDetailedHistory(\"[]\")");
        // containsAll ignores order and any other output lines, and the full output is printed
        // when it fails.
        assertTrue(out.toString(), out.containsAll(List.of(
                "callback VelraTra.show [null,\"x times y is 12.000000\"]",
                "toast x times y is 12.000000",
                "resolve VelraTra.logsCurrentStateSummary \"{\\\"entries\\\":2,\\\"latest\\\":{\\\"at\\\":2,\\\"msg\\\":\\\"stop\\\"}}\"",
                "resolve VelraTra.logsDetailedHistory \"[{\\\"at\\\":1},{\\\"at\\\":2,\\\"msg\\\":\\\"stop\\\"}]\"",
                "resolve VelraTra.logsCurrentStateSummary \"{\\\"entries\\\":0,\\\"latest\\\":null}\"",
                "resolve VelraTra.logsDetailedHistory \"[]\"")));
    }
}
