package net.fenvofen.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.AccountServer;
import stubs.ContactsStub;

/** Starts PgMain as Android would, with a fresh database, the contacts stand-in and the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected AccountServer accounts;
    protected ContactsStub contacts;
    protected ActivityController<PgMain> controller;
    protected PgMain main;

    @Before
    public void setUpPhone() throws Exception {
        // Each test gets its own database file in a temporary folder, so no data carries over.
        DBHelper.DATABASE_NAME = folder.getRoot() + "/sdcard/.fenvofen/sms/data.db";
        // Port 0 picks a free port; tests read the real one from getListeningPort.
        WebServer.PORT = 0;
        // Helper fields are static and outlive a test, so one test's sign-in must not reach the
        // next.
        Helper.UserID = 0;
        Helper.VIPEndTime = 0;
        Helper.Phone = "";
        accounts = new AccountServer();
        // Points every account call at the local stub server.
        Helper.BaseUrl = accounts.url();
        contacts = ContactsStub.install(null);
    }

    @After
    public void tearDownPhone() {
        // destroy runs PgMain.onDestroy, which stops its web server and frees the port.
        if (controller != null) controller.destroy();
        accounts.stop();
    }

    protected PgMain start() {
        controller = Robolectric.buildActivity(PgMain.class).setup();
        main = controller.get();
        return main;
    }

    /** Writes a signed-in user into "Users" as the sign-in would, and registers it with the account server. */
    protected void signIn(int userID, String phone) {
        accounts.register(userID, phone);
        // commit writes at once, so PgMain reads this user when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                .putInt("UserID", userID).putString("Phone", phone).commit();
    }

    /** What PgMain's web server answers the PC's browser for a query. */
    protected HttpURLConnection request(String query) throws Exception {
        // The multi-argument URI constructor quotes spaces and other illegal characters in the
        // query, but leaves '&' as is, so it still splits parameters; see the %26 case in
        // WebJobsTest.
        URI uri = new URI("http", null, "127.0.0.1", main.server.getListeningPort(), "/", query, null);
        return (HttpURLConnection) uri.toURL().openConnection();
    }

    protected byte[] bytes(String query) throws Exception {
        InputStream in = request(query).getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    protected String get(String query) throws Exception {
        return new String(bytes(query), StandardCharsets.UTF_8);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, which Robolectric holds until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws Exception {
        // Polls at most 500 times 10 ms, about 5 s, and returns quietly on timeout; the next
        // assert then fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Lets runOnUiThread and Handler messages from background threads run between checks.
            idle();
        }
    }
}
