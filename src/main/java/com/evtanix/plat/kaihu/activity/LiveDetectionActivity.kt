/*
 * Runs a face liveness check that is configured by a JSON string from the launching intent.
 * parseParams fills detectionParams and tipsMap, parseMotions turns the motion list into checker
 * models, and FaceBioAssayView is started with them. The view reports back through
 * CaptureListener: onStepStart updates the prompt text and speech, while onWarning and onResult
 * pass codes to handleFaceCode. handleFaceCode shows tips, opens the retry dialog, or for code
 * 1001 keeps the result and starts the mask's completion animation. The kept result is posted with
 * Base64 photos through MessageCenter when the mask's finish listener runs; close and back paths
 * post an error JSON instead.
 */
package com.evtanix.plat.kaihu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.View
import android.widget.TextView
import message.bus.core.base.handler.center.MessageCenter
import com.evtanix.facecapture.FaceCaptureConfig
import com.evtanix.facecapture.listener.CaptureListener
import com.evtanix.facecapture.log.YuvConverter
import com.evtanix.facecapture.result.CheckerModel
import com.evtanix.facecapture.result.FaceResult
import com.evtanix.fba.view.FaceBioAssayView
import com.evtanix.plat.kaihu.R
import com.evtanix.plat.kaihu.activity.khstep.video.media.TtsHelper
import com.evtanix.plat.kaihu.model.MotionConfig
import com.evtanix.plat.kaihu.stat.StatUtil
import com.evtanix.plat.kaihu.support.DataStatistics
import com.evtanix.plat.kaihu.support.UserSettings
import com.evtanix.plat.kaihu.util.BitmapUtil
import com.evtanix.plat.kaihu.util.CommonUtil
import com.evtanix.plat.kaihu.util.FileUtils
import com.evtanix.plat.kaihu.util.ImageUtils
import com.evtanix.plat.kaihu.util.KaiHuLogger
import com.evtanix.plat.kaihu.util.ThreadUtil
import com.evtanix.plat.kaihu.view.BiopsyRotateArcView
import com.evtanix.plat.kaihu.view.BiopsyRotateView
import com.evtanix.plat.kaihu.view.ConfirmDialog
import com.zenvivo.customSynthesize.library.model.AudioChunk
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LiveDetectionActivity : BaseActivity(), CaptureListener, TtsHelper.TtsCallback {
  private lateinit var detectionTipTv: TextView
  private lateinit var maskView: BiopsyRotateView
  private lateinit var maskArcView: BiopsyRotateArcView
  /**
   * Nullable because findViewById is not forced here, unlike the three views above, so every use
   * goes through a safe call.
   */
  private var faceView: FaceBioAssayView? = null
  
  /** 指示动作 */
  private lateinit var tipsMap: HashMap<Int, String>

  /** 活体检测参数 */
  private lateinit var detectionParams: MotionConfig

  /** 结果弹窗 */
  private var resultDialog: ConfirmDialog? = null

  /** 错误码，用于埋点 */
  private var errorCode = 0

  /** 当前动作，用于埋点 */
  private var currentAction = 0

  /** 重试次数 */
  private var retryCount = 0

  /** 结果对象 */
  private var pendingResult: FaceResult? = null

  /** 用于耗时统计 */
  private var currentTime = 0L

  /**
   * 弹窗
   */
  private fun showRetryDialog(content: String) {
    // Each time the dialog opens, a failed attempt is recorded with the current errorCode and
    // currentAction before the dialog appears.
    trackResult(false)
    ThreadUtil.runOnMainThread { detectionTipTv.setText(R.string.kaihu_live_detection_title_motion_ready_tip) }

    resultDialog = ConfirmDialog(this, false)
    resultDialog?.setTitleRes(R.string.kaihu_live_detection_dialog_title)
    resultDialog?.setCanceledOnTouchOutside(false)
    val contentView = resultDialog?.contentTextView
    resultDialog?.setContentText(content)
    // Set after the content text so that links inside the dialog text respond to taps.
    contentView?.movementMethod = LinkMovementMethod.getInstance()
    resultDialog?.setNegativeButton(R.string.kaihu_live_detection_dialog_btn_close, View.OnClickListener {
      // Closing from the dialog posts errorNo "2", the same code used by the back and title-bar
      // exits.
      sendErrorResult("2", "")
      trackCloseClick()
      finish()
    })
    resultDialog?.setCancelable(false)
    // Restart resets the mask sweep and restarts the face check on the main thread; retryCount
    // ends up in the success JSON.
    resultDialog?.setPositiveButton(R.string.kaihu_live_detection_dialog_btn_restart, View.OnClickListener {
      ThreadUtil.runOnMainThread {
        maskView.restartAnimation()
        maskView.resetSweep()
        faceView?.startFaceCheck()
      }
      retryCount++
      trackRetryClick()
    })
    resultDialog?.show()
  }
  private fun startLiveCheck(motionArray: JSONArray) {
    // parseMotions also writes configured tips into tipsMap, so this must run before any
    // onStepStart callback reads the map.
    val models = parseMotions(motionArray)
    val config = FaceCaptureConfig.Builder(this)
        .setDebugMode(UserSettings.isLoginEnabledStatic(this))
        .setMaxImageCount(detectionParams.getMotionFrame())
        .addImages(models)
        .setStepTimeout(detectionParams.getMotionBetweenMillis())
        .setTotalTimeout(detectionParams.getDetectionMaxMillis())
        .setFaceOnly(false)
        .setListener(this)
        .build()
    faceView?.initialize(config)
    faceView?.startChecking()

    // initialize and startChecking run at once, while restart is deferred by the configured
    // prepare delay.
    scheduleFaceStart()

    KaiHuLogger.debug("LiveDetectionActivityTag", "活体检测版本：1.4.3")
  }

  /**
   * 延时启动人脸检测
   */
  private fun scheduleFaceStart() {
    val startTask = Runnable {
      KaiHuLogger.debug("LiveDetectionActivityTag", "faceView.start()")
      faceView?.restart()
    }
    // The task is posted on the main thread; getDetectionPrepareMillis() supplies the delay in
    // milliseconds.
    ThreadUtil.postOnMainThread(startTask, detectionParams.getDetectionPrepareMillis())
  }

  /**
   * 执行TTS文字
   */

  private fun speakTip(tipContent: String?) {
    // Speech happens only when the config enables motion TTS and the text is non-empty; this
    // activity is passed as the TTS callback.
    if (detectionParams.isMotionTipTts() && !TextUtils.isEmpty(tipContent)) {
      TtsHelper.getInstance().speak(this, tipContent, this, true)
    }
  }

  /**
   * 处理异常
   */
  private fun handleInitError() {
    // The init-error path shows a toast and finishes without posting any result JSON.
    showToastRes(R.string.kaihu_live_detection_down_ai_init_err_tip)

    finish()
  }

  /**
   * 默认动作准备就绪，进行语音播报
   */
  private fun promptReadyMotion() {
    // Volume is changed only when motion TTS is enabled, and before the ready prompt is spoken.
    if (detectionParams.isMotionTipTts()) {
      CommonUtil.setVolumePercent(this, detectionParams.getVolumePercent())
    }
    val tip = resources.getString(R.string.kaihu_live_detection_title_motion_ready_tip)
    speakTip(tip)
  }

  /**
   * 接收动作指令流
   *
   */
  private fun handleActionReady(action: Int) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "  onReady:${tipsMap[action]}")

    currentAction = action
    maskView.setStopped(false)
    // If an action has neither a default nor a configured tip, the ready text is shown and nothing
    // is spoken; for example, action 2 shows "请眨眼" unless motionTip replaced it.
    if (!TextUtils.isEmpty(tipsMap[action])) {
      ThreadUtil.runOnMainThread {
        detectionTipTv.setText(tipsMap[action])
        speakTip(tipsMap[action])
      }
    } else {
      ThreadUtil.runOnMainThread { detectionTipTv.setText(R.string.kaihu_live_detection_title_motion_ready_tip) }
    }
  }

  private fun initViews() {
    // These views are lateinit and non-null, so a missing view ID throws here.
    detectionTipTv = findViewById(R.id.kaihu_live_detection_tip)!!
    maskView = findViewById(R.id.kaihu_live_detection_mask)!!
    maskArcView = findViewById(R.id.kaihu_live_detection_mask_arc)!!
    faceView = findViewById(R.id.kaihu_face_bio_assary)
    // The bottom tip stays hidden until showBottomTip, and the mask stays stopped until the first
    // step starts.
    maskArcView.setVisibility(View.GONE)
    maskView.setStopped(true)
    // A result is submitted only if code 1001 stored pendingResult; the activity finishes either
    // way.
    maskView.setFinishListener {
      pendingResult?.let { submitResult(it) }
      finish()
    }
  }

  /**
   * 活体检测外部传入的参数
   *
   */
  private fun parseParams(): JSONArray? {
    val paramsJson = getStringExtraSafe(intent, "liveDetectionParams")
    KaiHuLogger.debug("LiveDetectionActivityTag", paramsJson)
    return try {
      // detectionParams and tipsMap are assigned before JSON parsing, so they are set even when
      // parsing throws and null is returned.
      detectionParams = MotionConfig()
      tipsMap = HashMap<Int, String>()
      fillTipsMap(tipsMap)
      // Defaults are filled before parsing so that parseMotions can overwrite them per motion
      // type.
      detectionParams.parseJson(JSONObject(paramsJson))
      detectionParams.getMotionArray()
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * 开始检测流程
   */
  private fun initData() {
    KaiHuLogger.debug("LiveDetectionActivityTag", "initData")
    // Start time for the finishTime statistic; it is not reset on retry, so elapsed time covers
    // all attempts.
    currentTime = System.currentTimeMillis()
    DataStatistics.getInstance().setLiveTime("0.0")
    val motionArray = parseParams()
    // The ready prompt is spoken even when the motion list turns out to be empty.
    promptReadyMotion()
    if (motionArray != null && motionArray.length() != 0) {
      startLiveCheck(motionArray)
    } else {
      val errorTip = getString(R.string.kaihu_live_detection_title_motion_null_tip)
      // A missing or empty motion list posts errorNo "1" with the explanatory tip, then finishes.
      sendErrorResult("1", errorTip)
      finish()
    }
  }

  /**
   * 扫描完成，展示动画
   */
  private fun startDetection() {
    // pendingResult is set just before this in handleFaceCode, so it is available when the mask's
    // finish listener runs.
    ThreadUtil.runOnMainThread { maskView.setCompleteAll(true) }
  }

  /**
   * 用于埋点，展示页面
   */
  private fun trackPageShow() {
    val data = HashMap<String, String>()
    // The page-view event carries an empty map.
    StatUtil.recordWithMap(this, "gpkh_cot_khLive", "2", data)
  }

  /**
   * 用于埋点，点击关闭
   */
  private fun trackCloseClick() {
    val data = HashMap<String, String>()
    StatUtil.recordWithMap(this, "gpkh_cot_khLive_popOver_close", "4", data)
  }

  /**
   * 用于埋点，点击重试
   */
  private fun trackRetryClick() {
    val data = HashMap<String, String>()
    StatUtil.recordWithMap(this, "gpkh_cot_khLive_popOver_retry", "4", data)
  }

  /**
   * 用于埋点，点击返回
   */
  private fun trackExitClick() {
    val data = HashMap<String, String>()
    StatUtil.recordWithMap(this, "gpkh_cot_khLive_topNavBar_exit", "2", data)
  }

  /**
   * 用于埋点，检测结果
   */
  private fun trackResult(success: Boolean) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "当前动作：$currentAction")
    KaiHuLogger.debug("LiveDetectionActivityTag", "当前动作错误码：$errorCode")
    val data: MutableMap<String, String> = HashMap()
    data["liveType"] = currentAction.toString()
    data["status"] = if (success) "0" else "1"
    data["errorType"] = errorCode.toString()
    // Elapsed seconds since initData, computed by StatUtil from currentTime.
    data["finishTime"] = StatUtil.getElapsedSeconds(currentTime)
    StatUtil.recordWithMap(this, "gpkh_cot_khLive_liveCam_result", "2", data)
  }

  /**
   * 将指定帧转换为图片并进行 Base64 编码，失败时返回空串
   */
  private fun encodeFrame(result: FaceResult, index: Int): String {
    return try {
      // The YUV data of frame index is converted to a bitmap, compressed at default quality,
      // optionally saved, then Base64-encoded with NO_WRAP; any exception yields "", which
      // submitResult treats as failure for the first frame.
      val idCardByte = BitmapUtil.compress(
          YuvConverter(this).convert(
              result.getImage(index).imageData,
              result.getImage(index).width,
              result.getImage(index).height
          ),
          ImageUtils.getDefaultQuality()
      )
      saveDebugImage(idCardByte, index)
      Base64.encodeToString(idCardByte.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
      e.printStackTrace()
      ""
    }
  }

  /**
   * 解析动作列表，同时记录各动作的提示文案
   */
  private fun parseMotions(motionArray: JSONArray): List<CheckerModel> {
    val models = ArrayList<CheckerModel>()
    val length = motionArray.length()
    for (i in 0 until length) {
      try {
        val motion = motionArray.get(i) as JSONObject
        // optInt returns 0 and optString returns "" for missing keys, so a motion without fields
        // becomes checker type 2 with pass frame 2.
        val motionType = motion.optInt("motionType")
        val motionTip = motion.optString("motionTip")
        val motionPassFrame = motion.optInt("motionPassFrame")
        // A type of 0 or an empty tip leaves the default tip in place.
        if (motionType != 0 && !TextUtils.isEmpty(motionTip)) {
          tipsMap[motionType] = motionTip
        }
        // Example: {"motionType":7,"motionPassFrame":0} gives CheckerModel(2, 2), while a tip for
        // 7 is stored under key 7.
        models.add(CheckerModel(toCheckerType(motionType), toPassFrame(motionPassFrame)))
        KaiHuLogger.debug("LiveDetectionActivityTag", "$motionType $motionTip $motionPassFrame")
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }
    return models
  }

  /**
   * 组装检测成功的结果并回传
   */
  private fun submitResult(result: FaceResult) {
    val message = result.msg
    val costTime = result.time
    val resultJson = JSONObject()
    val photos = JSONArray()
    try {
      // Frame 1 is required; if it cannot be encoded, only an error result is sent.
      val firstPhoto = encodeFrame(result, 1)
      if (TextUtils.isEmpty(firstPhoto)) {
        sendErrorResult("1", "")
      } else {
        photos.put(firstPhoto)
        if (detectionParams.isNeedPhoto()) {
          // Extra frames 2 and 3 are added only when photos are requested; a failed encode puts ""
          // into the array.
          photos.put(encodeFrame(result, 2))
          photos.put(encodeFrame(result, 3))
        }
        resultJson.put("errorNo", "0")
        resultJson.put("errorInfo", message)
        // Milliseconds become seconds, for example 2350 becomes 2.35.
        resultJson.put("detectionTime", toSeconds(costTime))
        resultJson.put("detectionPhoto", photos)
        resultJson.put("retryCount", retryCount)
        sendResult(resultJson)
        DataStatistics.getInstance().setLiveTime(toSeconds(costTime).toString())
      }
    } catch (e: Exception) {
      e.printStackTrace()
      sendErrorResult("1", "")
    }
  }

  /**
   * 调试模式下将检测图片保存到本地
   */
  private fun saveDebugImage(stream: ByteArrayOutputStream, index: Int) {
    if (UserSettings.isLoginEnabledStatic(this)) {
      // Saved under the cache path as one file per frame index, only when the same flag that
      // enables debug mode is on.
      ImageUtils.saveStreamToFile(stream, File(FileUtils.getCachePath(this), "htjc_avater$index.jpg"))
    }
  }

  /**
   * 回传失败结果
   */
  private fun sendErrorResult(errorNo: String, errorInfo: String) {
    val resultJson = JSONObject()
    try {
      resultJson.put("errorNo", errorNo)
      resultJson.put("errorInfo", errorInfo)
      resultJson.put("detectionTime", 0)
      // With the JSONObject used on Android, putting null removes the key, so detectionPhoto is
      // absent from error results.
      resultJson.put("detectionPhoto", null)
      DataStatistics.getInstance().setLiveTime("0.0")
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    // Sent even if building the JSON threw, in which case a partial object goes out.
    sendResult(resultJson)
  }

  /**
   * 默认的动作提示文案
   */
  private fun fillTipsMap(map: HashMap<Int, String>?) {
    // Default tips use keys 1 to 5, the same values toCheckerType passes through.
    map?.put(2, "请眨眼")
    map?.put(3, "请张嘴")
    map?.put(5, "请点头")
    map?.put(1, "请摇头")
    map?.put(4, "请注视")
  }

  /**
   * 回传结果并停止检测
   */
  private fun sendResult(resultJson: JSONObject) {
    MessageCenter.getInstance().sendMessage(16900, 0, 0, resultJson)
    // Posts the result, then stops the face view on the main thread.
    ThreadUtil.runOnMainThread { faceView?.stop() }
  }

  /**
   * 处理检测过程中的返回码
   */
  private fun handleFaceCode(isWarning: Boolean, result: FaceResult) {
    val code = result.code
    // Only warnings update errorCode, and code 1000 is excluded, so a later retry report carries
    // the last other warning code.
    if (isWarning && code != 1000) {
      errorCode = code
    }
    val message = result.msg
    // Codes 980 and 997 stop the mask and open the retry dialog; 995 finishes; 1000 hides the
    // bottom tip; unlisted codes show the result message.
    when (code) {
      980 -> {
        showBottomTip(getString(R.string.kaihu_live_detection_face_checkout_out), true)
        maskView.setStopped(true)
        showRetryDialog(getString(R.string.kaihu_live_detection_dialog_tip))
      }
      995 -> {
        KaiHuLogger.debug("LiveDetectionActivityTag", "  初始化错误")
        handleInitError()
      }
      984 -> showBottomTip(getString(R.string.kaihu_live_detection_face_near), true)
      985 -> showBottomTip(getString(R.string.kaihu_live_detection_face_far), true)
      986 -> showBottomTip(getString(R.string.kaihu_live_detection_face_vague), true)
      987 -> showBottomTip(getString(R.string.kaihu_live_detection_face_dim), true)
      988 -> showBottomTip(getString(R.string.kaihu_live_detection_face_up), true)
      989, 998 -> showBottomTip(getString(R.string.kaihu_live_detection_no_face_tip), true)
      990 -> showBottomTip(getString(R.string.kaihu_live_detection_shelter_face_tip), true)
      997 -> {
        showBottomTip(getString(R.string.kaihu_live_detection_shelter_time_out), true)
        maskView.setStopped(true)
        showRetryDialog(getString(R.string.kaihu_live_detection_dialog_tip))
      }
      999 -> showBottomTip(getString(R.string.kaihu_live_detection_no_multiple_tip), true)
      1000 -> showBottomTip(message, false)
      1001 -> {
        // No JSON is sent here; sending waits for the mask's finish listener.
        faceView?.stop()
        pendingResult = result
        startDetection()
        trackResult(true)
      }
      else -> showBottomTip(message, true)
    }
  }

  /**
   * 显示或隐藏底部提示
   */
  private fun showBottomTip(bottomTip: String, isShow: Boolean) {
    ThreadUtil.runOnMainThread {
      // An empty tip hides the arc even when isShow is true.
      if (isShow && !TextUtils.isEmpty(bottomTip)) {
        maskArcView.setVisibility(View.VISIBLE)
        maskArcView.setTipText(bottomTip)
      } else {
        maskArcView.setVisibility(View.GONE)
      }
    }
  }

  /**
   * 将传入的动作类型转换为检测动作类型，未知类型按2处理
   */
  private fun toCheckerType(motionType: Int): Int {
    // Example: 1, 3, 4 and 5 stay as they are; 2, 0, 7 or -3 all become 2.
    return when (motionType) {
      1 -> 1
      3 -> 3
      4 -> 4
      5 -> 5
      else -> 2
    }
  }

  /**
   * 动作通过帧数，未配置时默认为2
   */
  private fun toPassFrame(passFrame: Int): Int {
    // Example: -1 or 0 gives 2, and 5 gives 5.
    return if (passFrame == -1 || passFrame == 0) 2 else passFrame
  }

  private fun toSeconds(millis: Long): Double {
    return millis.toDouble() / 1000
  }

  companion object {
    @JvmStatic
    fun createIntent(context: Context?, params: MotionConfig): Intent {
      val intent = Intent(context, LiveDetectionActivity::class.java)
      // parseParams reads this string back under the same key and parses it as a JSONObject.
      intent.putExtra("liveDetectionParams", params.toString())
      return intent
    }
  }

  override fun onInitContent(savedInstanceState: Bundle?) {
    super.onInitContent(savedInstanceState)
    // The layout must be set before initViews looks up views, and initViews must run before
    // initData starts the face view.
    setContentView(R.layout.kaihu_page_live_detection)
    setMidTitle(R.string.kaihu_live_detection_title_tip_new)
    setBackType(5)
    trackPageShow()
    initViews()
    initData()
  }

  override fun clickLeftLayout() {
    super.clickLeftLayout()
    // Title-bar exit posts errorNo "2", just like back and the dialog's close button.
    sendErrorResult("2", "")
    trackExitClick()
    finish()
  }

  override fun onBackPressedAction() {
    sendErrorResult("2", "")
    // Dismissing the dialog prevents it from staying attached to a finishing activity.
    resultDialog?.dismiss()
    trackExitClick()
    finish()
  }

  override fun onStepStart(action: Int) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "onActionReady:$action")
    handleActionReady(action)
  }

  //动作完成
  override fun onStepComplete(action: Int) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "onActionFinish:$action")
    ThreadUtil.runOnMainThread {
      // Marks a single step as complete on the mask; setCompleteAll is used only for the final
      // result.
      maskView.setComplete(true)
    }
  }

  //音频数据
  override fun onAudioData(audioInfo: AudioChunk) {
  }

  //最终结果
  override fun onResult(model: FaceResult) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "onResult:$model")
    KaiHuLogger.debug("LiveDetectionActivityTag", "onResult:${model.filePath}")
    // Passing false keeps errorCode unchanged for final results.
    handleFaceCode(false, model)
  }

  override fun onFinish() {
  }

  //异常
  override fun onWarning(model: FaceResult) {
    KaiHuLogger.debug("LiveDetectionActivityTag", "onWarning:$model")
    handleFaceCode(true, model)
  }

  //异常
  override fun onError(code: Int, err: String) {
  }

  override fun onDestroy() {
    super.onDestroy()
    // Also detaches TTS here, so both finish and destroy release it.
    TtsHelper.getInstance().stopAndDetach()
  }

  override fun finish() {
    super.finish()
    KaiHuLogger.debug("LiveDetectionActivityTag", "  finish  ")
    // The face view is released and stopped whenever the activity finishes, including after a
    // successful submit.
    faceView?.release()
    faceView?.stop()
    TtsHelper.getInstance().stopAndDetach()
  }

  fun onFrameReceived(byteArray: ByteArray, length: Int, rotation: Int) {
  }

  override fun onPause() {
    super.onPause()
    // Pausing stops speech; onRestart resumes checking.
    TtsHelper.getInstance().stop()
  }

  override fun onRestart() {
    super.onRestart()

    // Resumes checking when the activity comes back after being stopped.
    faceView?.startChecking()
    faceView?.restart()
  }
}
