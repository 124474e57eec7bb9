/*
 * Static logging helper that sends each message to Logcat and can also append it to a log file on
 * external storage. Every level method reads the public static settings on each call. It returns
 * early under IS_SECURITY_LOG, may replace the tag and prepend the call site, prints to Logcat
 * when the level passes DEBUG_LEVEL, and then calls saveLog when that level's save switch is on.
 * File writes run under the PALog class lock. getLogFile checks storage and free space, builds the
 * log directory, then picks the file name from the custom name, SAVE_MODE or LOG_FILE_NAME.
 */
package com.pingan.core.happy.log;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 增强版的Log<br />
 * 增加的功能和修改的功能如下：<br />
 * <ul>
 *   <li>1.可以将日志实时保存到本地磁盘</li>
 *   <li>2.可以将日志按日期或自定义文件名分开保存</li>
 *   <li>3.可以打印出打印Log的具体位置</li>
 *   <li>4.可通过修改PALog.IS_DEBUG = false，来快速完成 不输出调试信息</li>
 *   <li>5.可以设置PALog.IS_SECURITY_LOG = true，来快速关闭所有Log信息的输出及本地保存</li>
 * </ul>
 */


public class PALog {
	/**
	 * Tag used only for PALog's own error reports, always prefixed with LOG_PRE.
	 */
	private static final String TAG = PALog.class.getSimpleName();
	
	/**
	 * 是否输出Log到Logcat
	 */
	public static boolean IS_DEBUG = true;
	/** Log打印的等级，如果低于这个等级就不会打印出来*/
	public static int DEBUG_LEVEL = 1;
	/** Log打印的时候Tag前面将会增加的前缀，默认为空 */
	public static String LOG_PRE = "";
	/** Log打印的 Tag，不为空时替换调用者传入的Tag*/
	public static String LOG_TAG = null;
	/** 是否要求绝对安全的Log，如果设置为True，那么不会调用log，也不会将信息保存到本地*/
	public static boolean IS_SECURITY_LOG = false;
	
	/** 保存到本地log开关v，默认为关 */
	public static boolean IS_SAVE_LOG_V = false;
	/** 保存到本地log开关d，默认为关 */
	public static boolean IS_SAVE_LOG_D = false;
	/** 保存到本地log开关i，默认为关 */
	public static boolean IS_SAVE_LOG_I = false;
	/** 保存到本地log开关w，默认为关 */
	public static boolean IS_SAVE_LOG_W = false;
	/** 保存到本地log开关e，默认为关 */
	public static boolean IS_SAVE_LOG_E = false;
	
	/** 是否打印当前Log的打印的位置信息  */
	public static boolean IS_LOG_POSITION = false;
	/** Log的存储方式，1 所有Log保存在统一的log文件中。 2 Log按日期分文件保存 
	 **/
	public static int SAVE_MODE = 1;
	/** 默认的自定义文件名，为空时按SAVE_MODE决定文件名*/
	public static final String FILE_NAME_DEFAULT = null;
		
	/** 存储到本地sd卡的Log文件的名称*/
	public static String LOG_FILE_NAME = "android";
	/** 相对于SD卡根目录的Log存储的目录名称*/
	public static String LOG_DIR ="LogDir";
	
	/**
	 * When null, the log directory is LOG_DIR under the writable sibling with the most free space;
	 * otherwise LOG_DIR is placed under this path.
	 */
	private static String LOG_ABS_PATH_PRE;
	/**
	 * Recomputed by both isEnoughFreeSize and getLogPath on every file write, so it holds the
	 * directory most recently computed.
	 */
	private static String LOG_ABS_PATH;
	
	/** Log文件的后缀名称*/
	public static String LOG_FILE_SUFFIX = ".log";
	/** 每条Log记录的时间格式 */
	private static SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	/** 文件保存的名称格式 */
	public static SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Verbose：详细。输出语句几乎包括所有的 ——逻辑可忽略、细节。
	 *
	 * @param tag Log的Tag
	 * @param msg 输出内容
	 */
	public static void v(String tag, String msg) {
		// Passing null file names makes saveLog fall back to the default file choice.
		v(tag, msg, null);
	}

