/*
 * Stands in for the React Native runtime under Robolectric. The constructor makes a plain Activity
 * the context's current activity, captures device events into jsEvents and takes the reader module
 * from its package. init then sets the module up, and openBook calls the module, launches the
 * PlayerActivity it asked for and waits for it to load. The static readers list outlives each
 * host, so a new host first strips the fragments of readers left over from earlier tests.
 */
package pt.pelbelix.ebooks.reader.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rentalio.bookreader.views.audiobook.services.AudioBookService;
import com.rentalio.commons.KitabooSDK;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.pelbelix.ebooks.reader.RNEbooksReaderModule;
import pt.pelbelix.ebooks.reader.RNEbooksReaderPackage;

/**
 * Does React Native's part, and no more: a ReactApplicationContext around a current activity,
 * the module that RNEbooksReaderPackage registers, and the module's calls as JS makes them.
 */
public final class ReactHost {

    /**
     * The module starts its intents for a result from this activity, and openBook reads the next
     * such intent from its shadow.
     */
    public final Activity activity;
    public final ReactApplicationContext context;
    public final RNEbooksReaderModule module;
    /** What JS gets from the device event emitter: the event's name, then its payload. */
    public final List<Object> jsEvents = new ArrayList<>();

    /** The readers that openBook opened and that are still open. */
    private static final List<ActivityController<PlayerActivity>> readers = new ArrayList<>();

    public ReactHost() {
        // Runs first, so that old readers are cleared before this host's reader can post anything
        // on the shared bus.
        closeEarlierReaders();
        // The host app's merged manifest starts WorkManager; closing a book enqueues its upload.
        try {
            // getInstance throws IllegalStateException when WorkManager was never initialized.
            // Only in that case is it initialized with a default configuration, so a second host
            // in the same application reuses the existing one.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notStarted) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the device event emitter is replaced; every other JS module goes through the normal
        // context lookup.
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
                    return super.getJSModule(jsInterface);
                }
                // A dynamic proxy answers every emitter method the same way: it appends the first
                // two arguments, so each emit adds exactly two entries, the name and then the
                // payload.
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        (proxy, method, args) -> {
                            jsEvents.add(args[0]);
                            jsEvents.add(args[1]);
                            return null;
                        }));
            }
        };
        // onHostResume makes activity the context's current activity, which the module uses to
        // start the reader for a result.
        context.onHostResume(activity);
        // The cast assumes that the reader module is the first one the package lists.
        NativeModule registered = new RNEbooksReaderPackage().createNativeModules(context).get(0);
        module = (RNEbooksReaderModule) registered;
    }

    /** initKitaboo as JS calls it; the service root then points at the given local server. */
    public ReactHost init(String proxyUrl, String serviceRoot) {
        // The service URL is set after the module's init, so this value is the one in place when a
        // book opens.
        module.initKitaboo(proxyUrl, 7, 9);
        KitabooSDK.setServiceUrl(serviceRoot);
        return this;
    }

    /**
     * openBook as JS calls it, then the intent that it started, launched; the reader has loaded the
     * book when this returns.
     */
    public ActivityController<PlayerActivity> openBook(String mediaPath, String lastPageSync) {
        // Robolectric binds no service by itself: the media player gets the real AudioBookService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioBookService.class),
                Robolectric.setupService(AudioBookService.class).onBind(new Intent()));
        // Apart from mediaPath and lastPageSync, every argument is a fixed sample value.
        module.openBook(mediaPath, 42, "9780000000001", "1", 1001, "gpe-token", "Learner", "{}", "kat-token",
                lastPageSync, "Ana", "Silva", "ana@example.org", "127.0.0.1", "");
        // Reads the intent the module started for a result from the host activity. If the module
        // started none, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        // setup() takes the reader through create, start, post-create, resume and visible. The
        // controller is recorded before settling so that a later host can close it.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        readers.add(player);
        // Gives background loads time to post back, so the reader returned here has finished
        // loading.
        settle();
        return player;
    }

    /**
     * Robolectric leaves the readers of earlier tests open. Their fragments go, as when a book
     * closes, so that they stop taking the events that the next reader sends on the shared bus.
     */
    private static void closeEarlierReaders() {
        // The explicit iterator lets entries be removed while the list is being walked.
        for (Iterator<ActivityController<PlayerActivity>> open = readers.iterator(); open.hasNext(); ) {
            PlayerActivity reader = open.next().get();
            // Robolectric gives each test a fresh application, so a reader whose application
            // differs from the current one comes from an earlier test; readers of the current test
            // are kept.
            if (reader.getApplication() != RuntimeEnvironment.getApplication()) {
                open.remove();
                // A destroyed fragment manager refuses transactions, so such readers are only
                // dropped from the list.
                if (!reader.getSupportFragmentManager().isDestroyed()) {
                    FragmentTransaction close = reader.getSupportFragmentManager().beginTransaction();
                    for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
                        close.remove(fragment);
                    }
                    // Runs the removals at once and does not throw even if the activity has
                    // already saved its state.
                    close.commitNowAllowingStateLoss();
                }
            }
        }
    }

    /** Lets the readers finish what they load on background threads and post back (2 s at most). */
    public static void settle() {
        // Forty rounds of idling followed by a 50 ms sleep give about 2 s of waiting at most.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored. Once it is set, every later sleep throws at
                // once, so the remaining rounds only idle the looper.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs whatever was posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }
}
