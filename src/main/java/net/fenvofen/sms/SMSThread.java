/*
 * Sends one SMS per instance, either whole or split into parts, and logs it in the Record table,
 * filling in the send result when the radio reports back. Each send builds a broadcast action
 * unique to that call from a shared counter, registers a receiver for it, inserts the Record row
 * and keeps its ID, then hands the text to SmsManager. The receiver reads recordID from the
 * instance when the result arrives, so the row must be inserted before the send call.
 */
package net.fenvofen.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SMSThread {
	// 每条短信一个广播动作，回执只更新它自己的记录
	static AtomicInteger sendCount = new AtomicInteger();
	String phoneNumber;
	String content;
	/**
	 * 0 means no Record row yet; receivers skip the update while it stays 0, as when the insert
	 * throws.
	 */
	int recordID;
	
	public SMSThread(String _phoneNumber,String _content) {
		this.phoneNumber = _phoneNumber;
		this.content = _content;
		recordID=0;
	}
	@SuppressLint("SimpleDateFormat")
	public void SendMessage(){
		// incrementAndGet gives suffixes 1, 2, 3 and so on across all instances, so two messages
		// in flight never share an action.
		String SENT_SMS_ACTION="SENT_SMS_ACTION" + sendCount.incrementAndGet();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// The action is this message's own, so its PendingIntent and receiver hear only its result.
		PendingIntent sentPI = PendingIntent.getBroadcast(
				DBHelper.helper.main, 0, sentIntent, 0);
		//短信发送完成后会接收到广播，发广播的部分由短信平台已经完成
		DBHelper.helper.main.registerReceiver(new BroadcastReceiver() {
			 
			@Override
			public void onReceive(Context _context, Intent _intent) {
				String result;
				// Maps the send result code to the status text stored in SendState; any code not
				// listed counts as a plain failure.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					result = "成功";
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					result = "失败";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					result = "失败:无信号";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					result = "失败:服务不可用";
					break;
				default:
					result = "失败";
					break;
				}
				if(recordID>0){
					try {
		                String sql="update Record set [SendState]='"+result+"' where RecordID="+recordID;             
		                SQLiteDatabase db=DBHelper.helper.getWritableDatabase();    
		                db.execSQL(sql);
		                db.close();
		            }
		            catch (Exception e) {
		            }
				}
				// A single message yields one result, so the receiver removes itself after the
				// first broadcast.
				_context.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		//写入数库
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sql="insert into Record ([Number],Message,[Time],[SendState],[ReciveState]) values (?,?,?,'未知','未知')";             
            SQLiteDatabase db=DBHelper.helper.getWritableDatabase();    
            db.execSQL(sql, new Object[]{this.phoneNumber, this.content, df.format(new Date(System.currentTimeMillis()))});
            db.close();
            // Set after the receiver is registered but before sending, so the receiver sees the
            // new ID when the result arrives.
            this.recordID=DBHelper.helper.GetLastRecordID();
        }
        catch (Exception e) {
        }
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNumber, null, this.content, sentPI,null);
		} catch (Exception ex) {
		}
	}
	@SuppressLint("SimpleDateFormat")
	public void SendLongMessage(){
		//首先将消息进行拆分
	    SmsManager smsManager = SmsManager.getDefault();
	    // divideMessage splits the text into parts that each fit one SMS; ms.size() is also the
	    // number of result broadcasts to expect.
	    ArrayList<String> ms=smsManager.divideMessage(this.content);
	    
	    String SENT_SMS_ACTION="SENT_SMS_ACTION" + sendCount.incrementAndGet();
	    //创建PandingIntent列表
	    ArrayList<PendingIntent> pis=new ArrayList<PendingIntent>();
	    // One PendingIntent per part, matching the part list passed to sendMultipartTextMessage;
	    // all carry the same action, so the one receiver hears every part.
	    for(int i=0;i<ms.size();i++){
	    	Intent sentIntent = new Intent(SENT_SMS_ACTION);
	    	PendingIntent sentPI = PendingIntent.getBroadcast(DBHelper.helper.main, 0, sentIntent, 0);
         	pis.add(sentPI);
	    }
	 
		//短信发送完成后会接收到广播，发广播的部分由短信平台已经完成
		DBHelper.helper.main.registerReceiver(new BroadcastReceiver() {
			// Counts results received; with 3 parts the receiver unregisters on the third
			// broadcast.
			int parts = 0;
			@Override
			public void onReceive(Context _context, Intent _intent) {
				String result;
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					result = "成功";
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					result = "失败";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					result = "失败:无信号";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					result = "失败:服务不可用";
					break;
				default:
					result = "失败";
					break;
				}
				// Each part writes its own status to the same row, so SendState ends up holding
				// the result of whichever part reports last.
				if(recordID>0){
					try {
		                String sql="update Record set [SendState]='"+result+"' where RecordID="+recordID;             
		                SQLiteDatabase db=DBHelper.helper.getWritableDatabase();    
		                db.execSQL(sql);
		                db.close();
		            }
		            catch (Exception e) {
		            }
				}
				// 每段回执一次，最后一段到了就注销
				if (++parts == ms.size())
					_context.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT_SMS_ACTION));
		//写入数库
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sql="insert into Record ([Number],Message,[Time],[SendState],[ReciveState]) values (?,?,?,'未知','未知')";             
            SQLiteDatabase db=DBHelper.helper.getWritableDatabase();    
            // The stored text gets a marker saying it went out as a long message.
            db.execSQL(sql, new Object[]{this.phoneNumber, this.content+"（以超长短信方式发送）", df.format(new Date(System.currentTimeMillis()))});
            db.close();
            this.recordID=DBHelper.helper.GetLastRecordID();
        }
        catch (Exception e) {
        }
		try{
			smsManager.sendMultipartTextMessage(phoneNumber, null, ms, pis,null);
		} catch (Exception ex) {
		}
	}
}
