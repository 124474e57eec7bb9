/*
 * Buffers log lines in memory and writes them to a daily file on a background thread, while also
 * echoing them to logcat. The static level methods (v, d, i, w, e) filter by level and pass each
 * message to addLog, which timestamps it and queues it on the singleton. init opens the file and
 * starts the worker; add queues lines and wakes it; run encodes and writes each line; dispose
 * stops the worker and closes the file. Lines are queued only between init and dispose. clearLogs,
 * delFile and the delete helpers prune old log files.
 */
package com.pingan.pavideo.crash.utils;

import android.content.Context;
import android.util.Log;

import com.pingan.pavideo.main.PAVideoSdkApiManager;
import com.pingan.pavideo.main.utils.RC4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 保存日志模块
 * 
 * 
 */
public class LogM implements Runnable {
	// 设置日志输出级别
	private static int LOGLEVEL;
	/**
	 * File threshold. Only levels numerically above it are written: with INFO (2), d (3), w (4)
	 * and e (5) reach the file, but i and v do not.
	 */
	private static int WRITELOGLEVEL = LogM.INFO;// 只写入高于INFO级别的日志
	private static final int VERBOSE = 1;
	private static final int INFO = 2;
	private static final int DEBUG = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;
	private static boolean LOGM_WRITE_TO_FILE = true;
	private static boolean LOGM_LOGCAT_SWITCH = true;
	/**
	 * Shared by the one-argument log methods, and by clearLogs when it reports a failed delete.
	 */
	static String TAG = "PaPhoneLog";
	/**
	 * Created by initDeleteList, which runs on each clearLogs call. Top-level directories whose
	 * names are in this list survive clearLogs.
	 */
	private static List<String> deleteIgnoreList;// 不需要删除 的文件
	private static SimpleDateFormat logfile = new SimpleDateFormat(
			"yyyyMMdd");
	/**
	 * Shared across threads. It is only used inside a synchronized block, because SimpleDateFormat
	 * is not thread-safe.
	 */
	private static SimpleDateFormat logMSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSS");
	private static String LOGM_PATH_SDCARD_DIR = FileUtils.getSDCardPath()
			+ "PinganSDK" + "/";
	/**
	 * delFile subtracts this many days from today. At 0 it targets today's date.
	 */
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;
	private static String LOGMFILEName = "Log.txt";
	private static LogM instance = null;

	/**
	 * Volatile because these flags are written by the caller's thread and read by the worker
	 * thread in run.
	 */
	private volatile boolean isInited = false; // 是否已经初始化
	private volatile boolean isExited = false; // 是否已经退出
	// 定义输出文件
	private BufferedWriter output = null;
	private Queue<String> queue = null;
	private Thread thread = null;

	private LogM() {
		queue = new LinkedList<String>();
	}

	/**
	 * Deletes children before the directory, because File.delete fails on a non-empty directory.
	 * The result only reflects deleting the given path: a failed child delete shows up as the
	 * parent's delete returning false. A path that is neither a file nor a directory, such as a
	 * missing one, returns false.
	 */
	public static boolean RecursionDeleteFile(File path) {
		if (path.isFile()) {
			return path.delete();
		}
		boolean result = false;
		if (path.isDirectory()) {
			File[] listFile = path.listFiles();
			if (listFile == null || listFile.length == 0) {
				return path.delete();
			} else {
				for (int i = 0, length = listFile.length; i < length; i++) {
					RecursionDeleteFile(listFile[i]);
				}

				return path.delete();
			}
		}
		return result;
	}

	/**
	 * Unlike the logcat output, the file copy is gated by both LOGM_WRITE_TO_FILE and
	 * WRITELOGLEVEL. The built line has the form "timestamp type tag msg". If the singleton has
	 * not been initialised, add discards it.
	 */
	private static void addLog(int logLevel, String logType, String TAG,
			String msg) {
		if (LOGM_WRITE_TO_FILE && WRITELOGLEVEL < logLevel) {
			String message;
			synchronized (logMSdf) {
				message = logMSdf.format(new Date()) + " " + logType + " "
						+ TAG + " " + msg;
			}
			LogM.getInstance().add(message);
		}
	}

