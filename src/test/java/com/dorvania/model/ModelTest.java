package com.dorvania.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvania.app.BuildFlavour;
import com.dorvania.framework.utils.SystemUtils;
import com.dorvania.model.internal.network.UserAgent;
import com.dorvania.yubl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTest {

    /** Nothing listens on the discard port, so no request can reach a server. */
    private static final String SERVER = "http://127.0.0.1:9";

    @After
    public void clearServerProperty() {
        System.clearProperty("yubl.server");
    }

    @Test
    public void initializeAsTheAppDoesBuildsEverySubModel() {
        Application app = RuntimeEnvironment.getApplication();
        // The same steps as YublAndroidApp.initialise.
        System.setProperty("yubl.server", SERVER);
        String server = System.getProperty("yubl.server");
        BuildFlavour flavour = new BuildFlavour(app, "prod", server, server.replaceFirst("^http", "ws") + "/ws", server + "/web");
        UserAgent userAgent = SystemUtils.getUserAgent(app, app.getString(R.string.user_agent_format));

        Model.initialize(app, flavour.getServer(app), userAgent, "yubl-stickers", app.getString(R.string.error_unknown_error_occurred));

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
        assertEquals(SERVER, Model.getServer().getServerAddress());
        assertTrue(Model.getUserAgent().format().startsWith("Yubl/"));
    }
}
