package net.fenvofen.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.iapppay.sdk.main.IAppPay;

import net.fenvofen.sms.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountTest extends AppTestBase {

    /**
     * Dates compare as yyyyMMdd integers, e.g. 31 Dec 2099 is 20991231; TODAY - 1 on a month's
     * first day is no real date but still sorts before today.
     */
    private static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Counts the queries the account server received that contain the given text.
     */
    private long count(String query) {
        return accounts.queries.stream().filter(q -> q.contains(query)).count();
    }

    /** Starts PgMain with a signed-in user and waits for the account server's answer. */
    private void startSignedIn(int vipEndTime) throws Exception {
        signIn(7, "13800138000");
        accounts.setVIPEndTime(7, vipEndTime);
        start();
        // The start is done only once the server's VIP date has been stored in "Users".
        waitFor(() -> prefs("Users").getInt("VIPEndTime", -1) == vipEndTime);
    }

    private PgLimit openLimit() {
        main.findViewById(R.id.btnLimit).performClick();
        // The click only records the intent under Robolectric, so the activity is built from it
        // here.
        return Robolectric.buildActivity(PgLimit.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String text(PgLimit limit, int id) {
        return ((TextView) limit.findViewById(id)).getText().toString();
    }

    @Test
    public void startRefreshesTheSignedInUserAndItsVip() throws Exception {
        startSignedIn(TODAY);
        // The first query the account server sees is the user's activation with the phone model.
        assertTrue(accounts.queries.get(0).contains("UserID=7&VersionCode=1&UserActive=yes&PhoneModel="));
        assertEquals(TODAY, Helper.VIPEndTime);
        assertTrue(Helper.IsVIP());
        assertEquals("无限制！", DBHelper.helper.getLimitText());
        // Six sends pass, one more than the free five, so a VIP has no limit.
        for (int i = 0; i < 6; i++) assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
    }

    @Test
    public void aPastVipDateLeavesTheFreeLimit() throws Exception {
        startSignedIn(TODAY - 1);
        assertEquals(TODAY - 1, Helper.VIPEndTime);
        assertFalse(Helper.IsVIP());
        assertEquals("还可发送5次", DBHelper.helper.getLimitText());
    }

    @Test
    public void aSignedInSendIsReportedOnceADay() throws Exception {
        startSignedIn(0);
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138,139&msg=你好"));
        // The report comes from another thread; SendDate being stored marks it done.
        waitFor(() -> prefs("data").getInt("SendDate", 0) != 0);
        // Phones holds only the first number, 138, not 139.
        assertEquals(1, count("UserSendRecord=yes&IsSucceed=1&Phones=138&msg=你好"));
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
        // Gives a wrongly sent second report time to arrive before counting.
        Thread.sleep(300);
        assertEquals(1, count("UserSendRecord"));
    }

    @Test
    public void nothingIsReportedWithoutAUser() throws Exception {
        start();
        assertEquals("T", get("send=yes&speed=0&long=0&phone=138&msg=hi"));
        Thread.sleep(300);
        // With UserID 0 no query at all reaches the account server.
        assertTrue(accounts.queries.isEmpty());
    }

    @Test
    public void limitScreenShowsTheAccountAndItsButtonsWork() throws Exception {
        startSignedIn(20991231);
        PgLimit limit = openLimit();
        assertEquals("13800138000", text(limit, R.id.lblUserInfo));
        assertEquals("VIP至2099年12月31日", text(limit, R.id.lblUserState));
        assertEquals("无限制！", text(limit, R.id.lblLimit));

        limit.findViewById(R.id.btnForget).performClick();
        assertEquals(PgForget.class.getName(), shadowOf(limit).getNextStartedActivity().getComponent().getClassName());
        limit.findViewById(R.id.btnReturn).performClick();
        assertTrue(limit.isFinishing());

        // The return button finished the last PgLimit, so a new one is opened.
        limit = openLimit();
        limit.findViewById(R.id.btnExit).performClick();
        assertTrue(limit.isFinishing());
        assertEquals(0, Helper.UserID);
        assertEquals("", Helper.Phone);
        assertEquals(0, prefs("Users").getInt("VIPEndTime", -1));
        assertEquals("", prefs("Users").getString("Phone", null));
        assertEquals("还可发送5次", DBHelper.helper.getLimitText());
        // Signed out, PgLimit finishes itself as soon as it opens.
        assertTrue(openLimit().isFinishing());
    }

    @Test
    public void buyingIsUnpaidUnlessTheBillingAnswersPaid() throws Exception {
        startSignedIn(0);
        PgLimit limit = openLimit();
        assertEquals("免费会员", text(limit, R.id.lblUserState));
        assertEquals("还可发送5次", text(limit, R.id.lblLimit));

        limit.findViewById(R.id.btnBuy).performClick();
        // The billing stub answers unpaid unless answerPaid was called.
        assertEquals("支付失败：未付款", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count("UserOrderAdd") == 1);
        // The order is still recorded, with the phone in its number.
        assertEquals(1, count("UserOrderAdd=yes&SID=1&OrderNumber=ard-13800138000-"));
        // State=2 marks the unpaid order here and State=1 the paid one below.
        assertEquals(1, count("&State=2&Money=30"));
        assertFalse(prefs("data").getBoolean("isBuy", false));

        // Only the next payment answers paid.
        IAppPay.answerPaid();
        limit.findViewById(R.id.btnBuy).performClick();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count("UserOrderAdd") == 2);
        assertEquals(1, count("&State=1&Money=30"));
        assertTrue(prefs("data").getBoolean("isBuy", false));
    }

    @Test
    public void forgetScreenAsksTheServerToResetThePassword() throws Exception {
        start();
        PgForget forget = Robolectric.buildActivity(PgForget.class).setup().get();
        forget.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(accounts.queries.isEmpty());

        accounts.register(9, "13900139000");
        ((TextView) forget.findViewById(R.id.txtPhone)).setText("13900139000");
        forget.findViewById(R.id.btnSubmit).performClick();
        // Two toasts: the empty-number warning, then the server's answer.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("T", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("UserForget=yes&Phone=13900139000"));
    }

    @Test
    public void weChatCallbackActivityOpensAndFinishes() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
        // The callback activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
