package net.fenvofen.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class PgForget extends PgBaseActivity {

    EditText txtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pg_forget);

        txtPhone = findViewById(R.id.txtPhone);
        // Prefills Helper.Phone, which is empty when nobody is signed in.
        txtPhone.setText(Helper.Phone);

        // 提交
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = txtPhone.getText().toString().trim();
                // The number is trimmed first, so a blank or spaces-only entry is refused here and
                // never reaches the server.
                if (phone.isEmpty()) {
                    Toast.makeText(PgForget.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The request goes to the account server, so it runs on its own thread to keep the
                // UI thread free.
                new SendForgetThread(phone).start();
            }
        });

        // 返回
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class SendForgetThread extends Thread {
        String phone;
        public SendForgetThread(String _phone) {
            phone = _phone;
        }
        @Override
        public void run() {
            final String value = Helper.getApiResult("UserForget=yes&Phone=" + phone);
            // Toasts must be shown on the UI thread; the server's answer is shown as it comes,
            // e.g. "T".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PgForget.this, value, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
