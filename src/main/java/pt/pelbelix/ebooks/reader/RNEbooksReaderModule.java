/*
 * Exposes two methods to React Native JavaScript. One configures the reader SDK, its themes, the
 * dictionary proxy settings and the event bridge; the other launches the reader activity for a
 * book. initKitaboo must run first, since it fills the static GpeServicesClient settings and
 * registers the emitter that forwards reader events to JavaScript. Both methods do nothing when no
 * activity is attached, and neither returns a result to the caller.
 */
package pt.pelbelix.ebooks.reader;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeController;
import com.rentalio.commons.KitabooSDK;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;

import pt.pelbelix.ebooks.reader.event.GpeReaderEventEmiter;
import pt.pelbelix.ebooks.reader.event.ReaderBookshelfEventBridge;

public class RNEbooksReaderModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Client identifier passed to the SDK setup in initKitaboo.
     */
    public static final String CLIENT_ID = "UG9ydG9BZGFwdGVy";

    public RNEbooksReaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Each call registers another emitter on the bridge, so calling this twice delivers every
     * bridged event twice to JavaScript.
     */
    @ReactMethod
    public void initKitaboo(final String gpeProxyURL, final Integer gpeAcid, final Integer gpeAppId) {
        Log.i("KitabooReader", "Init. proxyURL: " + gpeProxyURL + "; gpeAcid:" + gpeAcid + ": gpeAppId: " + gpeAppId);

        Activity currentActivity = getCurrentActivity();

        if ( currentActivity != null ) {
            // The application is reached through the current activity, which is why the whole
            // setup sits inside the null check above.
            KitabooSDK.initializeSDK(currentActivity.getApplication(), CLIENT_ID);
            KitabooSDK.setTheme("pe-kitaboo-reader-theme.json"); // Set Theme
            KitabooSDK.setServiceUrl(RentalioConstants.SERVICE_SERVER_ROOT); // Set SERVICE_SERVER_ROOT

            // Theme parsing failures are only printed; the proxy settings and the emitter
            // registration below still run.
            try {
                ReaderThemeController.getInstance(currentActivity.getApplicationContext()).parseInsightReaderTheme();

                String audioVideoBookThemeJson = currentActivity.getResources().getString(com.rentalio.reader.kitaboosdkrenderer.R.string.audio_video_book_theme);
                AudioVideoBookThemeController.getInstance(currentActivity.getApplicationContext()).parseAudioVideoBookTheme(audioVideoBookThemeJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            GpeServicesClient.initialize(gpeProxyURL, gpeAcid, gpeAppId);

            ReaderBookshelfEventBridge.registerEmiter(new GpeReaderEventEmiter(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void openBook(final String mediaPath, final Integer bookId, final String isbn, final String version,
                         final Integer userId, final String gpeAuthToken, final String roleName, final String bookDict, final String kat,
                         final String lastPageSync, final String firstName, final String lastName, final String email, final String localHost,
                         final String encryptionQueryParam) {
        Log.i("KitabooReader", "Opening book. Path: " + mediaPath + "; BookId:" + bookId
                + ": User data id: " + userId + " role: " + roleName + " email: " + email
                + " firstName: " + firstName + " lastName: " + lastName);

        // Converts Integer to long by unboxing, so a null bookId or userId throws
        // NullPointerException here, before the activity check.
        long lBookId = new Long(bookId);
        long lUserId = new Long(userId);

        Activity currentActivity = getCurrentActivity();

        if ( currentActivity != null ) {
            // Values reach PlayerActivity as intent extras under these keys, so a key renamed here
            // must also be renamed where that activity reads it.
            Intent bookIntent = new Intent(currentActivity, PlayerActivity.class);
            bookIntent.putExtra("media_path", mediaPath);
            bookIntent.putExtra("book_id", lBookId); // Book is unique id
            bookIntent.putExtra("ISBN", isbn);
            bookIntent.putExtra("UserID", lUserId); // user is unique id
            // The kat argument travels under the key token.
            bookIntent.putExtra("token", kat);
            // gpeAuthToken is sent twice, here and again as clientUserToken below.
            bookIntent.putExtra("gpeAuthToken", gpeAuthToken);
            bookIntent.putExtra("version", version);
            bookIntent.putExtra("Rolename", roleName);
            // classID and booktype are fixed values, not taken from the caller.
            bookIntent.putExtra("classID", "0");
            bookIntent.putExtra("lastPageSync", lastPageSync);
            bookIntent.putExtra("bookDict", bookDict);
            bookIntent.putExtra("clientUserToken", gpeAuthToken);
            bookIntent.putExtra("local_host", localHost);
            bookIntent.putExtra("booktype", "BOOK");
            bookIntent.putExtra("encryptionQueryParam", encryptionQueryParam);
            bookIntent.putExtra("book_name", "book name test");

            // Started for a result, so the reader's outcome returns to the current activity's
            // onActivityResult tagged with BOOKPLAYER_REQUEST_CODE.
            currentActivity.startActivityForResult(bookIntent, RentalioConstants.BOOKPLAYER_REQUEST_CODE);
        }
    }

    /**
     * Name under which JavaScript finds this module in NativeModules.
     */
    @Override
    public String getName() {
        return "RNEbooksReaderModule";
    }
}
