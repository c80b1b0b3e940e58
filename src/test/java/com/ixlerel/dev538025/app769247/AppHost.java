/*
 * Stands in for the system's handling of services under Robolectric. The constructor creates
 * AudioService and AudioCacheService once, registers their binders for exact bind intents, and
 * records which intents are only ever binds. run then empties the shadow application's queue of
 * started services: each intent goes to the instance already running or to a freshly built one,
 * and the main looper is idled after each. await, rowMenu and tapRow all finish with run, so a
 * test's UI action is followed by the service work it starts. destroy ends the shared services at
 * the end of a test.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.Map;

/**
 * The app's services as a device runs them under Robolectric: the bound services answer with
 * their binders, and started services get the intents that the app sends them.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service instances that last the whole test, keyed by class name; run sends their starts to
     * these instances instead of building new ones.
     */
    final Map<String, Service> running = new HashMap<>();
    /** Started services that a test runs as another class, by class name. */
    final Map<String, Class<? extends Service>> replaced = new HashMap<>();
    /** Robolectric lists a bind among the started services: these intents are only ever bound. */
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<>();

    AppHost() {
        // With storage reported as mounted, code that checks the storage state goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // every track the player is given lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        bindable(AudioService.class, "com.ixlerel.dev538025.app769247.audio.action.START",
                "com.ixlerel.dev538025.app769247.audio.action.PLAY");
        // A single null action, because binds to the cache service carry no action.
        bindable(AudioCacheService.class, (String) null);
    }

    /** The service answers binds with these actions (Robolectric matches bind intents exactly). */
    private void bindable(Class<? extends Service> type, String... actions) {
        // Created once and reused for every bind and start of this class.
        Service service = Robolectric.buildService(type).create().get();
        running.put(type.getName(), service);
        // Only the first action is marked as bind-only, so a start with any other action, such as
        // PLAY, still reaches the service through run.
        bindOnly.add(new Intent.FilterComparison(new Intent(actions[0], null, app, type)));
        for (String action : actions) {
            // Each action gets its own entry because Robolectric compares whole intents; a bind
            // with an action not listed here gets no binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action, null, app, type), new ComponentName(app, type),
                    service.onBind(new Intent()));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) running.get(type.getName());
    }

    /** Hands the started intents to their services and runs the main looper until both are done. */
    void run() throws Exception {
        // Idling first lets work already posted to the main thread issue its starts before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // a start and a bind of the same intent object are one start
            if (intent == last || bindOnly.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            last = intent;
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service != null) {
                // Every start is delivered with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            } else {
                // A class registered in replaced runs in place of the named service, e.g. a test
                // subclass; otherwise the named class is loaded and a new instance is built for
                // this one intent.
                Class<? extends Service> type = replaced.containsKey(name) ? replaced.get(name)
                        : Class.forName(name).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            // Idling after each start lets the service's main-thread work start more services, and
            // the loop picks those up too.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the host until done holds, for at most ten seconds. */
    void await(BooleanSupplier done) throws Exception {
        // Polls every 10 ms and runs the host each round; once ten seconds have passed with done
        // still false, the assert fails the test.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run();
        }
    }

    /** Picks an action (group) from a row's context menu, as the screens build it. */
    void rowMenu(Activity screen, int group, int position) throws Exception {
        // The position becomes the item id, and the group is set as the item's group id.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        run();
    }

    /** Taps a row of the screen's track list. */
    void tapRow(Activity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The list is measured and laid out at 480 by 800 so that its view holders exist; before
        // layout, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run();
    }

    /**
     * Ends only the services kept in running; services built in run for a single intent are not
     * destroyed here.
     */
    void destroy() {
        for (Service service : running.values()) {
            service.onDestroy();
        }
    }
}
