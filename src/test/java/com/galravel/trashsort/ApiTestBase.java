/*
 * Before each Robolectric test, starts MockWebServer on the port of ApiConstants.BASE_URL so the
 * app's calls reach it, then launches MainActivity. After each test the server is shut down.
 * Subclasses queue replies with answer, read labels with text and wait for asynchronous results
 * with await.
 */
package com.galravel.trashsort;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galravel.trashsort.api.ApiConstants;

import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity with the API answered by MockWebServer on ApiConstants.BASE_URL's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    protected final MockWebServer server = new MockWebServer();
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The port is parsed from BASE_URL, so the app and the server agree on 8080 without
        // repeating it.
        server.start(HttpUrl.get(ApiConstants.BASE_URL).port());
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void answer(String data) {
        // The reply is wrapped in the data envelope that Result reads: answer("{}") serves
        // {"data":{}}. Replies go out one per request, in the order they were queued.
        server.enqueue(new MockResponse().setBody("{\"data\":" + data + "}"));
    }

    protected String text(int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A view that is not on screen reads as empty, so await conditions stay false while a
        // fragment is being swapped.
        return view == null ? "" : view.getText().toString();
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms sleep plus a looper drain, about 5 s. On
        // timeout it returns quietly and leaves the later assertions to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
