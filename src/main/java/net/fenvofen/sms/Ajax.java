package net.fenvofen.sms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Message;
import android.telephony.SmsManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class Ajax {

	public static String sdCardPath = "/";

	// 先按 & 拆开参数再逐个解码，内容里的 &（%26）不会把参数拆错
	static String[] params(String url) {
		// Parameters are read by position, not by name. Index 0 is the action key, such as
		// "send=yes", so the caller must keep the order every branch expects.
		String[] strs = url.substring(url.indexOf('?') + 1).split("&");
		for (int i = 0; i < strs.length; i++)
			strs[i] = URLDecoder.decode(strs[i]);
		return strs;
	}

	// 只给出 sdCardPath 里的文件
	static boolean inSdCard(File file) {
		try {
			String root = new File(sdCardPath).getCanonicalPath();
			// The separator is appended so a sibling such as "/sdcard2" does not pass for root
			// "/sdcard". Canonical paths resolve ".." and links before the check. With the default
			// root "/", every path passes.
			return file.getCanonicalPath().startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (Exception e) {
			return false;
		}
	}

	public static String GetAjax(String url) {

		String str = url.substring(url.indexOf('?') + 1);
		str = URLDecoder.decode(str);
		if (str.startsWith("phone=yes")) {
			StringBuffer sb = new StringBuffer("[");
			List<Map<String, Object>> lst = DBHelper.helper.GetPhoneBook();
			for (int i = 0; i < lst.size(); i++) {
				sb.append("{\"Name\":\"" + DBHelper.jsonText(lst.get(i).get("name")) + "\",\"Phone\":\"" + lst.get(i).get("phone") + "\"},");
			}

			sb.append("]");
			// Drops the trailing comma after the last object. An empty phone book yields "[]".
			return sb.toString().replace(",]", "]");
		} else if (str.startsWith("send=yes")) {
			int times = DBHelper.helper.getLimitTimes();
			if (times <= 0) {
				DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
				return "F:发送次数已用完，请到手机上付费购买！";
			}
			// Counts of 1000 or more are never passed to setSendTimes. Only 1 to 999 are.
			if (times > 0 && times < 1000)
				DBHelper.helper.setSendTimes(1);
			DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
			try
			{
				String[] strs = params(url);
				String speed = strs[1].replace("speed=", "");
				String isLong = strs[2].replace("long=", "");
				String phone = strs[3].replace("phone=", "");
				String msg = strs[4].replace("msg=", "");
				msg = msg.replace("\"", "“");
				msg = msg.replace("\\", " ");
				
				String[] phones = phone.split(",");

				int iSpeed = Integer.parseInt(speed);
				
				SmsManager smsManager = SmsManager.getDefault();
				List<String> lst = smsManager.divideMessage(msg);

				// 普通短信
				if (isLong.equals("0") || lst.size() == 1) {
					for (int i = 0; i < phones.length; i++) {
						for (String ms : lst) {
							new SMSThread(phones[i], ms).SendMessage();
							// The pause is in milliseconds, and 0 means no pause. A negative speed
							// throws, which returns "F:" plus the message.
							Thread.sleep(iSpeed);
						}

					}
				} else {
					// 长短信
					for (int i = 0; i < phones.length; i++) {

						new SMSThread(phones[i], msg).SendLongMessage();
						Thread.sleep(iSpeed);
					}
				}

				// Only the first number is recorded, however many were sent.
				DBHelper.helper.SendRecordToServer(1, phones[0], msg);
				return "T";

			} catch (Exception e) {
				return "F:" + e.getMessage();
			}
		} else if (str.startsWith("sendeasy=yes"))
		{
			int times = DBHelper.helper.getLimitTimes();
			if (times <= 0) {
				DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
				return "F:发送次数已用完，请到手机上付费购买！";
			}
			if (times > 0 && times < 1000)
				DBHelper.helper.setSendTimes(1);
			DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
			try
			{
				String[] strs = params(url);
				String fit = strs[1].replace("fit=", "");
				String phone = strs[2].replace("phone=", "");
				String msg = strs[3].replace("msg=", "");
				String phoneModel = Helper.getPhoneModel(DBHelper.helper.main).toLowerCase();

				// 机型名含 "mi" 时号码改用分号分隔
				if (phoneModel.indexOf("mi") >= 0)
					phone = phone.replace(",", ";");
				// fit 以 1 结尾时号码同样改用分号分隔
				if (fit.endsWith("1"))
					phone = phone.replace(",", ";");
				DBHelper.helper.SendRecordToServer(1, phone, msg);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setData(Uri.parse("smsto:" + phone));
				intent.putExtra("sms_body", msg);
				DBHelper.helper.main.startActivity(intent);

				return "T";
			} catch (Exception e) {
				return "F:" + e.getMessage();
			}
		}
		else if (str.startsWith("subject=yes"))
		{
			return DBHelper.helper.GetSubject();
		}
		else if (str.startsWith("setsubject="))
		{
			try {
				String string = params(url)[0].replace("setsubject=", "");
				
				SQLiteDatabase db = DBHelper.helper.getWritableDatabase();
				
				String[] lst = string.split(",");
				
				for (int i = 0; i < lst.length; i++)
				{
					String sql = "update Subject set Name=? where SubjectID=?";
					// The i-th name goes to SubjectID i+1, so "a,b" sets IDs 1 and 2.
					db.execSQL(sql, new Object[] { lst[i], i + 1 });
				}
				
				db.close();
				return "T";
			} catch (Exception e) {
				return "F";
			}
		}
		else if (str.startsWith("subphone=yes"))
		{
			return DBHelper.helper.GetPhone();
		}
		else if (str.startsWith("phoneinfo=yes"))
		{
			return DBHelper.helper.GetPhoneInfo();
		}
		else if (str.startsWith("setsub=yes"))
		{
			try
			{
				String[] strs = params(url);
				String phone = strs[1].replace("phone=", "");
				String subjectID = strs[2].replace("subjectid=", "");
				
				String[] phones = phone.split(",");
				
				SQLiteDatabase db = DBHelper.helper.getWritableDatabase();
				
				for (int i = 0; i < phones.length; i++)
				{
					// Deleting first keeps each number in one subject only. This runs outside a
					// transaction, so a failure part way leaves earlier numbers already moved.
					String sql = "delete from Phone where Number=?";
					db.execSQL(sql, new Object[] { phones[i] });
					sql = "insert into Phone (SubjectID,Number) values (?,?)";
					db.execSQL(sql, new Object[] { Long.parseLong(subjectID.trim()), phones[i] });
				}
				
				db.close();
				
				return "T";
			}
			catch(Exception e)
			{
				return "F";
			}
		}
		else if (str.startsWith("recordcount=yes"))
		{
			return DBHelper.helper.GetRecordCount() + "";
		}
		else if (str.startsWith("record=yes"))
		{
			String[] strs = params(url);
			// There is no try here, so a non-numeric page value throws out of GetAjax.
			int pageSize = Integer.parseInt(strs[1].replace("pagesize=", ""));
			int pageIndex = Integer.parseInt(strs[2].replace("pageindex=", ""));
			return DBHelper.helper.GetRecord(pageSize, pageIndex);
		}
		else if (str.startsWith("deleteID="))
		{
			try
			{
				// This reads the whole decoded query, not params(). Empty parts are skipped, and
				// any non-numeric part throws, so nothing is deleted and "F" is returned.
				String id = str.replace("deleteID=", "");
				String sql = "";
				if (id.equals("-1"))
					sql = "delete from Record";
				else
				{
					// 只接受数字 ID
					StringBuilder idList = new StringBuilder();
					for (String part : id.split(",")) {
						if (part.trim().length() == 0) continue;
						if (idList.length() > 0) idList.append(",");
						idList.append(Long.parseLong(part.trim()));
					}
					sql = "delete from Record where RecordID in (" + idList + ")";
				}
				
				SQLiteDatabase db = DBHelper.helper.getWritableDatabase();
				db.execSQL(sql);
				db.close();
				
				return "T";
			}
			catch (Exception e) {
				return "F";
			}
		}
		else if (str.startsWith("gexinghua=yes"))
		{
			int times = DBHelper.helper.getLimitTimes();
			if (times <= 0) {
				DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
				return "F:发送次数已用完，请到手机上付费购买！";
			}
			if (times > 0 && times < 1000)
				DBHelper.helper.setSendTimes(1);
			DBHelper.helper.main.ShowLimitInfoHandler.sendMessage(new Message());
			try
			{
				String[] strs = params(url);
				String speed = strs[1].replace("speed=", "");
				String isLong = strs[2].replace("long=", "");
				String phone = strs[3].replace("phone=", "");
				String msg = strs[4].replace("msg=", "");

				msg = msg.replace("\"", "“");
				
				
				String[] phones = phone.split(",");

				int iSpeed = Integer.parseInt(speed);

				// 普通短信
				if (isLong.equals("0")) {
					for (int i = 0; i < phones.length; i++) {
						// Each entry looks like "(name)number": "(Tom)13800" becomes "(Tom,13800",
						// so strInfo[0].substring(1) is "Tom" and strInfo[1] is "13800". An entry
						// without ")" has no strInfo[1] and ends the batch with "F".
						String[] strInfo = phones[i].replace(")", ",").split(",");
						
						String ms = msg.replace("(*)", strInfo[0].substring(1));
						
						SmsManager smsManager = SmsManager.getDefault();
						List<String> lst = smsManager.divideMessage(ms);
						
						for (String str2 : lst) {
							new SMSThread(strInfo[1], str2).SendMessage();
							Thread.sleep(iSpeed);
						}
						
					}
				} else {
					// 长短信
					for (int i = 0; i < phones.length; i++) {
						String[] strInfo = phones[i].replace(")", ",").split(",");
						
						String ms = msg.replace("(*)", strInfo[0].substring(1));
						
						SmsManager smsManager = SmsManager.getDefault();
						// The split is decided per recipient because the substituted name changes
						// the text length.
						List<String> lst = smsManager.divideMessage(ms);
						
						if (lst.size() == 1)
						{
							new SMSThread(strInfo[1], ms).SendMessage();
							Thread.sleep(iSpeed);
						}
						else
						{
							new SMSThread(strInfo[1], ms).SendLongMessage();
							Thread.sleep(iSpeed);
						}
					}
				}
				
				return "T";
			}
			catch (Exception e) {
				return "F";
			}
		}
		else if (str.startsWith("reset=yes"))
		{
			File file = new File(DBHelper.DATABASE_NAME);
			if (file.exists())
			{
				try
				{
					file.delete();
					// The helper is rebuilt with the same main so later calls get a fresh database
					// object.
					DBHelper.helper = new DBHelper(DBHelper.helper.main);
				}
				catch(Exception ex)
				{
					return "F";
				}
				return "T";
			}
			
			return "T";
		}
		// An unknown action returns an empty string rather than "F".
		return "";
	}
	
	public static byte[] GetAjaxFile(String url)
	{
		String str = url.substring(url.indexOf('?') + 1);
		str = URLDecoder.decode(str);
		
		if (str.startsWith("smallImage="))
		{
			String path = str.replace("smallImage=", "");
			File file = new File(path);
			if (file.exists() && inSdCard(file))
			{
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) return null;
				Matrix matrix = new Matrix();
				// Width and height are scaled separately to exactly 48x48, ignoring aspect ratio.
				// A 96x48 image gets factors 0.5 and 1.0.
				float scaleWidth = 48 / (float)(bitmap.getWidth());
				float scaleHeight = 48 / (float)(bitmap.getHeight());
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap nbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				nbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				return baos.toByteArray();
			}
		}
		else if (str.startsWith("filepath="))
		{
			String path = str.replace("filepath=", "");
			File file = new File(path);
			// The limit is 10,485,760 bytes. A read error is swallowed and null is returned.
			if (file.exists() && inSdCard(file) && file.length() < 1024 * 1024 * 10)
			{
				try {
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(path));
					ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
					 
					byte[] temp = new byte[4096];
					int size = 0;
					while ((size = is.read(temp)) != -1) {
						tempOut.write(temp, 0, size);
						
					}
					tempOut.flush();
					is.close();
					return tempOut.toByteArray();
				}
				catch (Exception ex)
				{
					
				}
			}
		}
		
		return null;
	}

    public static String getSizeString(long size)
    {
        DecimalFormat df = new DecimalFormat("#.00");

        // Whole KB are truncated, so 1536 gives "1KB". MB and GB keep two decimals, so 1,572,864
        // gives "1.50MB". Exactly 1 TB falls to ">1TB".
        if (size < 1024l)
            return "<1KB";
        else if(size >= 1024l && size < 1024l * 1024l)
            return size / 1024l + "KB";
        else if(size >= 1024l * 1024l && size < 1024l * 1024l * 1024l)
        {
            String num = df.format(size / 1024.00d / 1024.00d);
            return num + "MB";
        }
        else if(size >= 1024l * 1024l * 1024l && size < 1024l * 1024l * 1024l * 1024l)
        {
            String num = df.format(size / 1024.00d / 1024.00d / 1024.00d);
            return num + "GB";
        }
        else
        {
            return ">1TB";
        }
    }

}
