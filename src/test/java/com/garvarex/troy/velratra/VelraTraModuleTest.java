package com.garvarex.troy.velratra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelraTraModuleTest {
    @Test
    public void showAndLogsComputeThroughTheNativeLibrary() {
        VelraTraModule module = (VelraTraModule) new VelraTra()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        List<Object> out = new ArrayList<>();
        module.show(3, 4, args -> out.add(args));
        assertArrayEquals(new Object[] {null, "x times y is 12.000000"}, (Object[]) out.get(0));
        assertEquals("x times y is 12.000000", ShadowToast.getTextOfLatestToast());
        PromiseImpl promise = new PromiseImpl(args -> out.add(args[0]), args -> out.add(args[0]));
        String log = "[{\"at\": 1, \"msg\": \"start\"}, {\"at\": 2, \"msg\": \"stop\"}]";
        module.logsCurrentStateSummary(log, promise);
        module.logsDetailedHistory(log, new PromiseImpl(args -> out.add(args[0]), null));
        module.logsCurrentStateSummary("[]", new PromiseImpl(args -> out.add(args[0]), null));
        module.logsDetailedHistory("[]", new PromiseImpl(args -> out.add(args[0]), null));
        assertEquals(List.of("{\"entries\":2,\"latest\":{\"at\":2,\"msg\":\"stop\"}}",
                "[{\"at\":1,\"msg\":\"start\"},{\"at\":2,\"msg\":\"stop\"}]",
                "{\"entries\":0,\"latest\":null}", "[]"), out.subList(1, 5));
    }
}
