/*
 * Keeps the app's SQLite store of contact groups, grouped numbers and send records at a fixed
 * external-storage path, and turns query results into hand-built JSON array strings for the
 * caller. GetPhoneInfo joins the stored group numbers with the device address book read by
 * GetPhoneBook, so ungrouped contacts still appear. Beside the database it keeps per-device values
 * in the "data" preferences: a generated serial, a running send count and the daily report date,
 * which getLimitTimes and the report thread read back. Database reads open and close their own
 * handle and turn failures into an empty or fallback result.
 */
package net.fenvofen.sms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据帮助类--每一个Android应用一般都应该有一数据更新变更的操作类，实现对数据库新建、更新、升级等内容
 *
 */
@SuppressLint("SdCardPath")
public class DBHelper extends SQLiteOpenHelper {	
    //数据库文件名
	public static String DATABASE_NAME = "/sdcard/.fenvofen/sms/data.db";
    //数据库版本号
    private static final int Version = 3;
    /**
     * Shared instance used by GetPhoneInfo and getVersionName; both dereference it, so it must be
     * assigned before they run.
     */
    public static DBHelper helper = null;
    
    public PgMain main;
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, Version);
        // The context passed in must be a PgMain; it supplies the content resolver, preferences
        // and package manager used below.
        main = (PgMain)context;
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	String sql="";
		// Subject holds the groups; SubjectID is given explicitly, not generated.
		sql = "Create table Subject (SubjectID int  primary key,[Name] text,ParentID int,Sorting int);";
		db.execSQL(sql);
		
		// Number is the primary key, so a number can belong to only one group at a time.
		sql = "Create table Phone (SubjectID int,[Number] text primary key);";
		db.execSQL(sql);
		
		// One row per sent message; the autoincrement RecordID is what GetRecord pages and sorts
		// by.
		sql = "Create table Record (RecordID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[Number] text,[Message] text,[Time] text,[SendState] text,[ReciveState] text);";
		db.execSQL(sql);
		
		sql = "insert into Subject (SubjectID,[Name],ParentID,Sorting) values (1,'家人亲戚',0,0)";
		db.execSQL(sql);
		sql = "insert into Subject (SubjectID,[Name],ParentID,Sorting) values (2,'同事',0,0)";
		db.execSQL(sql);
		sql = "insert into Subject (SubjectID,[Name],ParentID,Sorting) values (3,'朋友',0,0)";
		db.execSQL(sql);
		sql = "insert into Subject (SubjectID,[Name],ParentID,Sorting) values (4,'业务往来',0,0)";
		db.execSQL(sql);
		// IDs 5 to 20 are pre-created with blank names, so a new database starts with 20 groups,
		// of which the first four are named.
		for(int i=5;i<=20;i++){
			sql = "insert into Subject (SubjectID,[Name],ParentID,Sorting) values ("+i+",'',0,0)";
			db.execSQL(sql);
		}
    }

    /**
     * 更新数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading rebuilds only Record: all send history is lost, while Subject and Phone keep
		// their rows.
		String sql = " DROP TABLE IF EXISTS Record";
		db.execSQL(sql);
		sql = "Create table Record (RecordID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[Number] text,[Message] text,[Time] text,[SendState] text,[ReciveState] text);";
		db.execSQL(sql);
    }
    
    // 名称放进 JSON 字符串前转义 \ 和 "
    public static String jsonText(Object value){
        // Example: a"b becomes a\"b; a null value becomes the text null through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String GetSubject(){
        String sql = "";
        String s="";
        try {
            StringBuffer sb = new StringBuffer("[");            
            sql = "select SubjectID,[Name] from Subject";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor result= db.rawQuery(sql, null);
            while(result.moveToNext()){
            	// Every object is followed by a comma; the trailing one is removed after the loop.
            	sb.append("{\"SubjectID\":" + result.getInt(0) + ",\"Name\":\""+ jsonText(result.getString(1)) +"\"},");
            }
            result.close();
            db.close();
            sb.append("]");
            s=sb.toString();
            // With no rows sb is just [] (length 2) and is left alone; with rows the text ends in
            // },] and the replace turns that into }].
            if (sb.length()>5) s=s.replace(",]", "]");            
        } catch (Exception e) {
            s = "[]";
        }
        return s;
    }    
    
    public String GetPhone(){
        String sql = "";
        String s="";
        try {
            StringBuffer sb = new StringBuffer("[");            
            sql = "select SubjectID,[Number] from Phone";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor result= db.rawQuery(sql, null);
            while(result.moveToNext()){
            	// Same layout as GetSubject, with the stored number under the key Phone.
            	sb.append("{\"SubjectID\":" + result.getInt(0) + ",\"Phone\":\""+ result.getString(1) +"\"},");
            }
            result.close();
            db.close();
            sb.append("]");
            s=sb.toString();
            if (sb.length()>5) s=s.replace(",]", "]");            
        } catch (Exception e) {
            s = "[]";
        }
        return s;
    }  
    
    public String GetPhoneInfo(){
        String sql = "";
        String s="";
        // Contacts are read first; an empty address book short-circuits to a single placeholder
        // entry even if groups exist.
        List<Map<String,Object>> phonetemp=helper.GetPhoneBook();
        if(phonetemp.size()==0){
        	s="[{\"SubjectID\":0,\"Phone\":\"000\",\"SubjectName\":\"未分组\",\"Name\":\"无联系人或读取失败\"}]";
        }else{
            try {
                StringBuffer sb = new StringBuffer("[");    
                // Only numbers whose SubjectID matches an existing group row are returned.
                sql = "select s.SubjectID,p.Number,s.Name from Phone as p,Subject as s where p.Subjectid=s.subjectid";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor result= db.rawQuery(sql, null);
                while(result.moveToNext()){
                	String Phone = result.getString(1);
                	String Name = "未知";
                	//将联系人对应		
					  for(int i=0;i<phonetemp.size();i++){
						  // Linear scan per row: every contact entry with the same number is
						  // marked matched (state 1), and the last matching name wins.
						  if(phonetemp.get(i).get("phone").equals(Phone)){
							  Name = phonetemp.get(i).get("name").toString();
							  phonetemp.get(i).put("state", 1);//已匹配
						  }
					  }         		
                	sb.append("{\"SubjectID\":" + result.getInt(0) + ",\"Phone\":\""+ Phone +"\",\"SubjectName\":\""+ jsonText(result.getString(2)) +"\",\"Name\":\""+ jsonText(Name) +"\"},");
                }
                result.close();
                db.close();
				//将剩余未匹配的联系人，加入
				for(int i=0;i<phonetemp.size();i++){
					// Entries still at state 0 had no group row and are listed under SubjectID 0.
					if((Integer)phonetemp.get(i).get("state")==0){
						sb.append("{\"SubjectID\":0,\"Phone\":\"" + phonetemp.get(i).get("phone")+ "\",\"SubjectName\":\"未分组"+ "\",\"Name\":\""+ jsonText(phonetemp.get(i).get("name")) +"\"},");
					}
				}	                
                sb.append("]");
                s=sb.toString();
                if (sb.length()>5) s=s.replace(",]", "]");            
            } catch (Exception e) {
                // A database failure falls back to the same placeholder used for an empty address
                // book.
                s="[{\"SubjectID\":0,\"Phone\":\"000\",\"SubjectName\":\"未分组\",\"Name\":\"无联系人或读取失败\"}]";
            }        	
        }
        return s;
    }
    
	/**
	 * Returns one map per phone number, not per contact: a contact with two numbers yields two
	 * entries sharing the name. Keys are name, phone and state, with state starting at 0 for
	 * GetPhoneInfo to mark. On any failure the entries collected so far are returned.
	 */
	public List<Map<String, Object>> GetPhoneBook() {
		List<Map<String, Object>> listitem=new ArrayList<Map<String, Object>>() ;
	    try {
			//读取手机通讯录所有联系人
	        ContentResolver resolver = main.getContentResolver();
	        Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,null, null);	        
	        if (phoneCursor != null) {
	            while (phoneCursor.moveToNext()) {
	                int indexPeopleName = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
	                String name = phoneCursor.getString(indexPeopleName);
	                String contactId = phoneCursor.getString(phoneCursor.getColumnIndex(Phone._ID));
	            	//读取号码
	                Cursor phones = resolver.query(Phone.CONTENT_URI, null,Phone.CONTACT_ID + " = " + contactId, null, null);
			        // Numbers are fetched per contact by matching Phone.CONTACT_ID to the
			        // contact's _ID.
			        while (phones.moveToNext()) {
			            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			            // Stripping +86 and spaces makes differently formatted copies of a number
			            // compare as the same string in GetPhoneInfo.
			            phoneNumber=phoneNumber.replace("+86", "").replace(" ", "");
			            // 处理通信中可能存在的特殊情况
			            if(phoneNumber.startsWith("17951")||phoneNumber.startsWith("12593")){
			            	phoneNumber=phoneNumber.substring(5);
			            }
			            Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", name);
						map.put("phone", phoneNumber);
						map.put("state", 0);
						listitem.add(map);
			        }
		        phones.close();
	            }
	            phoneCursor.close();
	        }
	    } catch (Exception e) {
	    }
	    return listitem;
	}    
    
    public String GetRecord(int pageSize,int pageIndex){
        // Example: pageSize 10 and pageIndex 3 give startID 20; the subquery excludes the 20
        // newest IDs and the outer query returns the next 10, newest first. pageIndex 1 excludes
        // nothing.
        int startID=(pageIndex-1)*pageSize;
    	String sql = "";
        String s="";
        try {
            StringBuffer sb = new StringBuffer("[");            
            sql = "select RecordID,[Number],[Message],[Time],[SendState],[ReciveState] from Record " +
            		" where RecordID not in (select RecordID from Record order by RecordID desc limit "+startID+")" +
            		" order by RecordID desc limit "+pageSize;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor result= db.rawQuery(sql, null);
            while(result.moveToNext()){
            	// Line breaks become <br/> and double quotes are escaped so the message fits
            	// inside a JSON string.
            	String msg=result.getString(2).replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\"", "\\\"");            	
            	sb.append("{\"RecordID\":" + result.getInt(0) + ",\"Number\":\""+ result.getString(1) +"\",\"Message\":\""+ msg +"\",\"Time\":\""+ result.getString(3) +"\",\"SendState\":\""+ result.getString(4) +"\",\"ReciveState\":\""+ result.getString(5) +"\"},");
            }
            result.close();
            db.close();
            int recordCount=GetRecordCount();//总记录数
            // A trailing pseudo-record carries the total row count in its RecordID field, so a
            // successful result is never an empty array and never ends with a dangling comma.
            sb.append("{\"RecordID\":"+recordCount+",\"Number\":\"\",\"Message\":\"\",\"Time\":\"\"}");
            sb.append("]");
            s=sb.toString();            
        } catch (Exception e) {
            s = "[]";
        }
        return s;
    }
    
    //获取记录总数
    public int GetRecordCount(){
        String sql = "";
        try {
            sql = "select count(*) from Record";
            SQLiteDatabase db = getReadableDatabase();
            Cursor result= db.rawQuery(sql, null);
            // count(*) always yields exactly one row, so moveToFirst is enough.
            result.moveToFirst();
            int i=result.getInt(0);
            result.close();
            db.close();
            return i;
        } catch (Exception e) {
        }
        return 0;
    }  
    
    //获取记录最大ID号
    public int GetLastRecordID(){
        String sql = "";
        try{
            sql = "select RecordID from Record Order by RecordID desc limit 1";
            SQLiteDatabase db = getReadableDatabase();
            Cursor result= db.rawQuery(sql, null);
            int i = 0;
            // An empty table yields 0, the same value returned on failure.
            if(result.getCount()>0){
                result.moveToFirst();
                i=result.getInt(0);
            }
            result.close();
            db.close();
            return i;
        }catch(Exception e){
        }
    	return 0;
    }
    
	
	/*
	   递归方式 删除目录中的内容
	   还可以删除单个文件
	  */
	public  void deleteFile(File file) {
	  if (file.exists()) {//判断文件是否存在
	   if (file.isFile()) {//判断是否是文件
	    file.delete();//删除文件   
	   } else if (file.isDirectory()) {//否则如果它是一个目录
	    File[] files = file.listFiles();//声明目录下所有的文件 files[];
	    // Each child is cleared first, so the delete after the loop is applied to an emptied
	    // directory.
	    for (int i = 0;i < files.length;i ++) {//遍历目录下所有的文件
	    	deleteFile(files[i]);//把每个文件用这个方法进行迭代
	    }   
	   }  
	   file.delete(); //删除文件夹
	  }
	}	
    
    /**
     * Rows are {id, extension, MIME type}: getMIMEType matches column 1 and getFileExtensionById
     * matches column 0.
     */
    String[][] MIME_MapTable={
    	{"1", ".3gp", "video/3gpp"},
    	{"2", ".apk", "application/vnd.android.package-archive"},
    	{"3", ".asf", "video/x-ms-asf"},
    	{"4", ".avi", "video/x-msvideo"},
    	{"5", ".bin", "application/octet-stream"},
    	{"6", ".bmp", "image/bmp"},
    	{"7", ".c", "text/plain"},
    	{"8", ".class", "application/octet-stream"},
    	{"9", ".conf", "text/plain"},
    	{"10", ".cpp", "text/plain"},
    	{"11", ".doc", "application/msword"},
        {"12",".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"} ,
        {"13",".xls", "application/vnd.ms-excel"} ,
        {"14",".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"} ,
        {"15",".exe", "application/octet-stream"} ,
        {"16",".gif", "image/gif"} ,
        {"17",".gtar", "application/x-gtar"} ,
        {"18",".gz", "application/x-gzip"} ,
        {"19",".h", "text/plain"} ,
        {"20",".htm", "text/html"} ,
        {"21",".html", "text/html"} ,
        {"22",".jar", "application/java-archive"} ,
        {"23",".java", "text/plain"} ,
        {"24",".jpeg", "image/jpeg"} ,
        {"25",".jpg", "image/jpeg"} ,
        {"26",".js", "application/x-javascript"} ,
        {"27",".log", "text/plain"} ,
        {"28",".m3u", "audio/x-mpegurl"} ,
        {"29",".m4a", "audio/mp4a-latm"} ,
        {"30",".m4b", "audio/mp4a-latm"} ,
        {"31",".m4p", "audio/mp4a-latm"} ,
        {"32",".m4u", "video/vnd.mpegurl"} ,
        {"33",".m4v", "video/x-m4v"} ,
        {"34",".mov", "video/quicktime"} ,
        {"35",".mp2", "audio/x-mpeg"} ,
        {"36",".mp3", "audio/x-mpeg"} ,
        {"37",".mp4", "video/mp4"} ,
        {"38",".mpc", "application/vnd.mpohun.certificate"} ,
        {"39",".mpe", "video/mpeg"} ,
        {"40",".mpeg", "video/mpeg"} ,
        {"41",".mpg", "video/mpeg"} ,
        {"42",".mpg4", "video/mp4"} ,
        {"43",".mpga", "audio/mpeg"} ,
        {"44",".msg", "application/vnd.ms-outlook"} ,
        {"45",".ogg", "audio/ogg"} ,
        {"46",".pdf", "application/pdf"} ,
        {"47",".png", "image/png"} ,
        {"48",".pps", "application/vnd.ms-powerpoint"} ,
        {"49",".ppt", "application/vnd.ms-powerpoint"} ,
        {"50",".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"} ,
        {"51",".prop", "text/plain"} ,
        {"52",".rc", "text/plain"} ,
        {"53",".rmvb", "audio/x-pn-realaudio"} ,
        {"54",".rtf", "application/rtf"} ,
        {"55",".sh", "text/plain"} ,
        {"56",".tar", "application/x-tar"} ,
        {"57",".tgz", "application/x-compressed"} ,
        {"58",".txt", "text/plain"} ,
        {"59",".wav", "audio/x-wav"} ,
        {"60",".wma", "audio/x-ms-wma"} ,
        {"61",".wmv", "audio/x-ms-wmv"} ,
        {"62",".wps", "application/vnd.ms-works"} ,
        {"63",".xml", "text/plain"} ,
        {"64",".z", "application/x-compress"} ,
        {"65",".zip", "application/x-zip-compressed"} ,
        {"66","", "*/*"}
    	};
    
    @SuppressLint("DefaultLocale")
	public String getMIMEType(String fileName){
    	String type="*/*";
    	int dotIndex=fileName.lastIndexOf(".");
    	if(dotIndex<0) return type;
    	String end = fileName.substring(dotIndex,fileName.length()).toLowerCase();
    	if(end=="") return type;
    	for(int i=0;i<MIME_MapTable.length;i++){
        	if(end.equals(MIME_MapTable[i][1])){
        		type=MIME_MapTable[i][2];
        	}
        }    	
    	return type;
    }
    
    /**
     * Example: id 25 returns .jpg; an id not in the table returns .unknow.
     */
    public String getFileExtensionById(String id){
    	String code =".unknow";
    	for(int i=0;i<MIME_MapTable.length;i++){
    		if(id.equals(MIME_MapTable[i][0])){
    			code =MIME_MapTable[i][1];
    			break;
    		}
    	}
    	return code;
    }  
    
    /**
     * Only the first line of the response body is returned, and a null first line is passed
     * through; failures are logged and give an empty string.
     */
    public static String getNetString(String url){	
		try{
			URL myurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
	        conn.setDoInput(true);
	        conn.setConnectTimeout(1500);
	        conn.connect(); // 连接，发送输入的参数
	        // 打开连接
	        InputStream is = conn.getInputStream();
	        InputStreamReader sr = new InputStreamReader(is);
	        BufferedReader buffer = new BufferedReader(sr);      
	        String s = buffer.readLine();
	        conn.disconnect();
			return s;
		}catch (Exception e){
			Log.d("connect-error", e.getMessage());  
			return "";
		}  
	}
    
    //获取序列号
    public String getSerialNumber(){
        // Cached under key sn in the data preferences, so a new value is built only while that key
        // is empty.
        SharedPreferences sp = main.getSharedPreferences("data", Context.MODE_PRIVATE);
        String sn = sp.getString("sn","");
        if (sn.isEmpty()){
        	String brand = Build.BRAND;
        	String model = Build.MODEL;
        	//去除空格
        	model=model.replace(" ", "_");
        	brand=brand.replace(" ", "_");
        	//判断型号中是否已包含厂商名称
        	if(model.indexOf(brand)>=0 || model.length()>=10){
        		sn= model;
        	}else{
        		sn= brand + "_" + model;
        	}
        	int len = 15;
            // The device part is capped at 15 characters before the suffix is added.
            if (sn.length() > len){
                sn = sn.substring(0, len);
            }
        	//随机数
        	double num=Math.random();
        	// Math.random() lies in [0,1), so num2 falls in 100000..999999 and always has six
        	// digits.
        	int num2=(int)(num*900000)+100000;
        	sn = sn + "-" + num2;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sn", sn);
            editor.commit();
        }
        return sn;
    }  
    
    public void setIsBuy(boolean isBuy){
        SharedPreferences sp = main.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under key isBuy in the data preferences and committed synchronously.
        editor.putBoolean("isBuy", isBuy);
        editor.commit();
    }
    
    public void setSendTimes(int times){
        SharedPreferences sp = main.getSharedPreferences("data", Context.MODE_PRIVATE);
        int sendTimes = sp.getInt("sendTimes",0);
        SharedPreferences.Editor editor = sp.edit();
        // Both branches store the old count plus times, since the old count is 0 in the first;
        // e.g. 2 stored plus 3 gives 5.
        if (sendTimes == 0){
        	editor.putInt("sendTimes", times);
        }else{
        	sendTimes += times;
        	editor.putInt("sendTimes", sendTimes);
        }
        editor.commit();    	
    }
    
    public String getLimitText(){
        int count = getLimitTimes();
        // VIP users get 100000 from getLimitTimes, which is above 1000 and so shown as unlimited.
        if (count > 1000){
        	return "无限制！";
        }else{
    		return  "还可发送" + count +"次";
        }    	
    }
    
    public int getLimitTimes(){
        SharedPreferences sp = main.getSharedPreferences("data", Context.MODE_PRIVATE);
        // VIP status comes from Helper's static VIPEndTime, so it depends on Helper.initAppInfo or
        // the refresh thread having loaded it.
        if (Helper.IsVIP()){
        	return 100000;
        }else{
            int sendTimes = sp.getInt("sendTimes",0);
            // A zero count writes 0 back and falls through to the full allowance of 5.
            if (sendTimes == 0){
            	SharedPreferences.Editor editor = sp.edit();
            	editor.putInt("sendTimes", 0);
            	editor.commit();
            }else if(sendTimes > 5){
            	return 0;
            }else{
        		return  5 - sendTimes;
            }      
        }

        return 5;
    }  
        
    /**
     * 直接报告通知服务器--多线程接口请求函数
     * 状态（成功=1，失败=0）
     */
    public void SendRecordToServer(int state,String phone,String msg){
    	// Reports are sent only for a logged-in user, and the network call runs on its own thread.
    	if(Helper.UserID!=0){
    		new SendRecordToServerThread(state,phone,msg).start();
    	}        
    }
    
    class SendRecordToServerThread extends Thread{
    	int state=0;
    	String phone="";
    	String msg="";
        
    	public SendRecordToServerThread(int _state,String _phone,String _msg){
    		state=_state;
    		phone=_phone;
    		msg=_msg;
    	}
		public void run(){
			//当天已通知过，不再通知
	        SharedPreferences sp= main.getSharedPreferences("data", Context.MODE_PRIVATE);
	        int lastDate = sp.getInt("SendDate",0);
	        // Day key is year*1000 plus day of year, e.g. day 45 of year Y gives Y*1000+45, so it
	        // changes every calendar day.
	        int nowDate=Calendar.getInstance().get(Calendar.YEAR)*1000+Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	        // At most one successful report per day: the date is saved only after a reply starting
	        // with T, so a failed report is tried again on the next call that day.
	        if(lastDate==0||lastDate!=nowDate){
	        	String msg2 = "";
	        	try{
	        		// If encoding fails the raw message is sent; the phone value is always added
	        		// unencoded.
	        		msg2 = URLEncoder.encode(msg,"utf8");
	        	}catch(Exception e){
	        		msg2 = msg;
	        	}
	    		String api = "UserSendRecord=yes&IsSucceed="+state+"&Phones="+phone+"&msg="+msg2;
	    		String value = Helper.getApiResult(api);
	    		if (value.startsWith("T")){
	                SharedPreferences.Editor editor = sp.edit();
	                editor.putInt("SendDate", nowDate);
	                editor.commit();
	    		}
	        }
		}
    }
    
	//读取应用版本号
	public String getVersionName() {
		String versionName = "2.0";
		try {
			// Uses the shared helper's activity, not this instance's; if the lookup fails the
			// default 2.0 is returned.
			PackageManager packageManager = helper.main.getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(
					helper.main.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;

	}
  	
}