	/**
	 * Verbose：详细。输出语句几乎包括所有的 ——逻辑可忽略、细节。
	 *
	 * @param tag       Log的Tag
	 * @param msg       输出内容
	 * @param fileNames 保存到的自定义文件名，为null时使用默认文件
	 */
	public static void v(String tag, String msg, String[] fileNames) {
		// Checked first, so no tag change, stack walk, Logcat output or file write happens.
		if (IS_SECURITY_LOG){
			return;
		}
		// The replaced tag goes to both Logcat and the file, but LOG_PRE is added only to the
		// Logcat tag.
		if (LOG_TAG != null){
			tag = LOG_TAG;
		}
		if(msg == null)
			msg = "";
		
		// The position is added to msg itself, so the saved file record carries it too.
		if(IS_LOG_POSITION){
			msg = getPositionInfo() + "  \t<||>  " + msg;
		}
		
	    // Thresholds are v 1, d 2, i 3, w 4, e 5. For example, DEBUG_LEVEL 3 prints i, w and e but
	    // not v or d.
	    if(IS_DEBUG && DEBUG_LEVEL <= 1)
	    	Log.v(LOG_PRE + tag, msg);
	    
	    // Saving depends only on this switch, not on IS_DEBUG or DEBUG_LEVEL.
	    if(IS_SAVE_LOG_V)
	    	saveLog(tag, msg, "V", fileNames);
	}
	