	/*
	 * 删除日志根目录下超过保存天数的日志文件及文件夹
	 */
	public static void clearLogs(int days) {
		// Worked cutoff: with days = 7, an entry is stale when its lastModified is older than now
		// minus 604,800,000 ms. Stale files are always removed. Stale directories are removed
		// recursively unless their name is in deleteIgnoreList. Entries that fail to delete are
		// logged and left for the next call.
		LogM.d("clearLogs", "keepdays=" + days);
		initDeleteList();
		File root = new File(PAVideoSdkApiManager.getLogRootPath());
		File[] files = root.listFiles();
		// listFiles returns null when the root is missing or is not a directory, so nothing is
		// deleted in that case.
		if (files == null)
			return;
		long now = new Date().getTime();
		for (int i = 0; i < files.length; i++) {
			boolean res = false;
			long lastModifyTime = files[i].lastModified();
			Log.i("clearLogs",
					"delete--" + "||||===" + files[i].getName() + "-----间隔天数"
							+ (System.currentTimeMillis() - lastModifyTime)
							/ (1000 * 60 * 60 * 24));
			if (files[i].isDirectory()) {
				if (lastModifyTime < now - days * 24 * 60 * 60 * 1000L
						&& !deleteIgnoreList.contains(files[i].getName())) {
					res = !RecursionDeleteFile(files[i]);
				}
			} else if (files[i].isFile()) {
				if (lastModifyTime < now - days * 24 * 60 * 60 * 1000L) {
					res = !deleteFile(files[i]);
				}
			}
			if (res)
				e(TAG, files[i].getName() + "删除失败，等待下次删除！");
		}
	}

