/*
 * Static helpers for network access and device identity: fetching a URL's body as text or as a
 * decoded bitmap, checking whether and over which kind of network the device is connected, and
 * reading a Wi-Fi or Ethernet hardware address. The two text fetches share one path, with
 * getResponseStringGet only fixing the timeout passed to getDataByUrl. getMacAddressFormat builds
 * on getMacAddress, which keeps the last seen Wi-Fi address in default shared preferences so it
 * can be returned when the live value is missing. That stored preference is the only state kept
 * between calls.
 */
package com.welmelor.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebUtility {
    private static final String TAG = WebUtility.class.getSimpleName();

    /**
     * Gates every LOG call and the inline debug logs; while false, nothing is logged.
     */
    private static boolean DEBUG = false;

    private static void LOG(String msg){if (DEBUG) {Log.d(TAG, "" + msg);}}

    /**
     * Issues a GET, buffers the whole body in memory, decodes it with the platform default charset
     * and returns it. timeOut is in milliseconds and only bounds connecting. A status other than
     * HTTP_OK is thrown as an Exception whose message is the numeric code, after the body has been
     * read; every failure is printed and rethrown, and the connection is disconnected in all
     * cases.
     */
    public static String getDataByUrl(String aUrl, int timeOut) throws Exception {
        String result="";
        InputStream is=null;
        BufferedInputStream bis =null;
        HttpURLConnection conn=null;
        try {
            URL url =new URL(aUrl);
            conn=(HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeOut);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "keep-Alive");
            is=conn.getInputStream();
            // Content length is only logged; it is -1 when the server sends none, and reading runs
            // to end of stream either way.
            int fileSize = conn.getContentLength();
            bis=new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int current = 0;
            // Decoded once at the end, so a character split across two reads stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((current = bis.read(buffer)) != -1) {
                bytes.write(buffer, 0, current);
                LOG("current:" + current + " msg:" + bytes);
            }
            result = bytes.toString();
            if(HttpURLConnection.HTTP_OK!=conn.getResponseCode()){
                throw new Exception(conn.getResponseCode()+"");
            }
            LOG("fileSize:" + fileSize + " msg:"+result);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {bis.close();}
                if (is != null) {is.close();}
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            if (conn != null) {conn.disconnect();}
        }
        return result;
    }

    /**
     * True whenever an active network exists, even one still connecting; its details are only
     * logged.
     */
    public static boolean getNetworkConnState(Context context){
        boolean isActive=false;
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=connec.getActiveNetworkInfo();
        if(info!=null){
            isActive=true;
            LOG("getActiveNetworkInfo() getTypeName: "+info.getTypeName()+" getState: "+info.getState()
                +" isAvailable: "+info.isAvailable()+" isConnected: "+info.isConnected()
                +" isConnectedOrConnecting: "+info.isConnectedOrConnecting()
                +" isFailover: "+info.isFailover()
                +" isRoaming: "+info.isRoaming());
        }else{
            LOG("getActiveNetworkInfo() info is null");
        }
        return isActive;
    }

    public static String getResponseStringGet(String requestUrl) throws Exception {
        // 1000*60*1 = 60000 ms, a one-minute connect timeout.
        return getDataByUrl(requestUrl, 1000*60*1);
    }

    /**
     * Opens the URL's stream directly and decodes it; BitmapFactory returns null rather than
     * throwing when the bytes are not an image, so callers can get null. The stream is closed in
     * every case, and close failures are only printed.
     */
    public static Bitmap getBitmapFromURL(String aUrl) throws Exception {
        Bitmap bmp;
        InputStream is=null;
        try {
            URL bitmapURL = new URL(aUrl);
            is = bitmapURL.openStream();
            bmp = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch(Exception e){
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

	/**
	 * type is compared with ConnectivityManager.TYPE_WIFI and ConnectivityManager.TYPE_ETHERNET.
	 * Any other type returns null.
	 */
	public static String getMacAddress(Context context,int type){
        // Stays null for any type other than the two handled; the two branches never both run
        // because the type constants differ.
        String hwAddress = null;
    	if(ConnectivityManager.TYPE_WIFI==type && null!=context){
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		// Empty string when nothing was stored, so the Wi-Fi branch can return "" rather than
    		// null.
    		String prefHwAddress=preferences.getString("wifi_mac", "");
            if (DEBUG) Log.d(TAG,"WiFi preHwAddress.+"+prefHwAddress);

    		WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            hwAddress=(null!=wifiinfo)?wifiinfo.getMacAddress():null;
            if (DEBUG) Log.d(TAG,"prefHwAddress."+prefHwAddress+" hwAddress."+hwAddress);
            if (DEBUG) Log.d(TAG,"WiFi hwAddress.-"+hwAddress);
            // With no live address, fall back to the stored one; otherwise store it so later calls
            // can use it.
            if(null==hwAddress){
            	hwAddress=prefHwAddress;
                if (DEBUG) Log.d(TAG,"WiFi hwAddress.-1."+hwAddress);
            }else{
                if (DEBUG) Log.d(TAG, "WiFi hwAddress.-2."+hwAddress);
            	SharedPreferences.Editor editor= preferences.edit();
                editor.putString("wifi_mac", hwAddress);
                editor.apply();
            }
    	}
    	if(ConnectivityManager.TYPE_ETHERNET==type){
    		// Only the first line of the interface's sysfs address file is used; a missing file or
    		// a read error returns null.
    		File file = new File("/sys/class/net/eth0/address");
    		if(file.exists()){
    			try {
					FileReader fread=new FileReader(file);
					BufferedReader buffer=new BufferedReader(fread);
            		hwAddress=buffer.readLine();
            		buffer.close();
                    if (DEBUG) Log.d(TAG,"Eth0.hwAddress.+"+hwAddress);
                    if (DEBUG) Log.d(TAG,"Eth0.hwAddress.-"+hwAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    	return hwAddress;
	}

	public static String getMacAddressFormat(Context context,int type){
		String hwAddress=getMacAddress(context,type);
		// Removes every colon, so six colon-separated hex pairs become twelve digits; null stays
		// null.
		hwAddress=(null!=hwAddress)?hwAddress.replace(":", ""):null;
		return hwAddress;
	}

    public static int getNetworkConnType(Context context){
        // -1 when there is no active network, otherwise the ConnectivityManager TYPE_ constant of
        // the active one.
        int type=-1;
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=connec.getActiveNetworkInfo();
        if(info!=null){
            type=info.getType();
        }
        return type;
    }
}
