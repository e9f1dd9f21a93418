package com.garvarex.troy;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerPackageTest {
    @Test
    public void isManagedProfileResolvesThroughThePackage() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new UserManagerPackage().createNativeModules(context);
        UserManagerModule module = (UserManagerModule) modules.get(0);
        List<Object> settled = new ArrayList<>();
        module.isManagedProfile(new Promise() {
            public void resolve(Object value) { settled.add(value); }
            public void reject(String code, String message) { settled.add(code); }
            public void reject(String code, String message, Throwable throwable) { settled.add(code); }
            public void reject(Throwable throwable) { settled.add(throwable); }
        });
        assertEquals("UserManagerModule", module.getName());
        assertEquals(List.of(false), settled);
    }
}
