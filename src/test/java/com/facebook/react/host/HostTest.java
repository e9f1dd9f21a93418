/*
 * Boots the app once, checks that three known modules are registered, and checks that one module
 * call line comes back as a resolve line with false.
 */
package com.facebook.react.host;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void bootsTheAppWithItsPackagesAndServesALine() {
        Host host = new Host().boot();
        assertTrue(host.modules().keySet().containsAll(List.of("UserManagerModule", "TelematicsDataModule", "OpenEthCfg")));
        assertTrue(host.run("UserManagerModule.isManagedProfile()").contains("resolve UserManagerModule.isManagedProfile false"));
    }
}
