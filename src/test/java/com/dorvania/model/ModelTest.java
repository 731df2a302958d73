package com.dorvania.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvania.TestServer;
import com.dorvania.app.YublAndroidApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start().getUrl();
    }

    @Test
    public void theAppStartInitialisesEverySubModel() {
        // Robolectric has created YublAndroidApp from the manifest; its onCreate initialised the model.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YublAndroidApp);
        assertTrue(Model.isInitialised());
        assertNotNull(Model.account());
        assertNotNull(Model.conversations());
        assertNotNull(Model.elements());
        assertNotNull(Model.events());
        assertNotNull(Model.interactions());
        assertNotNull(Model.resources());
        assertNotNull(Model.users());
        assertNotNull(Model.yubls());
        assertNotNull(Model.config());
        assertNotNull(Model.config().dal());
        assertNotNull(Model.config().network());
        assertEquals(server, Model.getServer().getServerAddress());
        assertTrue(Model.getUserAgent().format().startsWith("Yubl/"));
    }
}
