/*
 * Shows the signed-in account screen with the phone number, VIP end date or free tier, and limit
 * text, plus buttons to go back, sign out, reset the password and buy. Buying builds a new order
 * number, signs an order through the IAppPay SDK and starts payment. The result callback checks
 * the signature on success and reports a state code to the server on a background thread. The
 * orderNumber field is shared by the buy click, the order builder and the reporting thread, so
 * each report carries the last order started.
 */
package net.fenvofen.sms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

public class PgLimit extends PgBaseActivity {

    // 自定义订单ID
    String orderNumber = "unknow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pg_limit);

        // 保持屏幕长亮
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // 初始化界面
        TextView lblUserInfo = findViewById(R.id.lblUserInfo);
        TextView lblUserState = findViewById(R.id.lblUserState);
        TextView lblLimit = findViewById(R.id.lblLimit);
        // finish() does not return from onCreate, so the lines below still run when no phone is
        // stored.
        if (Helper.Phone.isEmpty()) finish();
        else lblUserInfo.setText(Helper.Phone);
        if (Helper.IsVIP()) {
            // The number is split as text at positions 4 and 6, so an eight-digit YYYYMMDD value
            // becomes year 年, month 月, day 日; a value shorter than six digits makes substring
            // throw.
            String time = ""+Helper.VIPEndTime;
            time = time.substring(0,4)+"年"+time.substring(4,6)+"月"+time.substring(6)+"日";
            lblUserState.setText("VIP至" + time);
        } else {
            lblUserState.setText("免费会员");
        }
        lblLimit.setText(DBHelper.helper.getLimitText());

        // 返回
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 安全退出
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory session, then writes the same zero and empty values under
                // the same keys so a later launch also finds no user; commit() writes
                // synchronously before the toast and finish.
                Helper.UserID = 0;
                Helper.VIPEndTime = 0;
                Helper.Phone = "";
                SharedPreferences sp = getSharedPreferences("Users", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("UserID", Helper.UserID);
                editor.putInt("VIPEndTime", Helper.VIPEndTime);
                editor.putString("Phone", Helper.Phone);
                editor.commit();
                Toast.makeText(PgLimit.this, "您已退出登录！", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // 重置密码
        findViewById(R.id.btnForget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PgLimit.this, PgForget.class);
                startActivity(intent);
            }
        });

        // 立刻购买
        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefix, phone and current milliseconds give each purchase by one phone a
                // distinct ID unless two start in the same millisecond; it must be set before
                // getTransdata reads it.
                orderNumber = "ard-" + Helper.Phone + "-" + System.currentTimeMillis();
                IAppPay.startPay(PgLimit.this, getTransdata(), iPayResultCallback);
            }
        });

    }

    // 爱贝支付代码
    private String getTransdata(){
        // Builds the order with ware ID 1, price 30 and the phone as user ID, then returns the
        // transaction data signed with the private key; the same 30 is reported as Money by
        // SendPayThread.
        IAppPayOrderUtils iAppPayOrderUtils = new IAppPayOrderUtils();
        iAppPayOrderUtils.setAppid(PayConfig.appid);
        iAppPayOrderUtils.setWaresid(1);
        iAppPayOrderUtils.setCporderid(orderNumber);
        iAppPayOrderUtils.setAppuserid(Helper.Phone);
        iAppPayOrderUtils.setPrice(30);
        return iAppPayOrderUtils.getTransdata(PayConfig.privateKey);
    }


    /*************************************************************
     *
     * 支付后回调代码
     *
     * ***********************************************************/
    class SendPayThread extends Thread{
        /**
         * Code sent to the server: 1 for a verified payment, 3 for a cancel, 2 for any other
         * failure, as chosen in the callback.
         */
        int state;
        public SendPayThread(int _state) {
            state = _state;
        }
        @Override
        public void run() {
            String api = "UserOrderAdd=yes&SID=1&OrderNumber="+orderNumber+"&State="+state+"&Money=30";
            Helper.getApiResult(api);
        }
    }
    IPayResultCallback iPayResultCallback = new IPayResultCallback(){
        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo){
            // Code 0 with a failed signature check falls through to break with no toast and no
            // report.
            switch(resultCode){
                case 0:   //支付成功
                    //验证签名获取支付状态
                    boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, PayConfig.publicKey);
                    if(payState){
                        Toast.makeText(PgLimit.this, "支付成功", Toast.LENGTH_LONG).show();
                        // Set locally before the report thread starts, so the flag does not depend
                        // on that thread reaching the server.
                        DBHelper.helper.setIsBuy(true);
                        new SendPayThread(1).start();
                    }
                    break;
                case 2:// 用户取消支付
                    Toast.makeText(PgLimit.this, "您好取消了支付", Toast.LENGTH_LONG).show();
                    new SendPayThread(3).start();
                    break;
                default: // 其它状态支付失败
                    new SendPayThread(2).start();
                    Toast.makeText(PgLimit.this, resultInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
