/*
 * Runs ServiceHandler against a MockWebServer on a free loopback port whose base URL is given to
 * ReactHost, so the handler's requests arrive there. Each test queues a canned answer, calls one
 * handler method with the shared listener, checks the recorded request, and then waits for the
 * listener to fill either answer or error. setUp must run in order: the user id and token go into
 * the KitabooSDKModel singleton before the handler is built, and the client id comes from the host
 * activity's resources. The signature test uses SecurityUtils in both directions: it opens the
 * request's hash header and builds the server's.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.reader.kitaboosdkrenderer.services.response.RefreshUserTokenResponse;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.Interface.IServiceResponseListener;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.FetchFavoriteBookResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.example.ReactHost;
import security.SecurityUtils;

/**
 * The user service calls of ServiceHandler (token refresh, favourite books with their signatures)
 * against a local server that the module's service root points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHandlerTest {

    /**
     * JUnit builds a fresh instance for each test, so every test has its own server and answer
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    private String root;
    private String clientId;
    private ServiceHandler handler;
    /**
     * The listener sets these two fields and awaitAnswer polls them. A test that makes a second
     * call must reset answer to null first, as the favourites test does.
     */
    private IServiceResponse answer;
    private ServiceException error;

    /**
     * The listener only records what arrives and never asserts. A failure shows up in the test's
     * own assertions after awaitAnswer returns.
     */
    private final IServiceResponseListener listener = new IServiceResponseListener() {
        @Override
        public void requestCompleted(IServiceResponse response) {
            answer = response;
        }

        @Override
        public void requestErrorOccured(ServiceException exception) {
            error = exception;
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port, so separate runs do not collide.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        root = "http://127.0.0.1:" + server.getPort() + "/";
        // Both arguments point at the same mock server, one with gpe appended. Whatever ReactHost
        // wires from either one therefore lands in the same request queue.
        ReactHost host = new ReactHost().init(root + "gpe", root);
        // What PlayerActivity keeps of the user it was opened for.
        KitabooSDKModel.getInstance().setUserID(1001);
        KitabooSDKModel.getInstance().setUserToken("kat-token");
        // The client id is read from resources, so the URL expected in the favourites test matches
        // what the build configures.
        clientId = host.activity.getString(R.string.clientid);
        handler = new ServiceHandler(host.activity, clientId);
    }

    @After
    public void tearDown() throws IOException {
        // Shutting down frees the port between tests.
        server.shutdown();
    }

    /**
     * Each pass drains the main looper, which Robolectric does not run by itself, and then sleeps
     * 50 ms. That gives about 10 seconds over 200 passes. The loop returns as soon as either field
     * is set and never fails on timeout; the caller's assertions catch a missing result.
     */
    private void awaitAnswer() {
        for (int i = 0; i < 200 && answer == null && error == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop keeps
                // polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void theTokenIsRefreshedWithTheUserTheServerSends() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"responseCode\":\"200\",\"user\":{\"id\":1001,\"firstName\":\"Ana\",\"token\":\"kat-token-2\"}}"));

        // The recorded path below shows where the arguments end up. The token becomes the
        // usertoken query, and user 1001 comes from the model into the path.
        handler.refreshUserToken(KitabooSDKModel.getInstance().getUserToken(), "", listener);

        // takeRequest returns null after five seconds with no request, and getPath would then
        // throw instead of failing an assertion.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/services/api/reader/user/1001/ANDROID/validateUserToken?usertoken=kat-token", request.getPath());
        awaitAnswer();
        // The cast also checks that the handler parsed the body into a RefreshUserTokenResponse.
        RefreshUserTokenResponse refreshed = (RefreshUserTokenResponse) answer;
        assertTrue(refreshed.isSuccess());
        assertEquals("kat-token-2", refreshed.getUserVO().getToken());
        assertEquals("Ana", refreshed.getUserVO().getFirstName());
    }

    /**
     * The request's hash header holds the signed path, the time and the token; the answer is taken
     * only with a hash header signed for its own body and the user's token.
     */
    @Test
    public void favouriteBooksAreTakenOnlyWithTheAnswersSignature() throws Exception {
        String books = "{\"responseCode\":\"200\",\"bookList\":[{\"book\":{\"id\":42,\"title\":\"Uma casa\"}}]}";
        // The body and the signed body are the same, so this answer carries a matching signature.
        server.enqueue(signed(books, books));

        handler.fetchFavouriteBookList("1001", "kat-token", listener);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String url = root + "services/api/reader/user/1001/ANDROID/getFavouriteBookList?clientID="
                + clientId;
        // The expected path is the URL with the root cut off, keeping the root's final slash. For
        // example, a root of length 23 keeps the URL from index 22 onward.
        assertEquals(url.substring(root.length() - 1), request.getPath());
        assertEquals("kat-token", request.getHeader("usertoken"));
        // The header is opened with a key made of the full URL's character length followed by the
        // fixed suffix. This mirrors signed below, which keys on the body's byte length. The plain
        // text splits on colons into the URL's hash, the millis and the token.
        String[] signature = SecurityUtils.decrypt(request.getHeader("hash"), url.length() + "<SECRET_KEY>").split(":");
        assertEquals(SecurityUtils.hash(url), signature[0]);
        // The timestamp must be within a minute of now, which allows for a slow run or a small
        // clock gap.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(signature[1])) < 60000);
        assertEquals("kat-token", signature[2]);
        awaitAnswer();
        assertEquals(books, ((FetchFavoriteBookResponse) answer).getmBookResponse());

        // answer is cleared so that awaitAnswer waits for the second call instead of returning at
        // once with the first result.
        answer = null;
        // The body text changes but the signature still hashes the old body. signed keys on the
        // new body's length, two bytes longer, so only the hash inside disagrees with what
        // arrives.
        server.enqueue(signed(books.replace("Uma casa", "Outra casa"), books));
        handler.fetchFavouriteBookList("1001", "kat-token", listener);
        awaitAnswer();
        assertEquals(null, answer);
        assertNotNull(error);
        // The error carries the service type of the call that failed.
        assertEquals(SERVICETYPES.FAVOURITE_BOOK_LIST, error.getServiceType());
    }

    /** The body, with the hash header the server signs: the hash of signedBody, a time, the token. */
    private static MockResponse signed(String body, String signedBody) {
        // The key uses the UTF-8 byte length, not the character count; the two differ once the
        // body holds non-ASCII text.
        String key = body.getBytes(StandardCharsets.UTF_8).length + "<SECRET_KEY>";
        // The plain text is hash:millis:token, the same three fields the request header carries,
        // with the token fixed to the one setUp stored.
        String hash = SecurityUtils.encrypt(SecurityUtils.hash(signedBody) + ":" + System.currentTimeMillis() + ":kat-token", key);
        return new MockResponse().setBody(body).setHeader("hash", hash);
    }
}
