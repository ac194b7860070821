package net.fenvofen.sms;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of PgForget and PgMain; code here reaches both screens.
 */
public class PgBaseActivity extends AppCompatActivity {

}