	/**
	 * Debug：调试。输出语句几乎包括你想输出的 ——调试信息。
	 *
	 * @param tag Log的Tag
	 * @param msg 输出内容
	 */
	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}
	/**
	 * Debug：调试。输出语句几乎包括你想输出的 ——调试信息。
	 *
	 * @param tag       Log的Tag
	 * @param msg       输出内容
	 * @param fileNames 保存到的自定义文件名，为null时使用默认文件
	 */
	public static void d(String tag, String msg, String[] fileNames) {
		if (IS_SECURITY_LOG){
			return;
		}
		if (LOG_TAG != null){
			tag = LOG_TAG;
		}
		if(msg == null)
			msg = "";
		
		if(IS_LOG_POSITION){
			msg = getPositionInfo() + "  \t<||>  " + msg;
		}
		
	    // Printed only when DEBUG_LEVEL is 2 or lower.
	    if(IS_DEBUG && DEBUG_LEVEL <= 2)
	    	Log.d(LOG_PRE + tag, msg);
	    
	    if(IS_SAVE_LOG_D)
	    	saveLog(tag, msg, "D", fileNames);
	}

	/**
	 * Info：信息。输出重要的信息 ——反馈有用的信息。
	 *
	 * @param tag Log的Tag
	 * @param msg 输出内容
	 */
	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}
	/**
	 * Info：信息。输出重要的信息 ——反馈有用的信息。
	 *
	 * @param tag       Log的Tag
	 * @param msg       输出内容
	 * @param fileNames 保存到的自定义文件名，为null时使用默认文件
	 */
	public static void i(String tag, String msg, String[] fileNames) {
		if (IS_SECURITY_LOG){
			return;
		}
		if (LOG_TAG != null){
			tag = LOG_TAG;
		}
		if(msg == null)
			msg = "";
		
		if(IS_LOG_POSITION){
			msg = getPositionInfo() + "  \t<||>  " + msg;
		}
		
	    // Printed only when DEBUG_LEVEL is 3 or lower.
	    if(IS_DEBUG && DEBUG_LEVEL <= 3)
	    	Log.i(LOG_PRE + tag, msg);
	    
	    if(IS_SAVE_LOG_I)
	    	saveLog(tag, msg, "I", fileNames);
	}

	/**
	 * Warning：警告。警告不应该出现的情况。
	 *
	 * @param tag Log的Tag
	 * @param msg 输出内容
	 */
	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}
	/**
	 * Warning：警告。警告不应该出现的情况。
	 *
	 * @param tag       Log的Tag
	 * @param msg       输出内容
	 * @param fileNames 保存到的自定义文件名，为null时使用默认文件
	 */
	public static void w(String tag, String msg, String[] fileNames) {
		if (IS_SECURITY_LOG){
			return;
		}
		if (LOG_TAG != null){
			tag = LOG_TAG;
		}
		if(msg == null)
			msg = "";
		
		if(IS_LOG_POSITION){
			msg = getPositionInfo() + "  \t<||>  " + msg;
		}
		
	    // Printed only when DEBUG_LEVEL is 4 or lower.
	    if(IS_DEBUG && DEBUG_LEVEL <= 4)
	    	Log.w(LOG_PRE + tag, msg);
	    
	    if(IS_SAVE_LOG_W)
	    	saveLog(tag, msg, "W", fileNames);

	}

	/**
	 * Error：错误。代表错误。
	 *
	 * @param tag Log的Tag
	 * @param msg 输出内容
	 */
	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}
	/**
	 * Error：错误。代表错误。
	 *
	 * @param tag       Log的Tag
	 * @param msg       输出内容
	 * @param fileNames 保存到的自定义文件名，为null时使用默认文件
	 */
	public static void e(String tag, String msg, String[] fileNames) {
		if (IS_SECURITY_LOG){
			return;
		}
		if (LOG_TAG != null){
			tag = LOG_TAG;
		}
		if(msg == null)
			msg = "";
		
		if(IS_LOG_POSITION){
			msg = getPositionInfo() + "  \t<||>  " + msg;
		}
		
	    // Error is the highest threshold, so it prints for any DEBUG_LEVEL up to 5.
	    if(IS_DEBUG && DEBUG_LEVEL <= 5)
	    	Log.e(LOG_PRE + tag, msg);
	    
	    if(IS_SAVE_LOG_E)
	    	saveLog(tag, msg, "E", fileNames);
	}
	
	/** 保存信息到文件
	 * @param tag
	 * @param msg
	 * @param level
	 * @param fileNames
	 */
	private static void saveLog(String tag, String msg, String level, String[] fileNames){
		// The single-file overload and getLogFile also lock PALog.class. The lock is reentrant, so
		// this nesting does not block.
		synchronized (PALog.class) {
			// Each entry writes one record, and a repeated name writes it twice. An empty array
			// writes nothing, and a null entry falls back to the default file choice.
			if (fileNames != null){
				for (int i = 0 ; i < fileNames.length ; i ++){
					saveLog(tag, msg, level, fileNames[i]);
				}
			} else {
				// FILE_NAME_DEFAULT is null, so getLogFile chooses the name from SAVE_MODE and
				// LOG_FILE_NAME.
				saveLog(tag, msg, level, FILE_NAME_DEFAULT);
			}
		}
	}
	
	/** 保存信息到文件
	 * @param tag
	 * @param msg
	 * @param level
	 * @param fileName
	 */
	private static void saveLog(String tag, String msg, String level, String fileName){
		synchronized (PALog.class) {
			// One Date feeds both the record time and the per-day file name, so a record always
			// lands in the file for its own day.
			Date date = new Date(System.currentTimeMillis());
			String strCurrentTime = LOG_TIME_FORMAT.format(date);
			String strFileName = LOG_FILE_FORMAT.format(date);
			// A null result means nothing is written for this record.
			File file = getLogFile(strFileName, fileName);
            
	    	FileWriter fileWriter = null;
	    	try {
				 if (file != null && file.isFile()) {
					 // For level "W", tag "Net" and msg "timeout", the record is the time, then "
					 // : W / Net  \t<||>  timeout", ending in CRLF.
					 String strLogInfo = strCurrentTime + " : " + level + " / " + tag + "  \t<||>  " + msg + "\r\n";
					 // Opened in append mode and closed for each record, so earlier content is
					 // kept.
					 fileWriter = new FileWriter(file, true);
					 fileWriter.append(strLogInfo);
					 fileWriter.flush();
				 }
			} catch (FileNotFoundException exception) {
				Log.e(LOG_PRE + TAG, exception.toString());
			}catch (IOException exception) {
				Log.e(LOG_PRE + TAG, exception.toString());
			} finally {
				if (fileWriter != null) {
					try {
						fileWriter.close();
					} catch (IOException exception) {
						Log.e(LOG_PRE + TAG, exception.toString());
					}
				}
			}
		}
	}
	
	/** 
	* 获取指定路径所在存储的可用空间大小
	*/ 
	private static long getSDFreeSize(String path){ 
		// isEnoughFreeSize treats any exception raised here as enough space.
		StatFs statFs = new StatFs(path);
		//获取block的SIZE
		long blockSize = statFs.getBlockSize(); 
		//获取可用BLOCK数量
		long availableBlocks = statFs.getAvailableBlocks();
		
		// Free bytes are free blocks times block size, e.g. 1000 blocks of 4096 bytes gives
		// 4,096,000.
		return availableBlocks * blockSize; //单位Byte
	} 

	/**
	 * 获取可写且可用空间最大的外存设备目录
	 * @return
	 */
	private static String getSDCardDir(){ 
		String strPath = null;
		
		//SD卡目录  
		File storageDir = Environment.getExternalStorageDirectory();
		// The parent of the external storage directory is scanned so that other mounted volumes
		// beside it can be compared.
		File fileSDCard = storageDir.getParentFile();
		
		// 列出SD卡上级目录下的外存设备目录  
		File[] listFiles = fileSDCard.listFiles();
		// If the parent can't be listed, the method returns null.
		if (listFiles != null) {
			// Starting at 0 means a volume with no free space is never chosen. On equal free space
			// the first entry wins.
			long maxFreeSize = 0;
			for (int i = 0; i< listFiles.length; i++) {
				if (listFiles[i].canWrite()){
					String strAbsolutePath = listFiles[i].getAbsolutePath();
					long freeSize = getSDFreeSize(strAbsolutePath);
					if (freeSize > maxFreeSize) {
						strPath = strAbsolutePath;
						maxFreeSize = freeSize;
					}
				}
			}
		}
		
		return strPath;
	}

	/**
	 * 获取应用的存储目录，优先使用外部存储的应用目录
	 * @param context
	 * @return
	 */
	private static String getAppStorageDir(Context context){
		// Fallback order is the app's external files directory, then the external root plus the
		// package name if it is writable, then the largest writable sibling plus the package name,
		// then the cache directory.
		File externalFilesDir = context.getExternalFilesDir(null);
		if (externalFilesDir == null) {
			String strRootPath = Environment.getExternalStorageDirectory().toString();
			File fileSDCard = new File(strRootPath);

			if (!fileSDCard.canWrite()) {
				String sdDir = getSDCardDir();
				if (null != sdDir) {
					strRootPath = sdDir + File.separator +  context.getApplicationInfo().packageName;
				} else {
					strRootPath = context.getCacheDir().toString();
				}
			} else {
				strRootPath += File.separator + context.getApplicationInfo().packageName;
			}

			return strRootPath;
		} else {
			return externalFilesDir.getAbsolutePath();
		}
	}
	
	 /**
	  * The directory is worked out the same way as in getLogPath. More than 2 MB (2,097,152 bytes)
	  * must be free.
	  */
	 private static boolean isEnoughFreeSize(){
		if (LOG_ABS_PATH_PRE == null){
			LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
		} else {
			LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator + LOG_DIR;
		}

		 try {
			if (getSDFreeSize(LOG_ABS_PATH) > (1024*1024*2)) {// 空间不足2MB不保存
				return true;
			} else {
				return false;
			}
		} catch (Exception exception) {
			// Any error while measuring space counts as enough space, so the write is still tried.
			return true;
		}
	 }
	
	private static boolean isSDCardEnable() {
		// Only a state of MEDIA_MOUNTED counts as usable. Read-only or removed storage fails this
		// check.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Storage and space are checked before the directory is created. Every failure ends in a null
	 * return, which saveLog treats as "write nothing".
	 */
	private static synchronized File getLogFile(String strFileName, String customFileName) {

		File fileLog = null;
		try {
			if (isSDCardEnable() && isEnoughFreeSize()) {
			
				String strLogPath = getLogPath();
				if (strLogPath == null || strLogPath.trim().equals("")){
					return null;
				}
				
				String logPath = null;
					// A non-blank custom name wins. Next, SAVE_MODE 2 uses the day string. Last
					// comes LOG_FILE_NAME, so the defaults give "android.log" inside LogDir.
					if (customFileName != null && !customFileName.trim().equals("")){
					logPath = strLogPath + File.separator + customFileName + LOG_FILE_SUFFIX;
				} else if (SAVE_MODE == 2){
					logPath = strLogPath + File.separator + strFileName + LOG_FILE_SUFFIX;
				} else if (LOG_FILE_NAME != null && !LOG_FILE_NAME.trim().equals("")){
					logPath = strLogPath + File.separator + LOG_FILE_NAME + LOG_FILE_SUFFIX;
				}
				
				// With no custom name, SAVE_MODE not 2 and a blank LOG_FILE_NAME, no file is
				// chosen.
				if (logPath == null){
					return null;
				}
				
				File file = new File(logPath);
	
				// If creation fails, fileLog stays null and null is returned.
				if (!file.exists()) {
					boolean isSuccess = file.createNewFile();
					if (isSuccess) {
						fileLog = file;
					}
				} else {
					fileLog = file;
				}
	
				// A path that exists as a directory gives null. saveLog still checks isFile before
				// writing.
				if (fileLog == null || fileLog.isFile()) {
					return fileLog;
				} else {
					return null;
				}
			} else {
				Log.e(LOG_PRE + TAG, "SDCard "+"不可用 或者 SDCard "+"空间不足2MB");
				return null;
			}
		} catch (IOException exception) {
			Log.e(LOG_PRE + TAG, exception.toString());
			return null;
		}
	}

	/**
	 * Returns null when the directory can't be made. If a plain file already holds the directory's
	 * name, it is deleted and a directory is created in its place.
	 */
	private static String getLogPath() {
		if (LOG_ABS_PATH_PRE == null){
			LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
		} else {
			LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator + LOG_DIR;
		}
		
		File fileLogPath = new File(LOG_ABS_PATH);
		if (fileLogPath.exists()) {
			if (!fileLogPath.isDirectory()) {
				fileLogPath.delete();
				boolean isSuccess = new File(LOG_ABS_PATH).mkdirs();
				
				if (!isSuccess) {
					return null;
				}
			}
		} else {
			if (!fileLogPath.exists()) {
				boolean success = fileLogPath.mkdirs();
				if(!success){
					return null;
				}
			}
		}
		
		return LOG_ABS_PATH;
	}
	
	/**
	 * 获取打印Log的位置方法行号
	 * @return
	 */
	private static String getPositionInfo() {
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
		// Index 0 is this method and index 1 is the level method that calls it. Frames of PALog
		// itself, such as the forwarding overloads, are skipped, so the first frame outside this
		// class is reported; index 2 is used if no such frame is found.
		StackTraceElement currentStackTraceElement = stackTraceElements[2] ;
		for (int i = 1; i < stackTraceElements.length; i++) {
			if (!PALog.class.getName().equals(stackTraceElements[i].getClassName())) {
				currentStackTraceElement = stackTraceElements[i];
				break;
			}
		}
		return currentStackTraceElement.getFileName() + " : Line " + currentStackTraceElement.getLineNumber() ;
    }
	



}
