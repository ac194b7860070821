/*
 * Holds the signed-in user's state in static fields and builds every API URL from them.
 * initAppInfo loads these fields from the Users preferences and, for a logged-in user, starts
 * getUserInfoThread, which replaces them with the server's reply and saves it back. getApiUrl and
 * IsVIP read the same fields, so they reflect whatever initAppInfo or the refresh thread last set.
 * The network helpers catch their failures and return an empty string or null.
 */
package net.fenvofen.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Helper {    
    public static String BaseUrl="http://service.example/"; //接口地址
    public static int UserID=0;//用户ID
    public static int VIPEndTime=0;//VIP到期时间
	public static String Phone="";//用户手机
	public static int VersionCode=0;//当前程序版本号
    
    //初始化app信息
    public static void initAppInfo(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences("Users", Context.MODE_PRIVATE);
        // Missing values default to 0 or empty, which leaves the user logged out.
        UserID=sp.getInt("UserID",0);
        VIPEndTime=sp.getInt("VIPEndTime",0);
        Phone=sp.getString("Phone","");
        //获取当前程序版本号
        try{
            PackageInfo pi=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            VersionCode=pi.versionCode;
        }catch(Exception e){}
        //当登录操作进行了才请求
        if(UserID>0){
        	String UMToken=sp.getString("UMToken","");
        	String query;
        	// The UMToken parameter is sent only when a token has been saved.
        	if(UMToken.length()==0){
        		query="UserActive=yes&PhoneModel="+getPhoneModel(ctx);
        	}else{
        		query="UserActive=yes&PhoneModel="+getPhoneModel(ctx)+"&UMToken="+UMToken;
        	}
            // Runs off the calling thread; the statics keep the cached values until the reply
            // arrives.
            new getUserInfoThread(getApiUrl(query),ctx).start();
        }
    }
    
    //获取手机识别号
    public static String getPhoneModel(Context context){
    	String brand = Build.BRAND;
    	String model = Build.MODEL;
    	//去除空格
    	model=model.replace(" ", "_");
    	brand=brand.replace(" ", "_");
    	//判断型号中是否已包含厂商名称
    	String phone="";
    	// Same brand and model rule as DBHelper.getSerialNumber, without the random suffix.
    	if(model.indexOf(brand)>=0 || model.length()>=10){
    		phone= model;
    	}else{
    		phone= brand + "_" + model;
    	}
    	int len = 15;
        if (phone.length() > len){
            phone = phone.substring(0, len);
        }
    	return phone;    	
    }

    /**
	 * 获取接口地址
	 * @param Query 
	 */
	public static String getApiUrl(String Query){		
		// Example: with UserID 7, VersionCode 3 and query X=yes the result is BaseUrl followed by
		// /API.ashx?Platform=1&UserID=7&VersionCode=3&X=yes.
		return BaseUrl +"/API.ashx?Platform=1&UserID="+UserID+"&VersionCode="+VersionCode+"&"+Query;
	}
	
	/**
	 * 根据请求地址，直接返回数据
	 * @param Query 
	 */
    public static String getApiResult(String Query){
    	return getNetString(getApiUrl(Query));
    }
	
	/**
	 * 获取网页图片
	 * @param url 图片地址
	 */
	public static byte[] getNetPicture(String url){			
		HttpGet httpRequest = new HttpGet(url); 
		HttpClient httpclient = new DefaultHttpClient(); 
		try { 
	        // 发送请求并等待响应 
	        HttpResponse httpResponse = httpclient.execute(httpRequest); 
			// 若状态码为200 ok 
			if(httpResponse.getStatusLine().getStatusCode() == 200 ) {       
				// 读返回数据 
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent(); 
				long total=httpEntity.getContentLength();
				// An unknown length (-1) or one above Integer.MAX_VALUE gives null, so only
				// responses with a stated size are read.
				if(total<0 || total>Integer.MAX_VALUE) return null;
				ByteArrayOutputStream data=new ByteArrayOutputStream();
				byte[] temp=new byte[512];
				int Len=0;long TotalLen=0;
				// Each read asks for at most the bytes still expected; the loop stops at the
				// stated length or when the stream ends early.
				while(TotalLen<total && (Len=is.read(temp,0,(int)Math.min(temp.length,total-TotalLen)))>0){
					data.write(temp, 0, Len);//将temp中内容拷贝到data中
					TotalLen+=Len;
				}
				is.close();
				return data.toByteArray();   
			}else{
				return null;
			}
		}catch (Exception e){
			return null;
		}
	}	
	
	
	/**
	 * 同步方式获取网页字符
	 * @param url 
	 */
    public static String getNetString(String url){	
		try{
			URL myurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();			
	        conn.setDoInput(true);
	        // 5 s connect timeout; a missing first line becomes an empty string so callers can
	        // test its length.
	        conn.setConnectTimeout(5000);
	        conn.connect(); // 连接，发送输入的参数
	        // 打开连接
	        InputStream is = conn.getInputStream();
	        InputStreamReader sr = new InputStreamReader(is);
	        BufferedReader buffer = new BufferedReader(sr);
	        String s = buffer.readLine();
	        conn.disconnect();
	        if(s==null) s="";
			return s;
		}catch (Exception e){
			return "";
		}
	}
    
	/**
	 * 异步方式请求接口
	 */
	private static class  getApiByAsynThread extends Thread{
		String url="";
		public getApiByAsynThread(String _url){
			url=_url;
		}
		public void run(){
    	    // The response is discarded; only the request itself matters.
    	    Helper.getNetString(url);
		}
	}
	/**
	 * 调用接口 异步方式
	 * @param Query 
	 */
    public static void getApiByAsyn(String Query){
    	new getApiByAsynThread(getApiUrl(Query)).start();
    }
    
    
    /**
     * 更新用户信息
     */
    public static class getUserInfoThread extends Thread{
		String url;
		Context ctx;
		public getUserInfoThread(String _url,Context _ctx){
			url=_url;
			ctx=_ctx;
		}
		public void run(){
			//直接请求接口
            String result = Helper.getNetString(url);
            if (result.length()>0){
            	try{
            		JSONObject obj = new JSONObject(result);
            		// Fields are assigned one by one, so a reply missing a later key leaves
            		// earlier statics changed and nothing saved.
            		UserID=obj.getInt("UserID");
            		VIPEndTime=obj.getInt("VIPEndTime");
            		Phone=obj.getString("Phone");
                    //=======保存到本地
                    SharedPreferences sp = ctx.getSharedPreferences("Users", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("UserID", UserID);
                    editor.putInt("VIPEndTime", VIPEndTime);
                    editor.putString("Phone", Phone);
                    editor.commit();
            	}catch(Exception ee){}
            }
		}
    }
    
    //当前时间 是否在VIP时间范围内
    public static boolean IsVIP(){
    	boolean isVip=false;
    	if(VIPEndTime>0){
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // VIPEndTime is compared as a yyyyMMdd number, so the end day itself still counts as
            // VIP; 0 means no VIP at all.
            int nowTime = Integer.parseInt(format.format(new Date()));
            if(VIPEndTime>=nowTime){
            	isVip=true;
            }
    	}
    	return isVip;
    }
    
    
}
