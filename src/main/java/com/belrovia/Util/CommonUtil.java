package com.belrovia.Util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 描述：常用工具类

public class CommonUtil {

	public static Context context1;

	public CommonUtil() {
		
	}
	
	/** 
     * 比较两个String的date大小  
     */ 
    public static boolean compTwoStrDate(String frontStrDate, String afterStrDate)
    {   
        System.out.println(afterStrDate);
    	boolean isFrontGreatAfter = true;
        try {   
            if (!("".equals(afterStrDate))) {  
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
                Date frontDate = sdf.parse(frontStrDate.trim());  
                Date afterDate = sdf.parse(afterStrDate.trim());  
                
                isFrontGreatAfter = frontDate.after(afterDate);
            }   
        } catch (Exception e) {  
            throw new IllegalArgumentException(e);
        } 
        
        return isFrontGreatAfter;
    }  
    
	/** 
     * Date型转换成String型  
     */ 
    public static String getStrByDate(Date d1)
    {    
    	String retStr = null;

        try {   
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        	retStr = sdf.format(d1);
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        
        return retStr;
    }
    
    /** 
     * 日期加上n天  
     */ 
    public static String getDateByAddDays(String d1,int addDayNum)
    {    
    	String retDateStr = null;

        try {   
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	
        	Date date1 = sdf.parse(d1.trim()); 
        	
        	Calendar now = Calendar.getInstance();    
            now.setTime(date1);    
            now.set(Calendar.DATE, now.get(Calendar.DATE) + addDayNum);   
            
        	retDateStr = sdf.format(now.getTime());
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        
        return retDateStr;
    }
    
	/** 
     * 得到配置文件中的value
     */ 
	public static String getProperties(String configFileName,String keyStr)
    {
        String retStr = null;
        try 
        {
        	InputStream in = new BufferedInputStream (new FileInputStream(configFileName));
            Properties p = new Properties();
            p.load(in);
            in.close();
            
            retStr =  p.getProperty(keyStr);
            
        } catch (Exception e) {
              e.printStackTrace();
        }
        return retStr;
    }
	
	/** 
     * 重新设置配置文件中的value
     */ 
	public static boolean setProperties(String configFileName,String keyStr,String valueStr)
    {
		boolean setOK = false;
		
        try 
        {
        	InputStream in = new BufferedInputStream (new FileInputStream(configFileName));
            Properties p = new Properties();
            p.load(in);
            in.close();
            
            p.setProperty(keyStr, valueStr);
            OutputStream out = new FileOutputStream(configFileName);
            p.store(out, null);
            out.close();
            setOK = true;
            
        } catch (Exception e) {
              e.printStackTrace();
        }
        return setOK;
    }
	
	/** 
     * 使用 httpget 下载文件
     * fileSavePath - 下载到手机本地的文件路径
     */ 
    public static boolean downFileByHttp(String url, String fileSavePath) {
    	HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		try {

			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			is = entity.getContent();

			if (is != null) {
				File file = new File(fileSavePath);
				fileOutputStream = new FileOutputStream(file);
				/**
				 * 将字节流写入文件
				 */
				byte[] buf = new byte[1024];
				int ch = - 1;
				while ((ch = is.read(buf)) != - 1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (fileOutputStream != null) {
				new File(fileSavePath).delete();
			}
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    /** 
     * 在本地已经创建好的文件夹,设置可读写权限
     */ 
    public static String makeDirAndModWithDir(Context context,String dirName)
    {
        String files = context.getFilesDir().getParent() + File.separator + "locoSource";
        
        if (dirName.length() > 0)
        {
        	files = files + "/" + dirName;
        }

        File dir = new File(files);
        
        dir.mkdirs();
        
        String[] str = {"chmod", "777", files};
        
        try
        {
          Runtime.getRuntime().exec(str);
        }
        catch (IOException e)
        {
          Log.d("DirMakeError", e.getLocalizedMessage());
          files = "";
        }
        
        return files;
    }
    
    /** 
     * 在sd中已经创建好的文件夹,设置可读写权限
     */ 
    public static String makeSDDirAndModWithDir(Context context,String dirName)
    {
        String files = android.os.Environment.getExternalStorageDirectory() + File.separator + "shenhuoCache";
        
        if (dirName.length() > 0)
        {
        	files = files + File.separator + dirName;
        }

        File dir = new File(files);
        
        dir.mkdirs();
        
        String[] str = {"chmod", "777", files};
        
        try
        {
          Runtime.getRuntime().exec(str);
        }
        catch (IOException e)
        {
          Log.d("DirMakeError", e.getLocalizedMessage());
          files = "";
        }
        
        return files;
    }
    
/** 
     * 在本地已经创建好的文件夹,设置可读写权限
     */ 
    public static String makeDirAndMod(Context context)
    {
       return makeDirAndModWithDir(context,"");
    }
	
    /** 
     * 邮箱合法性检查
     */ 
    public static boolean isEmail(String email){  
    		// A "-" or "_" is never doubled nor right before "@" or ".".
    		String str="^(?!.*[-_][-_@.])[a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";  
    		Pattern p = Pattern.compile(str);
    		Matcher m = p.matcher(email);  
    		return m.matches();
    }
}
