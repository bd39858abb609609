/*
 * Robolectric tests for the React Native bridge module, using ReactHost to supply the module bound
 * to a started activity. They check that the package registers the module under its JS name. They
 * check that initKitaboo fills the SDK's static settings and both theme controllers and sends
 * dictionary lookups through the proxy URL, and that it changes nothing when there is no current
 * activity. They also check that openBook starts PlayerActivity for a result with exactly the
 * expected extras, which the activity then copies into KitabooSDKModel.
 */
package pt.pelbelix.ebooks.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeController;
import com.rentalio.commons.KitabooSDK;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.service.serviceconstant.ServiceConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class RNEbooksReaderModuleTest {

    @Test
    public void packageRegistersTheModuleUnderItsJsName() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The module is expected to be the first, at index 0, in the package's list.
        assertEquals("RNEbooksReaderModule", new RNEbooksReaderPackage().createNativeModules(context).get(0).getName());
    }

    @Test
    public void initKitabooKeepsTheSettingsAndParsesBothThemes() throws Exception {
        MockWebServer proxy = new MockWebServer();
        // One queued reply serves the single dictionary request; MockWebServer hands queued
        // replies out in order.
        proxy.enqueue(new MockResponse().setBody("definition"));
        proxy.start();
        ReactHost host = new ReactHost();
        // The two numbers reappear in the dictionary path below, after "acid" and "raid".
        host.module.initKitaboo(proxy.url("/gpe").toString(), 7, 9);

        assertSame(host.activity.getApplication(), KitabooSDK.getApplication());
        assertEquals(RNEbooksReaderModule.CLIENT_ID, KitabooSDK.getClientId());
        assertEquals(RentalioConstants.SERVICE_SERVER_ROOT, ServiceConstant.SERVICE_SERVER_ROOT);
        assertEquals("#D32F2F", ReaderThemeController.getInstance(host.activity).getReaderThemeUserSettingVo()
                .getReader().getDayMode().getBookmark().getSelectedIconColor());
        assertEquals("#1565C0", AudioVideoBookThemeController.getInstance(host.activity).getAudioVideoBookPlayerTheme()
                .getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getMain().getBackground());

        final String[] definition = new String[1];
        // The error callback also writes to the array, so a failure shows up as a wrong value in
        // the assertion instead of a timeout.
        GpeServicesClient.getTermDefinition("casa", "pt", "gpe-token", host.activity,
                response -> definition[0] = response, error -> definition[0] = error.toString());
        RecordedRequest request = proxy.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/gpe/reading/acid/7/raid/9/dictionary/pt/casa", request.getPath());
        assertEquals("gpe-token", request.getHeader("x-at"));
        // At most 50 rounds of a 20 ms sleep and a main-looper idle, about 1 s in all, let a reply
        // posted back to the main thread reach the callback.
        for (int i = 0; i < 50 && definition[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("definition", definition[0]);
        proxy.shutdown();
    }

    @Test
    public void initKitabooWithoutACurrentActivitySetsNothingUp() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        RNEbooksReaderModule module = (RNEbooksReaderModule) new RNEbooksReaderPackage().createNativeModules(context).get(0);
        // Marker values are set first so the asserts can tell that initKitaboo wrote nothing. The
        // first assert reads back the value setServiceUrl stored.
        KitabooSDK.setServiceUrl("unset");
        KitabooSDK.setTheme(null);

        // This context was never given a current activity.
        module.initKitaboo("http://127.0.0.1:9/gpe", 7, 9);

        assertEquals("unset", ServiceConstant.SERVICE_SERVER_ROOT);
        assertNull(KitabooSDK.getTheme());
    }

    @Test
    public void openBookStartsThePlayerForResultWithEveryExtra() {
        ReactHost host = new ReactHost();
        // The same token "gpe" must reach both gpeAuthToken and clientUserToken. classID, booktype
        // and book_name are fixed values, not arguments.
        host.module.openBook("/books/b1", 42, "978", "3", 1001, "gpe", "Teacher", "{\"a\":1}", "kat",
                "p12", "Ana", "Silva", "ana@example.org", "http://127.0.0.1:8080", "q=1");

        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(RentalioConstants.BOOKPLAYER_REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/books/b1", intent.getStringExtra("media_path"));
        assertEquals(42L, intent.getLongExtra("book_id", 0));
        assertEquals("978", intent.getStringExtra("ISBN"));
        assertEquals(1001L, intent.getLongExtra("UserID", 0));
        assertEquals("kat", intent.getStringExtra("token"));
        assertEquals("gpe", intent.getStringExtra("gpeAuthToken"));
        assertEquals("3", intent.getStringExtra("version"));
        assertEquals("Teacher", intent.getStringExtra("Rolename"));
        assertEquals("0", intent.getStringExtra("classID"));
        assertEquals("p12", intent.getStringExtra("lastPageSync"));
        assertEquals("{\"a\":1}", intent.getStringExtra("bookDict"));
        assertEquals("gpe", intent.getStringExtra("clientUserToken"));
        assertEquals("http://127.0.0.1:8080", intent.getStringExtra("local_host"));
        assertEquals("BOOK", intent.getStringExtra("booktype"));
        assertEquals("q=1", intent.getStringExtra("encryptionQueryParam"));
        assertEquals("book name test", intent.getStringExtra("book_name"));
        // Sixteen extras are asserted above, so this size check shows nothing else is added and
        // the name and email arguments are not passed on.
        assertEquals(16, intent.getExtras().size());

        // Starting PlayerActivity with the same intent runs its start-up, which must copy the ids
        // and tokens into the KitabooSDKModel singleton.
        org.robolectric.Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        KitabooSDKModel model = KitabooSDKModel.getInstance();
        assertEquals(1001L, model.getUserID());
        assertEquals(42L, model.getBookID());
        assertEquals("kat", model.getUserToken());
        assertEquals("gpe", model.getAuthUserToken());
    }
}
