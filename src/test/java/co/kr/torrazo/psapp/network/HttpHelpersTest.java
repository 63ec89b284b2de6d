/*
 * Exercises the HTTP layer under Robolectric: SendPost's form post, and AbstractRequest subclasses
 * sent through the MyVolley queue, each against a local server. Before each test a fresh
 * WebhardApiServer is created through asJavaProxy and MyVolley is initialised on the Robolectric
 * application; after each test the server is closed. Request tests go through await, which pumps
 * the main looper until the callback stores its resource in the shared result field. Assertions on
 * the request object therefore only run after an answer or an error has been delivered.
 */
package co.kr.torrazo.psapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.request.DataDelRequest;
import co.kr.torrazo.psapp.request.DataListRequest;
import co.kr.torrazo.psapp.util.MyVolley;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebhardApiServer;

/** SendPost and the Volley request path the API calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /**
     * The tests read what was sent from its registrations and requests lists; get(0) is the test's
     * own call, since every test starts with a new server.
     */
    private WebhardApiServer server;
    /**
     * Set by the request callback and polled by await; it stays null until an answer or an error
     * arrives, and JUnit's new instance per test starts it at null.
     */
    private IResource result;

    @Before
    public void setUp() throws Exception {
        server = new WebhardApiServer().asJavaProxy();
        // Done per test, before any request is built, so the request tests have a queue to send
        // through.
        MyVolley.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void sendPostDeliversItsForm() {
        // The Korean login value checks that non-ASCII form text reaches the server unchanged.
        ArrayList<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("app_u_id", "1001"));
        form.add(new BasicNameValuePair("app_loginid", "김"));
        // Only the constructor is called, and the next line reads the server's record at once, so
        // the post has finished when the constructor returns.
        new SendPost("http://127.0.0.1:" + server.port() + "/_android/app_config.php", form);
        Map<String, String> r = server.registrations.get(0);
        assertEquals("1001", r.get("app_u_id"));
        assertEquals("김", r.get("app_loginid"));
    }

    /**
     * Sends the request, then loops up to 500 rounds of idling the main looper plus a 20 ms sleep,
     * about 10 s in all; idling is what lets callbacks posted to the main looper run under
     * Robolectric.
     */
    private void await(AbstractRequest request) throws InterruptedException {
        request.request(resource -> result = resource);
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", result);
    }

    @Test
    public void deleteOfUnknownPostParsesFalse() throws Exception {
        // Post number 999 is unknown to the server: the call itself succeeds, its parsed
        // result_code reads "false", and the number goes out as the buyNumbers parameter.
        DataDelRequest del = new DataDelRequest("999", "1001");
        await(del);
        assertTrue(del.isSuccessed());
        assertEquals("false", del.result_code);
        assertEquals("999", server.requests.get(0).get("buyNumbers"));
    }

    @Test
    public void unreachableServerReachesCallbackUnsuccessful() throws Exception {
        // With the server stopped before sending, the connection fails, yet the callback must
        // still fire with isSuccessed false and the error kept for getError.
        server.stop();
        DataDelRequest del = new DataDelRequest("1", "1001");
        await(del);
        assertFalse(del.isSuccessed());
        assertNotNull(del.getError());
    }

    @Test
    public void malformedAnswerToAVisibleFragmentIsNoSuccess() throws Exception {
        // A server on a free port that answers every path with 200 and an HTML body, which is not
        // the reply format the request parses.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", x -> {
            byte[] page = "<html>busy</html>".getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        busy.start();
        System.setProperty("http.proxyPort", "" + busy.getAddress().getPort());
        try {
            // The fragment is added and committed at once and checked visible, so the answer is
            // delivered while the fragment is shown.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment shown = new Fragment(R.layout.footer);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
            assertTrue(shown.isVisible());
            DataListRequest list = new DataListRequest("1001", 2, 10, 1);
            list.request(resource -> result = resource, shown);
            for (int i = 0; i < 500 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no answer", result);
            // A malformed body still reaches the callback, but the request reports no success.
            assertFalse(list.isSuccessed());
        } finally {
            // Stopped with no delay inside finally, so the port is released even when an assertion
            // fails.
            busy.stop(0);
        }
    }
}