	/**
	 * 使用默认TAG的d级日志
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		// LOGLEVEL is never assigned here, so it stays 0 and every level passes this check.
		// Raising it would silence levels at or below it, in logcat and in the file alike.
		if (DEBUG > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.d(TAG, msg);
			addLog(DEBUG, "d", TAG, msg);
		}
	}

	/**
	 * 自定义TAG
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (DEBUG > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.d(tag, msg);
			addLog(DEBUG, "d", tag, msg);
		}
	}

	/**
	 * Removes LOGM_PATH_SDCARD_DIR + yyyyMMdd + "Log.txt" for the date from getDateBefore. With
	 * the save-days value at 0, that is a flat file named after today's date.
	 */
	public static void delFile() {
		Date dateBefore = getDateBefore();
		String datetimStr = logfile.format(dateBefore);
		File file = new File(LOGM_PATH_SDCARD_DIR, datetimStr + LOGMFILEName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Only removes regular files. It returns false for directories and missing paths.
	 */
	public static boolean deleteFile(File file) {
		LogM.d(TAG, "delete--" + file.getName());
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	public static void e(String msg) {
		if (ERROR > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.e(TAG, msg);
			addLog(ERROR, "e", TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.e(tag, msg);
			addLog(ERROR, "e", tag, msg);
		}
	}

	/**
	 * The throwable goes to logcat only. The file line carries just the message.
	 */
	public static void e(String tag, String msg, Throwable e) {
		if (ERROR > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.e(tag, msg, e);
			addLog(ERROR, "e", tag, msg);
		}
	}

	/**
	 * Calendar.set with a day-of-month below 1 rolls back into the previous month, so subtracting
	 * days across a month boundary still gives a valid date.
	 */
	private static Date getDateBefore() {
		Date date = new Date();

		Calendar now = Calendar.getInstance();
		now.setTime(date);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
		return now.getTime();

	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances, each with its own
	 * queue.
	 */
	public static synchronized LogM getInstance() {

		if (instance == null) {
			instance = new LogM();
		}

		return instance;
	}

	public static void i(String msg) {

		if (INFO > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.i(TAG, msg);
			addLog(INFO, "i", TAG, msg);
		}
	}

	public static void i(String tag, String msg) {

		if (INFO > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.i(tag, msg);
			addLog(INFO, "i", tag, msg);
		}
	}

	private static void initDeleteList() {
		if (deleteIgnoreList == null) {
			deleteIgnoreList = new ArrayList<String>();
		}
		deleteIgnoreList.add("upload");
	}

	public static void setLOGM_LOGCAT_SWITCH(boolean bSwitch) {
		LOGM_LOGCAT_SWITCH = bSwitch;
	}

	public static void v(String msg) {

		if (VERBOSE > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.v(TAG, msg);
			addLog(VERBOSE, "v", TAG, msg);
		}
	}

	public static void v(String tag, String msg) {

		if (VERBOSE > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.v(tag, msg);
			addLog(VERBOSE, "v", tag, msg);
		}
	}

	public static void w(String msg) {

		if (WARN > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.w(TAG, msg);
			addLog(WARN, "w", TAG, msg);
		}
	}

	public static void w(String tag, String msg) {

		if (WARN > LOGLEVEL) {
			if (LOGM_LOGCAT_SWITCH)
				Log.w(tag, msg);
			addLog(WARN, "w", tag, msg);
		}
	}

	private boolean isEmpty() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	/**
	 * Messages that arrive before init or after dispose are dropped. The notify happens under the
	 * worker's monitor. Because run checks for an empty queue while holding that same monitor, a
	 * message queued just before the worker waits still wakes it.
	 */
	public void add(String msg) {
		if (!isInited)
			return;
		synchronized (queue) {
			queue.add(msg);
		}
		Thread t = thread;
		if (t == null)
			return;
		synchronized (t) {
			t.notifyAll();
		}
	}

	/**
	 * Appends a separator and a device/app/network/SDK summary line. It skips the level filters,
	 * but still depends on the singleton being initialised.
	 */
	public void addInfoLog(Context context) {
		if (!LOGM_WRITE_TO_FILE) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("\n" + "------------------------------\n\n");
		builder.append(DateUtils.getNowShortShortStr());

		builder.append(" | " + DeviceUtils.getImei(context));
		builder.append(" | " + DeviceUtils.getUseragent());
		builder.append(" | " + NetUtils.GetNetworkType(context));
		builder.append(" | " + DeviceUtils.getAppName(context));
		builder.append(" | " + DeviceUtils.getAppVersionName(context));
		builder.append(" | " + DeviceUtils.getScreenSize(context));

		// 这里获取SO和SDK的版本号
		builder.append(" |  soVer." + PAVideoSdkApiManager.getSOVersion());
		builder.append(" | sdkVer." + PAVideoSdkApiManager.getSDKVersion()
				+ " : " + PAVideoSdkApiManager.getSDKVersionIntroduction());
		builder.append("\n");
		if (LOGM_LOGCAT_SWITCH) {
			Log.d(TAG, builder.toString());
		}
		LogM.getInstance().add(builder.toString());
	}

	/**
	 * 结束工作线程，关闭文件流
	 */
	public synchronized void dispose() {
		// Set isExited before notifying, so that the woken worker leaves its loop. Join before
		// closing output, so the worker cannot write to a closed writer. Any lines still queued
		// when the worker leaves its loop are never written.
		if (!isInited)
			return;
		isExited = true;
		isInited = false;
		synchronized (thread) {
			if (thread.isAlive()) {
				try {
					thread.notifyAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// 等待线程结束
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 关闭文件流
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
		thread = null;
	}

	private String get() {
		synchronized (queue) {
			if (!queue.isEmpty()) {
				return queue.poll();
			}
		}
		return null;
	}

	/**
	 * 初始化，将一些静态化的设置传入
	 */
	public synchronized boolean init() {
		if (isInited)
			return true;
		try {
			String dateStr = DateUtils.getNowShortShortStr();
			File file = new File(LOGM_PATH_SDCARD_DIR + dateStr, LOGMFILEName);
			if (!file.exists()) {
				FileUtils.createFile(file.getAbsolutePath());
			}
			output = new BufferedWriter(new FileWriter(file, true));
			isExited = false;
			startThread();
			isInited = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInited;
	}

	@Override
	public void run() {
		// Waits on the Thread object that add notifies. The queue check and the wait share one
		// monitor to avoid a lost wakeup. After waking, it drains the whole queue before waiting
		// again.
		while (!isExited) {
			// 如果消息队列为空，则阻塞线程
			synchronized (thread) {
				if (isEmpty() && !isExited) {
					try {
						thread.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// 处理消息
			while (!isEmpty()) {
				String str = get();
				String encStr = null;
				try {
					// Each line is written hex-encoded with RC4 under a fixed key. If encoding
					// throws, the plain text is written instead. Flushing after every line keeps
					// the file current if the process dies.
					encStr = RC4.encodeWithHex(str, "PaPhone");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (encStr != null) {
						output.write(encStr);
					} else {
						output.write(str);
					}
					output.newLine();
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 启动消息处理线程
	 */
	private void startThread() {
		thread = new Thread(this);
		thread.start();
	}
}
