package net.fenvofen.sms;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class PgMain extends PgBaseActivity {

    WebServer server;

    // 刷新显示的剩余发送次数
    public Handler ShowLimitInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ((TextView) findViewById(R.id.lblLimit)).setText(DBHelper.helper.getLimitText());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pg_main);

        // 创建数据库
        new File(DBHelper.DATABASE_NAME).getParentFile().mkdirs();
        DBHelper.helper = new DBHelper(this);
        // Opening and closing once makes the database file exist before the web server takes
        // requests.
        DBHelper.helper.getWritableDatabase().close();
        Helper.initAppInfo(this);
        // 网页只能取手机存储里的文件
        Ajax.sdCardPath = Environment.getExternalStorageDirectory().getPath();

        // 启动网页服务
        server = new WebServer();
        try {
            server.start();
        } catch (Exception e) {
        }
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        String address = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        ((TextView) findViewById(R.id.lblAddress)).setText("http://" + address + ":" + server.getListeningPort() + "/");

        // 会员与购买
        findViewById(R.id.btnLimit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PgMain.this, PgLimit.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the limit each time the screen comes back, e.g. after a purchase in PgLimit.
        ShowLimitInfoHandler.sendMessage(new Message());
    }

    @Override
    protected void onDestroy() {
        // Stopping the server frees its port before the activity goes.
        server.stop();
        super.onDestroy();
    }
}
