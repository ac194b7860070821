package net.fenvofen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestBase {

    @Test
    public void startCreatesTheDatabaseAndServesThePc() throws Exception {
        start();
        assertTrue(new File(DBHelper.DATABASE_NAME).exists());
        TextView address = main.findViewById(R.id.lblAddress);
        assertTrue(address.getText().toString().endsWith(":" + main.server.getListeningPort() + "/"));
        TextView limit = main.findViewById(R.id.lblLimit);
        assertEquals("还可发送5次", limit.getText().toString());

        JSONArray groups = new JSONArray(get("subject=yes"));
        // Twenty groups always exist; the fifth already has an empty name.
        assertEquals(20, groups.length());
        assertEquals("家人亲戚", groups.getJSONObject(0).getString("Name"));
        assertEquals("业务往来", groups.getJSONObject(3).getString("Name"));
        assertEquals("", groups.getJSONObject(4).getString("Name"));

        // Two of five sends used leaves three; the handler message makes the label re-read the
        // count.
        DBHelper.helper.setSendTimes(2);
        main.ShowLimitInfoHandler.sendEmptyMessage(0);
        idle();
        assertEquals("还可发送3次", limit.getText().toString());

        main.findViewById(R.id.btnLimit).performClick();
        // The click only records the intent; the next started activity must be PgLimit.
        assertEquals(PgLimit.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
