package net.fenvofen.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class WebJobsTest extends AppTestBase {

    private ShadowSmsManager radio() {
        return shadowOf(SmsManager.getDefault());
    }

    private JSONArray records() throws Exception {
        // A page of 100 holds every record these tests make.
        return new JSONArray(get("record=yes&pagesize=100&pageindex=1"));
    }

    @Test
    public void contactsAreServedCleanAndWithTheirGroups() throws Exception {
        start();
        // With no contacts, a single placeholder row with phone 000 is served.
        assertEquals("[{\"SubjectID\":0,\"Phone\":\"000\",\"SubjectName\":\"未分组\",\"Name\":\"无联系人或读取失败\"}]",
                get("phoneinfo=yes"));

        // Country code +86, prefixes 17951 and 12593, and spaces are stripped, e.g.
        // 1795113900139000 becomes 13900139000.
        contacts.add("张三", "+86 138 0013 8000");
        contacts.add("李四", "1795113900139000");
        contacts.add("王五", "12593 137 0000 0000");
        assertEquals("[{\"Name\":\"张三\",\"Phone\":\"13800138000\"},{\"Name\":\"李四\",\"Phone\":\"13900139000\"},"
                + "{\"Name\":\"王五\",\"Phone\":\"13700000000\"}]", get("phone=yes"));
        // Every contacts cursor must be closed once the answer is built.
        for (Cursor cursor : contacts.cursors) assertTrue(cursor.isClosed());

        // 15000000000 is no contact, so it is listed under the name 未知.
        assertEquals("T", get("setsub=yes&phone=13900139000,15000000000&subjectid=2"));
        JSONArray info = new JSONArray(get("phoneinfo=yes"));
        // Four rows: the two grouped numbers first, then the two ungrouped contacts.
        assertEquals(4, info.length());
        assertEquals("{\"SubjectID\":2,\"Phone\":\"13900139000\",\"SubjectName\":\"同事\",\"Name\":\"李四\"}",
                info.getJSONObject(0).toString());
        assertEquals("未知", info.getJSONObject(1).getString("Name"));
        assertEquals("未分组", info.getJSONObject(2).getString("SubjectName"));
        assertEquals("张三", info.getJSONObject(2).getString("Name"));
    }

    @Test
    public void groupsAreRenamedAndEachNumberBelongsToOneGroup() throws Exception {
        start();
        StringBuilder names = new StringBuilder();
        // Names are comma-separated with a trailing comma, one per group in order.
        for (int i = 1; i <= 20; i++) names.append("组").append(i).append(",");
        assertEquals("T", get("setsubject=" + names));
        JSONArray groups = new JSONArray(get("subject=yes"));
        assertEquals("组1", groups.getJSONObject(0).getString("Name"));
        assertEquals("组20", groups.getJSONObject(19).getString("Name"));

        assertEquals("T", get("setsub=yes&phone=138,139&subjectid=3"));
        // Assigning 139 again moves it from group 3 to 4 instead of adding a second entry.
        assertEquals("T", get("setsub=yes&phone=139&subjectid=4"));
        assertEquals("[{\"SubjectID\":3,\"Phone\":\"138\"},{\"SubjectID\":4,\"Phone\":\"139\"}]", get("subphone=yes"));
        // A non-numeric group id is refused with F.
        assertEquals("F", get("setsub=yes&phone=139&subjectid=x"));
    }

    @Test
    public void sendGivesEachNumberTheTextAndCountsTheFreeLimit() throws Exception {
        start();
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138,139&msg=你好"));
        JSONArray rows = records();
        // The answer ends with an extra row whose RecordID holds the total, so two records give
        // three rows.
        assertEquals(3, rows.length());
        assertEquals("139", rows.getJSONObject(0).getString("Number"));
        assertEquals("138", rows.getJSONObject(1).getString("Number"));
        assertEquals("你好", rows.getJSONObject(1).getString("Message"));
        // The state stays 未知 until the radio reports back.
        assertEquals("未知", rows.getJSONObject(1).getString("SendState"));
        // Numbers are sent in list order, so 139 goes last.
        assertEquals("139", radio().getLastSentTextMessageParams().getDestinationAddress());
        // idle lets the limit-label message posted by the send run.
        idle();
        assertEquals("还可发送4次", ((TextView) main.findViewById(R.id.lblLimit)).getText().toString());

        // The limit counts requests, not numbers: the two-number send used one of five, so four
        // more pass and the sixth is refused.
        for (int i = 0; i < 4; i++) assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
        assertEquals("F:发送次数已用完，请到手机上付费购买！", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
        // The refused send adds no record: 2 + 4 = 6.
        assertEquals("6", get("recordcount=yes"));
        idle();
        assertEquals("还可发送0次", ((TextView) main.findViewById(R.id.lblLimit)).getText().toString());
    }

    @Test
    public void aLongTextGoesInPartsOrAsOneLongMessage() throws Exception {
        start();
        String text = "a".repeat(200);
        // long=0 splits 200 characters into two messages, each recorded: 2 records.
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=" + text));
        assertEquals("2", get("recordcount=yes"));
        // long=1 sends one multipart message per number, one record each: 2 + 2 = 4.
        assertEquals("T", get("send=yes&speed=0&long=1&phone=138,139&msg=" + text));
        assertEquals("4", get("recordcount=yes"));
        assertEquals(text + "（以超长短信方式发送）", records().getJSONObject(0).getString("Message"));
        assertEquals(2, radio().getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals("139", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void personalisedSendPutsEachNameIntoTheText() throws Exception {
        start();
        // (*) in the text becomes the name in parentheses before each number.
        assertEquals("T", get("gexinghua=yes&speed=0&long=0&phone=(张三)138,(李四)139&msg=(*)，您好"));
        JSONArray rows = records();
        assertEquals("李四，您好", rows.getJSONObject(0).getString("Message"));
        assertEquals("139", rows.getJSONObject(0).getString("Number"));
        assertEquals("张三，您好", rows.getJSONObject(1).getString("Message"));
        assertEquals("138", rows.getJSONObject(1).getString("Number"));

        // %26 keeps & inside the name and the text; a bare & would split the parameters.
        URL url = new URL("http://127.0.0.1:" + main.server.getListeningPort()
                + "/?gexinghua=yes&speed=0&long=0&phone=(Tom%26Jerry)140&msg=(*)%26you");
        assertEquals("T", new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("Tom&Jerry&you", records().getJSONObject(0).getString("Message"));
    }

    @Test
    public void sendEasyOpensTheSmsComposer() throws Exception {
        start();
        assertEquals("T", get("sendeasy=yes&fit=0&phone=138,139&msg=你好"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // fit=0 joins numbers with commas, fit=1 with semicolons.
        assertEquals("smsto:138,139", intent.getDataString());
        assertEquals("你好", intent.getStringExtra("sms_body"));
        assertEquals("T", get("sendeasy=yes&fit=1&phone=138,139&msg=你好"));
        assertEquals("smsto:138;139", shadowOf(main).getNextStartedActivity().getDataString());
        // Each composer opening counts as one send: 5 - 2 = 3.
        assertEquals("还可发送3次", DBHelper.helper.getLimitText());
    }

    @Test
    public void recordsArePagedNewestFirstAndDeleted() throws Exception {
        start();
        assertEquals("T", get("send=yes&speed=0&long=0&phone=131,132,133&msg=hi"));
        assertEquals("3", get("recordcount=yes"));
        JSONArray page = new JSONArray(get("record=yes&pagesize=2&pageindex=1"));
        // Record IDs count up, so the newest, 3, comes first.
        assertEquals(3, page.getJSONObject(0).getInt("RecordID"));
        assertEquals(2, page.getJSONObject(1).getInt("RecordID"));
        // The trailing row carries the total, 3, in RecordID with empty fields.
        assertEquals("{\"RecordID\":3,\"Number\":\"\",\"Message\":\"\",\"Time\":\"\"}", page.getJSONObject(2).toString());
        page = new JSONArray(get("record=yes&pagesize=2&pageindex=2"));
        assertEquals(2, page.length());
        assertEquals("131", page.getJSONObject(0).getString("Number"));

        assertEquals("T", get("deleteID=1,2"));
        assertEquals("133", records().getJSONObject(0).getString("Number"));
        assertEquals("1", get("recordcount=yes"));
        // An id list that is not plain numbers is refused with F.
        assertEquals("F", get("deleteID=3 or 1=1"));
        // -1 deletes every record.
        assertEquals("T", get("deleteID=-1"));
        assertEquals("0", get("recordcount=yes"));
    }

    /** The radio reports a sent message's result through its PendingIntent. */
    private void report(PendingIntent sent, int resultCode) {
        // Replays the saved sent intent with a result code, as the radio would.
        main.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, resultCode, null, null);
        idle();
    }

    @Test
    public void eachSentBroadcastSetsItsOwnRecordsState() throws Exception {
        start();
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
        PendingIntent first = radio().getLastSentTextMessageParams().getSentIntent();
        assertEquals("T", get("send=yes&speed=0&long=1&phone=139&msg=" + "a".repeat(200)));
        List<PendingIntent> parts = radio().getLastSentMultipartTextMessageParams().getSentIntents();
        report(first, Activity.RESULT_OK);
        // With part 1 OK and part 2 RADIO_OFF, the long message's record shows 失败:无信号.
        report(parts.get(0), Activity.RESULT_OK);
        report(parts.get(1), SmsManager.RESULT_ERROR_RADIO_OFF);
        JSONArray rows = records();
        assertEquals("失败:无信号", rows.getJSONObject(0).getString("SendState"));
        assertEquals("成功", rows.getJSONObject(1).getString("SendState"));
        // Once every result has arrived, no receiver is left registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void resetStartsAFreshDatabase() throws Exception {
        start();
        get("send=yes&speed=0&long=0&phone=138&msg=hi");
        get("setsubject=甲,乙,");
        // After reset, records are gone and group names are back to their defaults.
        assertEquals("T", get("reset=yes"));
        assertEquals("0", get("recordcount=yes"));
        JSONArray groups = new JSONArray(get("subject=yes"));
        assertEquals(20, groups.length());
        assertEquals("家人亲戚", groups.getJSONObject(0).getString("Name"));
    }

    @Test
    public void phoneFilesAreServedWithTheirTypeAndThumbnails() throws Exception {
        start();
        File storage = Environment.getExternalStorageDirectory();
        File pdf = new File(storage, "a.pdf");
        Files.write(pdf.toPath(), new byte[] { 1, 2, 3 });
        HttpURLConnection answer = request("filepath=" + pdf);
        assertEquals("application/pdf", answer.getContentType());
        assertArrayEquals(new byte[] { 1, 2, 3 }, bytes("filepath=" + pdf));
        // A missing file, the app's own database and a 10 MB file all give 404.
        assertEquals(404, request("filepath=" + storage + "/none.txt").getResponseCode());
        assertEquals(404, request("filepath=" + DBHelper.DATABASE_NAME).getResponseCode());
        File big = new File(storage, "big.txt");
        // setLength makes a 10 MB file without writing its bytes.
        new RandomAccessFile(big, "rw").setLength(10 * 1024 * 1024);
        assertEquals(404, request("filepath=" + big).getResponseCode());

        File picture = new File(storage, "red.jpg");
        Bitmap red = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        assertEquals("image/jpeg", request("smallImage=" + picture).getContentType());
        byte[] jpeg = bytes("smallImage=" + picture);
        Bitmap small = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Thumbnails are 48x48 whatever the source, here 120x90, so the aspect ratio is not kept.
        assertEquals(48, small.getWidth());
        assertEquals(48, small.getHeight());
        int pixel = small.getPixel(24, 24);
        // JPEG is lossy, so red is checked within a range rather than exactly.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }
}
