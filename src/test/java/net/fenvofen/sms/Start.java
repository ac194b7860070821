package net.fenvofen.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.AccountServer;
import stubs.ContactsStub;

/**
 * Starts the app on Robolectric as Android would and serves the PC's browser until the process is
 * stopped: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=net.fenvofen.sms.Start
 * [-Dcontacts=FILE] [-Duser=ID,PHONE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Runs the one test through JUnit so Robolectric's runner sets up Android first.
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void serve() throws Exception {
        // Kept under target/run, so data stays between runs, unlike the tests' temporary folder.
        DBHelper.DATABASE_NAME = new File("target/run/data.db").getAbsolutePath();
        AccountServer accounts = new AccountServer();
        Helper.BaseUrl = accounts.url();
        ContactsStub.install(System.getProperty("contacts"));
        if (System.getProperty("user") != null) {
            // -Duser must be ID,PHONE; without a comma user[1] throws, and a non-numeric ID throws
            // in parseInt.
            String[] user = System.getProperty("user").split(",");
            accounts.register(Integer.parseInt(user[0]), user[1]);
            RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                    .putInt("UserID", Integer.parseInt(user[0])).putString("Phone", user[1]).commit();
        }
        PgMain main = Robolectric.buildActivity(PgMain.class).setup().get();
        // PORT is not changed here, so the server listens on the default 8080.
        System.out.println("PgMain shows " + ((TextView) main.findViewById(R.id.lblAddress)).getText()
                + " " + ((TextView) main.findViewById(R.id.lblLimit)).getText()
                + "; the PC opens http://127.0.0.1:" + WebServer.PORT + "/; phone files are under "
                + Ajax.sdCardPath);
        // Never returns: keeps running main-looper tasks posted by server threads until the
        // process is stopped.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
