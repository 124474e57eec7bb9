/*
 * Reads connectivity, Wi-Fi and telephony state from Android system services and reports them as
 * codes or strings. The results feed status checks and log lines; for example, GetNetworkType
 * supplies the network field of LogM.addInfoLog. Each method queries the services on its own, and
 * no state is kept between calls.
 */
package com.pingan.pavideo.crash.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class NetUtils {

	/**
	 * 判断网络是否连接
	 */
//	移动网络已连接:返回值=1	    wifi已连接:返回值=2	    未连接:返回值=0
	public static int isConnectNet(Context context) {
		ConnectivityManager connectivityManager =
		(ConnectivityManager)context. getSystemService( Context.CONNECTIVITY_SERVICE);
		// ConnectivityManager 类：主要是管理和网络连接相关的操作。
		NetworkInfo infoGprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo infowifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Log.i( "net" , "CONNECTIVITY_SERVICE--" + (infoGprs == null ? null : infoGprs.getState())
		+ "...." + infowifi.getState());
		// Mobile is checked first, so when both are connected this returns 1.
		if (infoGprs != null && infoGprs.getState().equals(NetworkInfo.State.CONNECTED)) {
		return 1;
		} else if (infowifi.getState().equals(NetworkInfo.State.CONNECTED)) {
		return 2;
		} else
		return 0;
		}

	/**
	 * 判断是否有处于连接状态的网络，即判断是否联网
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable( Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			 Log.i("NetWorkState", "Unavailabel");
			return false;
		}
		else
		{
			// Returns true at the first network in CONNECTED state. A null array or a list with
			// none connected gives false.
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null)
			{
				for (int i = 0; i < networkInfo.length; i++)
				{
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						Log.i("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns -1 when neither is connected, 0 for Wi-Fi and 1 for mobile. The mobile check runs
	 * last, so it wins when both are connected.
	 */
	public static int networkType(Context context) {
	    int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    if(NetworkInfo.State.CONNECTED == wifi){
	    	netType= 0;
	    }
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if(NetworkInfo.State.CONNECTED == mobile){
			netType= 1;
		}
	    return  netType;
	}
	
	
	
	/**
	 * 获取当前连接的wifi信息
	 * @param context
	 * @return
	 */
	public static String getConnectWifiInfo(Context context)
	{
		StringBuffer sb = new StringBuffer();
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();  
		// Returns an empty string when there is no active network or it is not connected. Any
		// non-Wi-Fi connection returns a fixed mobile label without Wi-Fi details.
		if (info != null )
		{
			if (info.isConnected())
			{
				if (info.getType() != ConnectivityManager.TYPE_WIFI)
				{ 
					return "移动网络--";
				}
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wm.getConnectionInfo();
				sb.append("wifiInfo--");
				sb.append(wifiInfo.toString());
				sb.append(", IP : "  );
				sb.append(intToIp(wifiInfo.getIpAddress()));
				sb.append(", MAC : " );
				sb.append(wifiInfo.getMacAddress());
				sb.append("\n\n");
			}
		}
		return sb.toString();
	}

	/*
	 * 运营商名称
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = TelephonyMgr.getSimOperatorName();
		String operator =TelephonyMgr.getSimOperator();
		// Joins the SIM operator name and the operator code with a dash.
		return operatorName+"-"+operator;
	}

	/**
	 * 获得手机链接的2、3G类型信息
	 * 
	 * @param context
	 * @return
	 */
	public static String GetNetworkType(Context context) {
		// Returns "" when there is no connected active network, and also for connected types other
		// than Wi-Fi and mobile.
		String strNetworkType = "";

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = networkInfo.getSubtypeName();
				int netType = networkInfo.getSubtype();
				switch (netType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					// Produces operator name, operator code, numeric subtype and generation,
					// joined by dashes. For example, LTE (subtype 13) gives "name-code-13-4G".
					strNetworkType = getOperatorName(context)+"-"+netType+"-2G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				
					strNetworkType = getOperatorName(context)+"-"+netType+"-3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strNetworkType = getOperatorName(context)+"-"+netType+"-4G";
					break;
				default:
					// TD-SCDMA、WCDMA、CDMA2000 视为3G
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| _strSubTypeName.equalsIgnoreCase("WCDMA")
							|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = _strSubTypeName+"-"+getOperatorName(context)+"3G";
					} else {
						strNetworkType = _strSubTypeName+"-"+getOperatorName(context);
					}
					break;
				}
			}
		}

		return strNetworkType;
	}
	
	private static String intToIp(int ipAddress)  {  
		return new StringBuilder().append(((ipAddress >> 0) & 0xFF)).append(".").  
		append(((ipAddress >> 8) & 0xFF)).append(".").append((ipAddress >>16 & 0xFF)).  
		append(".").append((ipAddress >> 24 & 0xFF)).toString();  
	}

	@SuppressLint("NewApi")
	private static String getGsmStrength(Context context){
		// getAllCellInfo requires API 17, so older systems get an explanatory string instead of a
		// reading.
		int apiVersion = Build.VERSION.SDK_INT;
		if (apiVersion < 17){
			return "SDK  Less than 17";
		}else  {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 List<CellInfo> infoLists =tm.getAllCellInfo();
			 if (infoLists != null ){
				 String str =  null ;
				 // Checks every registered WCDMA, GSM or LTE cell, and a later match overwrites an
				 // earlier one. The result is the dBm of the last such cell in list order, or null
				 // if there is none.
				 for (int i = 0 ; i < infoLists.size() ; i ++){
					if (infoLists.get(i).isRegistered()){
						if (infoLists.get(i) instanceof CellInfoWcdma)
						{
							   CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) infoLists.get(i);
							   // 获取手机当前WCDMA信息
							   CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
							   str = String .valueOf (cellSignalStrengthWcdma.getDbm());
						}
						else if (infoLists.get(i) instanceof CellInfoGsm)
						{
							CellInfoGsm cellInfoGsm = (CellInfoGsm) infoLists.get(i);
							// 获取手机当前Gsm信息
							CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
							str = String .valueOf (cellSignalStrengthGsm.getDbm());
						}
						else if (infoLists.get(i) instanceof CellInfoLte)
						{
						  	CellInfoLte cellInfoLte = (CellInfoLte) infoLists.get(i);
							// 获取手机当前Lte信息
							CellSignalStrengthLte ellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
							str = String .valueOf (ellSignalStrengthLte.getDbm());
						}						
					 }
				 }
				 return str;
			 }else{
				 return null;
			 }
		}
	}
}
