/*
 * Background thread that asks a remote service for a seat, then polls queue information until a
 * room is assigned, and reports each outcome to the given Handler as a message code. The
 * constructor picks a staging or production base URL from the stored env preference and builds
 * three request URLs into static fields. run requests the seat service once, then loops on the
 * queue query, sleeping three seconds whenever count is nonzero. Code 1 means the seat check
 * passed, 2 that its result was not 1, 3 carries a count or room details, and 4 any failure.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvirex.mobile.account_pa.utils.PLogger;

import org.json.JSONObject;

public class VideoQueueThread extends Thread {
  private boolean firstQuery = true;
  private Handler handler;
  /**
   * These URLs are static, so each new instance's constructor rewrites them for every instance.
   */
  public static String seatServiceUrl = "";
  public static String userQueueUrl = "";
  public static String hangUpUrl = "";
  /**
   * Volatile so a stop set from another thread is seen at the next loop check; an iteration
   * already sleeping still finishes and sends its message.
   */
  public volatile boolean stopRequested = false;
  private String stagingBaseUrl = "https://m.stg.broker.example/oas/restapi/service?";
  private String productionBaseUrl = "https://m.stock.broker.example/oas/restapi/service?";
  private String baseUrl;

  public VideoQueueThread(Context context, String queryString, Handler handler) {
    SharedPreferences pref = context.getSharedPreferences("sp_sp", Context.MODE_PRIVATE);
    // Any value other than pro, compared case-insensitively, selects staging, including the
    // default uat_out.
    String env = pref.getString("env", "uat_out");
    if (env.equalsIgnoreCase("pro")) {
      baseUrl = productionBaseUrl;
    } else {
      baseUrl = stagingBaseUrl;
    }

    seatServiceUrl = baseUrl + "serviceKey=getSeatService&" + queryString;//请求座席服务
    userQueueUrl = baseUrl + "serviceKey=getUserQueueInfo&" + queryString;//查询排队信息
    hangUpUrl = baseUrl + "serviceKey=hangUpUserVedio&" + queryString;//排队挂断
    PLogger.d("VideoThread", "url1:" + seatServiceUrl);
    this.handler = handler;
  }

  @Override
  public void run() {
    super.run();
    //请求座席服务
    String seatResponse = HangupHttpClient.get(seatServiceUrl);
    // A null body from HangupHttpClient.get counts as failure: code 4 is sent and the thread ends.
    if (null == seatResponse) {
      handler.obtainMessage(4).sendToTarget();
      return;
    }
    try {
      JSONObject response1Json = new JSONObject(seatResponse);
      PLogger.i("VideoThread", "url1 response:" + response1Json.toString());
      // A missing key or malformed JSON throws and lands in the catch, which also sends code 4.
      if (!response1Json.getString("responseCode").equalsIgnoreCase("0")) {
        handler.obtainMessage(4).sendToTarget();
        return;
      }
      if (!response1Json.getJSONObject("data").getString("result").equalsIgnoreCase("1")) {
        //没有服务就退出
        handler.obtainMessage(2).sendToTarget();
        return;
      }
      // Polling starts only after code 1 is sent.
      handler.obtainMessage(1).sendToTarget();
    } catch (Exception e) {
      e.printStackTrace();
      handler.obtainMessage(4).sendToTarget();
      return;
    }

    //开启查询排队信息
    while (!stopRequested) {
      String queueResponse;
      // Only the first poll sends isFirst=1; later polls send another value, and every poll
      // includes the app version.
      if (this.firstQuery) {
        firstQuery = false;
        queueResponse = HangupHttpClient.get(userQueueUrl + "&isFirst=1" + "&version=" + AppVersion.getVersion());
      } else {
        queueResponse = HangupHttpClient.get(userQueueUrl + "&isFirst=1234" + "&version=" + AppVersion.getVersion());
      }
      if (null == queueResponse) {
        handler.obtainMessage(4).sendToTarget();
        return;
      }
      try {
        JSONObject response2Json = new JSONObject(queueResponse);
        PLogger.i("VideoThread", "url2 response:" + response2Json.toString());
        if (response2Json.getString("responseCode").equalsIgnoreCase("0")) {
          JSONObject indata = response2Json.getJSONObject("data");
          int count = indata.getInt("count");
          if (count != 0) {
            // still queued: report the position and poll again
            Thread.sleep(3000L);
            Message sendMsg = handler.obtainMessage(3);
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("count", count);
            sendMsg.setData(dataBundle);
            sendMsg.sendToTarget();
          } else {
            // a seat is ready: pass on the room details
            Message sendMsg = handler.obtainMessage(3);
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("count", count);
            dataBundle.putString("roomIp", indata.getString("roomIp"));
            dataBundle.putInt("roomPort", indata.getInt("roomPort"));
            dataBundle.putString("roomName", indata.getString("roomName"));
            sendMsg.setData(dataBundle);
            sendMsg.sendToTarget();
            return;
          }
        } else {
          // A responseCode other than 0 stops polling with code 4.
          handler.obtainMessage(4).sendToTarget();
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
        handler.obtainMessage(4).sendToTarget();
        return;
      }
    }
  }
}
