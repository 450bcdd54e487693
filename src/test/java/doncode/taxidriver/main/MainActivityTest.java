package doncode.taxidriver.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import app.net.api.ApiMethods;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Starts the app's screen in Robolectric against the API stand-in in stubs/.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", "8443").redirectErrorStream(true).start();
        // This blocks until the server prints its first line, the listening message, so no test
        // sends a request before the server accepts connections.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // The driver-code field, the check button and the log-in button
    static ViewGroup screen() {
        // setupActivity runs onCreate, which sets VarApplication.context. The first child of the
        // content frame is the LinearLayout built there.
        return (ViewGroup) ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content)).getChildAt(0);
    }

    static void logIn(String driverCode) {
        ViewGroup screen = screen();
        ((EditText) screen.getChildAt(0)).setText(driverCode);
        // Child 2 is the log-in button.
        screen.getChildAt(2).performClick();
    }

    static String error() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void checkButtonPings() {
        screen().getChildAt(1).performClick();
        assertEquals("1", VarApplication.settings.getString("api_ping", ""));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownDriverCodeStoresServerAndLogsIn() {
        int requests = VarApplication.requestCount;
        logIn("1234");
        // One click must lead to two requests, and no alert may appear.
        assertEquals(requests + 2, VarApplication.requestCount);
        assertEquals("dk7", VarApplication.settings.getString("client_key", ""));
        assertEquals("Такси 7", VarApplication.settings.getString("account_title", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownDriverCodeStoresNothing() {
        int requests = VarApplication.requestCount;
        logIn("0000");
        // An unknown code makes the stub return an empty server list, so only the detection
        // request is counted and no city_id is stored.
        assertEquals(requests + 1, VarApplication.requestCount);
        assertNull(VarApplication.settings.getString("city_id", null));
    }

    @Test
    public void wrongSecretIsReported() {
        String secret = VarApplication.apiSecret;
        int errors = VarApplication.errorCount;
        // The secret is changed only around the click and restored before the asserts, so a
        // failing assertion cannot leave later tests signing with the wrong secret.
        VarApplication.apiSecret = "wrong";
        screen().getChildAt(1).performClick();
        VarApplication.apiSecret = secret;
        assertEquals(errors + 1, VarApplication.errorCount);
        // This expects error 3, the code and message the stub returns when the signature does not
        // match.
        assertEquals("Ошибка 3 Неверная подпись", error());
    }

    @Test
    public void unknownMethodShowsStatusCode() {
        // Built only so that onCreate sets the context the error dialog needs.
        screen();
        ApiMethods.call("unknown", null);
        // The stub has no case for this method and answers 404 with an empty body.
        assertEquals("Ошибка StatusCode: 404", error());
    }
}
