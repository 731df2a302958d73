package com.dorvania;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.model.Model;
import com.dorvania.model.internal.network.VolleyConfig;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.tasks.TaskDispatcher;
import com.dorvania.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The opening of every test of the app: the replacement server starts before Robolectric creates
 * the app from its manifest, each test starts logged out (the model is one per process and keeps
 * its login and store from test to test), and the screens a test opened close after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void startLoggedOut() throws Exception {
        // The last test's requests still on their way would answer 401 and log this test out:
        // Volley's are cancelled, the model's own are let finish while their user is logged in.
        VolleyConfig.requestQueue().cancelAll(request -> true);
        Field executor = TaskDispatcher.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) executor.get(Model.config().tasks());
        TestServer.waitFor("the last test's requests", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Model.account().logout(true);
    }

    /**
     * Pauses and stops the screens the test opened: a started screen keeps taking the model's
     * events into the next test. They are not destroyed, as a picture may still be loading into one.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop();
        }
        opened.clear();
    }

    /** Starts the screen as the system does (intent null: the screen's own); it closes after the test. */
    protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The last start of this service the app asked for (Robolectric only records it). */
    protected static Intent startedService(Class<?> serviceClass) {
        Intent started = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                started = intent;
            }
        }
        assertNotNull(serviceClass.getSimpleName() + " not started", started);
        return started;
    }

    /** Runs each start of the upload service the app asks for, as the system would, until done holds. */
    protected static void runUploads(String what, Callable<Boolean> done) throws Exception {
        TestServer.waitFor(what, () -> {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (FileUploadService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildIntentService(FileUploadService.class, service).create().handleIntent();
                }
            }
            return done.call();
        });
    }

    /** Lays the view out on a 480 x 800 screen, so lists make their rows. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The views of this class in the tree, in order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of this class in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = views(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first text view in the tree showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
