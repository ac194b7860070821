/*
 * Empty subclass of WXCallbackActivity; all its behaviour comes from that base class.
 */
package net.fenvofen.sms.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}
