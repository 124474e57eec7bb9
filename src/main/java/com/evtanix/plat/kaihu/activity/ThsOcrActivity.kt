/*
 * Runs ID-card OCR for one card side in a fullscreen landscape camera page, in two modes:
 * automatic scanning and manual take-photo. initViews checks camera permission and reads the
 * intent extras, lays out the preview, masks and guides, then configures the HxOcrView through
 * startCapture; onResume restores whichever mode scanMode records. Scan results arrive in
 * onSuccess and are submitted at once, while manual shots arrive in onResult, are validated by
 * checkValid and wait for the user to confirm through onSelectClick. submitResult packs the card
 * fields and the encoded image into JSON, sends it through MessageCenter and finishes. The
 * goEnabled, retryEnabled and switchEnabled flags debounce taps, and startTime feeds the ocrTime
 * value sent with the StatUtil events.
 */
package com.evtanix.plat.kaihu.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.hxocr.OcrConfig
import com.evtanix.hxocr.chain.OnceResultListener
import com.evtanix.hxocr.chain.ResultHandler
import com.evtanix.hxocr.chain.ResultListener
import com.evtanix.hxocr.model.BackCardInfo
import com.evtanix.hxocr.model.CardInfo
import com.evtanix.hxocr.model.OcrResult
import com.evtanix.hxocr.rule.ChineseCharRule
import com.evtanix.hxocr.rule.DigitFreeRule
import com.evtanix.hxocr.rule.GenderRule
import com.evtanix.hxocr.rule.IdNumberRule
import com.evtanix.hxocr.rule.IdValidityHandler
import com.evtanix.hxocr.rule.NameCharsetRule
import com.evtanix.hxocr.rule.NameRule
import com.evtanix.hxocr.rule.NonEmptyRule
import com.evtanix.hxocr.view.HxOcrView
import com.evtanix.plat.kaihu.R
import com.evtanix.plat.kaihu.activity.khstep.video.media.ThsOcrHelper
import com.evtanix.plat.kaihu.jsbridge.H5KhTask.PhotoTask
import com.evtanix.plat.kaihu.stat.StatUtil
import com.evtanix.plat.kaihu.support.KaihuManager
import com.evtanix.plat.kaihu.support.SwitchConfig
import com.evtanix.plat.kaihu.util.DisplayUtil
import com.evtanix.plat.kaihu.util.FileUtils
import com.evtanix.plat.kaihu.util.ImageUtils
import com.evtanix.plat.kaihu.util.KaiHuLogger
import com.evtanix.plat.kaihu.util.PermissionUtils
import com.evtanix.plat.kaihu.util.ThreadUtil
import com.evtanix.plat.kaihu.view.ConfirmDialog
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.util.HashMap
import message.bus.core.base.handler.center.MessageCenter

/**
 * Implements both OCR listener interfaces because configureOcrView registers this activity as the
 * view's listener and as its once-listener. Scan callbacks arrive in onSuccess/onFailure and
 * manual captures arrive in onResult.
 */
class ThsOcrActivity : BaseActivity(), ResultListener, OnceResultListener {
    private var ocrView: HxOcrView? = null
    /**
     * True for the side read as CardInfo and false for the side read as BackCardInfo. It selects
     * the guide image, the quality threshold, the validation rules, the saved file name and the
     * "status" value ("0"/"1") in every tracked event.
     */
    private var front = true
    /**
     * Chooses setMaxFrames 30 when true and -1 when false.
     */
    private var expandEdge = true
    /**
     * Passed to ImageUtils.getMaxUploadSizeLimited to size the compressed upload image.
     */
    private var maxSize = 1
    private var tipView: TextView? = null
    /**
     * Shutter debounce flag. onBottomClick clears it, and it is set again either by the handler's
     * what == 1 message after 1000 ms or directly in onResult.
     */
    private var goEnabled = true
    /**
     * Cleared by either retake button and set true again only in onResult, so repeated retake taps
     * before the next capture result do nothing.
     */
    private var retryEnabled = true
    private var closeView: ImageView? = null
    /**
     * Set by the close button. onSuccess returns early once it is set, so a scan result that
     * arrives during closing is not submitted.
     */
    private var closed = false
    /**
     * Stays false until the first delayed onCaptureReady runs, 2000 ms after startCapture;
     * onFailure drops warnings until then.
     */
    private var ready = false
    /**
     * True in scan state and false in take-photo state. It gates showWarning, so scan tips are not
     * shown while taking a photo.
     */
    private var resultEnabled = true
    /**
     * Remembers the current mode so that onResume rebuilds the matching state after a pause.
     */
    private var scanMode = true
    private var maskLayout: RelativeLayout? = null
    private var takePhotoMaskLayout: RelativeLayout? = null
    private var pageChangeLayout: RelativeLayout? = null
    private var frameGuideView: ImageView? = null
    private var scanIconView: ImageView? = null
    private var takePhotoIconView: ImageView? = null
    private var errorTipView: TextView? = null
    private var errorTipLayout: LinearLayout? = null
    private var errorLayout: LinearLayout? = null
    private var finishLayout: LinearLayout? = null
    private var maskLeftLayout: RelativeLayout? = null
    private var maskRightLayout: RelativeLayout? = null
    /**
     * Holds the latest manual capture result, which onSelectClick submits when the user confirms.
     */
    private var lastModel: OcrResult? = null
    private var previewMargin = 0
    private var takePhotoBottomView: ImageView? = null
    private var takePhotoLayout: RelativeLayout? = null
    private var scanLayout: RelativeLayout? = null
    private var finishView: TextView? = null
    private var retakeView: TextView? = null
    private var errorRetakeView: TextView? = null
    /**
     * Shared by both mode-switch buttons. A tap clears it, and a post 1000 ms later restores it,
     * so the two buttons cannot fire in quick succession.
     */
    private var switchEnabled = true

    /**
     * Start of the current attempt. It is reset on each mode change, back tap and retake, and
     * putOcrTime measures the elapsed time from it.
     */
    private var startTime: Long = 0
    /**
     * Runs on the main looper and only reacts to what == 1. onResult calls
     * removeCallbacksAndMessages(null), which drops any pending re-enable message because it sets
     * goEnabled itself.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                goEnabled = true
            }
        }
    }

    /**
     * setContentView must run before initViews, because every findViewById in the init chain needs
     * the inflated layout.
     */
    override fun onInitContent(savedInstanceState: Bundle?) {
        super.onInitContent(savedInstanceState)
        val _window = window
        _window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.kaihu_page_ths_ocr)
        setTitleVisibility(View.GONE)
        initViews()
    }

    private fun initViews() {
        // Without camera permission, no views are bound and the activity shows a toast and
        // finishes.
        if (PermissionUtils.isPermissionGranted(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            // Keys and defaults match createIntent: isFront true, isExpandEdge true, maxSize 1.
            front =
                getBooleanParam("isFront", true)
            expandEdge =
                getBooleanParam("isExpandEdge", true)
            maxSize =
                getIntParam("maxSize", 1)
            initOcrViews()
            // The page always opens in scan mode.
            startCapture(true)
        } else {
            showToastRes(R.string.kaihu_not_granted_takephoto)
            finish()
        }
    }

    /**
     * Fits the preview to 16:9 by changing one dimension. On a 2400x1080 screen, newWidth =
     * 1080*16/9 = 1920, which fits, so only the width becomes 1920. newHeight = 2400*9/16 = 1350
     * and previewMargin = 2400 − 1350 = 1050. If neither branch fits, params stay unchanged.
     */
    private fun adjustSurfaceSize() {
        val surfaceView = ocrView
        //镜头宽高
        val params = surfaceView?.layoutParams
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val screenHeight = DisplayUtil.getScreenHeight(this)
        KaiHuLogger.debug(TAG, "初始化的surface wid " + screenWidth + " hei " + screenHeight)
        val newWidth = screenHeight * 16 / 9
        val newHeight = screenWidth * 9 / 16
        KaiHuLogger.debug(TAG, "需要重置的surface wid " + newWidth + " hei " + newHeight)

        if (newWidth <= screenWidth) {
            params?.width = newWidth
        } else if (newHeight <= screenHeight) {
            params?.height = newHeight
        }

        previewMargin = screenWidth - newHeight
        KaiHuLogger.debug(TAG, "两边边距 $previewMargin")
        ocrView?.layoutParams = params
    }

    /**
     * Shows only the guide for the current side but sizes both, so each keeps proportional bounds.
     */
    private fun initGuideImages() {
        val frontGuideView =
            findViewById<ImageView>(R.id.kaihu_ocr_center_guide_front_iv)
        val backGuideView =
            findViewById<ImageView>(R.id.kaihu_ocr_center_guide_back_iv)
        if (front) {
            frontGuideView!!.visibility = View.VISIBLE
            backGuideView!!.visibility = View.GONE
        } else {
            frontGuideView!!.visibility = View.GONE
            backGuideView!!.visibility = View.VISIBLE
        }
        layoutGuide(frontGuideView, true)
        layoutGuide(backGuideView, false)
    }

    /**
     * Sizes the guide from screen fractions. The front guide is 17% of the width by 50% of the
     * height with 50dp top and 35dp right margins, for example 408x540 on 2400x1080. The back
     * guide is 12% by 25% with 30dp left and top margins.
     */
    private fun layoutGuide(view: ImageView?, isFrontGuide: Boolean) {
        val params = view?.layoutParams as ViewGroup.MarginLayoutParams
        if (isFrontGuide) {
            val topMargin = DisplayUtil.dipToPx(this, 50.0f)
            val rightMargin = DisplayUtil.dipToPx(this, 35.0f)
            params.width = (DisplayUtil.getScreenWidth(this) * 0.17f).toInt()
            params.height = (DisplayUtil.getScreenHeight(this) * 0.5f).toInt()
            params.setMargins(0, topMargin, rightMargin, 0)
        } else {
            val margin = DisplayUtil.dipToPx(this, 30.0f)
            params.width = (DisplayUtil.getScreenWidth(this) * 0.12f).toInt()
            params.height = (DisplayUtil.getScreenHeight(this) * 0.25f).toInt()
            params.setMargins(margin, margin, 0, 0)
        }
        view!!.layoutParams = params
    }

    /**
     * Left and right masks take 21% and 21.1% of the screen width at full height, for example 504
     * and 506 px on a 2400-wide screen (toInt truncates 506.4).
     */
    private fun initMasks() {
        maskLeftLayout =
            findViewById(R.id.kaihu_ocr_mask_left)
        maskRightLayout =
            findViewById(R.id.kaihu_ocr_mask_right)
        setMaskWidth(maskLeftLayout, 0.21f)
        setMaskWidth(maskRightLayout, 0.211f)
    }

    /**
     * The width is the screen width times the ratio, truncated to Int. The height always equals
     * the full screen height.
     */
    private fun setMaskWidth(layout: RelativeLayout?, widthRatio: Float) {
        val params = layout?.layoutParams
        KaiHuLogger.debug(TAG, "setMaskLayoutParams viewWith $widthRatio")
        KaiHuLogger.debug(TAG, "setMaskLayoutParams preViewMargins $previewMargin")
        val width = DisplayUtil.getScreenWidth(this) * widthRatio
        if (previewMargin > 0) {
            val halfMargin = previewMargin / 2
        }
        params?.width = width.toInt()
        params?.height = DisplayUtil.getScreenHeight(this)
        layout?.layoutParams = params
    }

    /**
     * Re-arms recognition, hides the shutter button, highlights the scan icon, restarts the
     * preview, re-enables warnings and restarts the timer.
     */
    private fun showScanState() {
        ocrView?.setRecognizing(front)
        scanMode = true
        takePhotoBottomView?.visibility = View.GONE
        scanIconView?.setImageResource(R.drawable.kaihu_scan_photo_click)
        takePhotoIconView?.setImageResource(R.drawable.kaihu_take_photo_unclick)
        ocrView?.startPreview()
        resultEnabled = true
        tipView?.visibility = View.VISIBLE
        startTime = System.currentTimeMillis()
    }

    /**
     * Shows the shutter button and turns warnings off through resultEnabled. resetUi then brings
     * back the scan mask and restarts detection.
     */
    private fun showTakePhotoState() {
        ocrView?.setRecognizing(front)
        scanMode = false
        takePhotoBottomView?.visibility = View.VISIBLE
        scanIconView?.setImageResource(R.drawable.kaihu_scan_photo_unclick)
        takePhotoIconView?.setImageResource(R.drawable.kaihu_take_photo_click)
        resultEnabled = false
        resetUi()
        startTime = System.currentTimeMillis()
    }

    /**
     * Wires every click handler except close, which reaches onClick because initOcrViews registers
     * the activity itself as the listener.
     */
    private fun bindViews() {
        maskLayout =
            findViewById(R.id.kaihu_ocr_mask_rl)
        takePhotoMaskLayout =
            findViewById(R.id.kaihu_take_photo_mask_rl)
        pageChangeLayout =
            findViewById(R.id.kaihu_ocr_page_change_rl)
        pageChangeLayout?.setOnClickListener { v ->
            onBackClick(v)
        }
        frameGuideView =
            findViewById(R.id.kaihu_ocr_center_frame_guide_iv)
        scanIconView =
            findViewById(R.id.kaihu_ocr_scan_iv)
        takePhotoIconView =
            findViewById(R.id.kaihu_ocr_take_photo_iv)
        errorTipView =
            findViewById(R.id.kaihu_take_photo_error_tip_tv)
        errorTipLayout =
            findViewById(R.id.kaihu_take_photo_error_tip_ll)
        finishLayout =
            findViewById(R.id.kaihu_take_photo_finish_rl)
        errorLayout =
            findViewById(R.id.kaihu_take_photo_error_rl)
        finishView =
            findViewById(R.id.kaihu_take_photo_finish)
        finishView?.setOnClickListener { v ->
            onSelectClick(v)
        }
        retakeView =
            findViewById(R.id.kaihu_take_photo_again)
        retakeView?.setOnClickListener { v ->
            onRetryClick(v)
        }
        errorRetakeView =
            findViewById(R.id.kaihu_take_photo_error_again)
        errorRetakeView?.setOnClickListener { v ->
            onRetakeClick(v)
        }

        takePhotoBottomView =
            findViewById(R.id.kaihu_ocr_take_photo_bottom_iv)
        takePhotoBottomView?.setOnClickListener { v ->
            onBottomClick(
                v
            )
        }
        takePhotoLayout =
            findViewById(R.id.kaihu_ocr_take_photo_rl)
        takePhotoLayout?.setOnClickListener { v ->
            onTakePhotoSwitchClick(v)
        }
        scanLayout =
            findViewById(R.id.kaihu_ocr_scan_rl)
        scanLayout?.setOnClickListener { v ->
            onScanClick(v)
        }
    }

    /**
     * adjustSurfaceSize must run before initMasks, because setMaskWidth reads the previewMargin it
     * computes.
     */
    private fun initOcrViews() {
        startTime = System.currentTimeMillis()
        ocrView =
            findViewById(R.id.hxOcrView)
        closeView =
            findViewById(R.id.kaihu_ocr_page_close_iv)
        closeView?.setOnClickListener(this)
        tipView =
            findViewById(R.id.ocr_bank_tv)
        tipView?.text = getString(R.string.kaihu_ths_ocr_id_card_tip)
        adjustSurfaceSize()
        bindViews()
        initGuideImages()
        initMasks()
    }

    /**
     * Uses the high-level threshold when scanning or when the new version is shown. Only
     * take-photo mode on the old version gets the other level. The result feeds setCardSide.
     */
    private fun getOcrType(scan: Boolean): Int {
        val useHighLevel: Boolean =
            scan || KaihuManager.getInstance().isNewVersionShown(this)
        return KaihuManager.getInstance().getQualityThreshold(useHighLevel, front)
    }

    /**
     * Same selection rule as getOcrType, applied to the reflection threshold passed to
     * setThreshold.
     */
    private fun getPhotoRatio(scan: Boolean): Float {
        val useHighLevel: Boolean =
            scan || KaihuManager.getInstance().isNewVersionShown(this)
        return KaihuManager.getInstance().getReflectThreshold(useHighLevel)
    }

    /**
     * Reconfigures the view immediately and arms readiness 2000 ms later. Each call posts its own
     * runnable, so several quick calls queue several onCaptureReady runs.
     */
    private fun startCapture(scan: Boolean) {
        configureOcrView(scan)
        ThreadUtil.postOnMainThread(Runnable {
            this
                .onCaptureReady()
        }, 2000)
    }

    /**
     * Re-applies recognition for the current side and opens the gate for onFailure warnings.
     */
    private fun onCaptureReady() {
        ocrView?.setRecognizing(front)
        ready = true
    }

    /**
     * Manual capture is used with strict mode, and both callbacks point at this activity. Debug
     * follows the same SwitchConfig switch that makes saveImage write files.
     */
    private fun configureOcrView(scan: Boolean) {
        val config = OcrConfig.Builder(this)
            .setCardSide(getOcrType(scan))
            .setDebug(
                SwitchConfig.isLoginEnabledStatic(
                    baseContext
                )
            )
            .setMaxFrames(if (expandEdge) 30 else -1)
            .setTimeoutMillis(PhotoTask.THS_OCR_TIME_OUT)
            .setThreshold(getPhotoRatio(scan))
            .setAutoCapture(false)
            .setStrictMode(true)
            .setListener(this)
            .setOnceListener(this)
            .build()
        ocrView?.init(config)
    }

    /**
     * Close path: marks the page closed so onSuccess ignores late results, records a close event
     * and a cancel result, then finishes.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.kaihu_ocr_page_close_iv) {
            closed = true
            trackCloseEvent()
            trackFinish(OCR_RESULT_CANCEL, "0")
            trackEvent("gpkh_cot_cardPhotoOcr_funcKey_close")
            finish()
        }
    }

    /**
     * Re-enables the shutter and retake and stores the model before any UI work. Only an auto
     * capture that succeeded is validated; every other result shows the error panel with
     * model.code. The UI changes are posted with runOnUiThread.
     */
    override fun onResult(model: OcrResult, auto: Boolean) {
        KaiHuLogger.debug(TAG, "ocr中拍照回调：" + model.isSuccess)
        KaiHuLogger.debug(TAG, "ocr中拍照回调：msg " + model.msg)
        KaiHuLogger.debug(TAG, "ocr中拍照数据：$model")
        goEnabled = true
        retryEnabled = true
        handler.removeCallbacksAndMessages(null)
        lastModel = model
        runOnUiThread {
            maskLayout?.visibility = View.GONE
            takePhotoMaskLayout?.visibility = View.VISIBLE
            if (auto && model.isSuccess) {
                val checkInfoValid = checkValid(model)
                KaiHuLogger.debug(
                    TAG,
                    "拍照成功 校验 checkInfoValid：$checkInfoValid 拍照 model：$model"
                )
                if (checkInfoValid) {
                    showFinishState()
                } else {
                    showTakePhotoError(model.code)
                }
            } else {
                showTakePhotoError(model.code)
            }
        }
    }

    /**
     * Before ready becomes true, warnings are only logged; after that, they update the tip on the
     * UI thread.
     */
    override fun onFailure(model: OcrResult) {
        KaiHuLogger.debug(TAG, "onWarning：$model")
        if (ready) {
            runOnUiThread {
                showWarning(model)
            }
        }
    }

    /**
     * Unlike the retake buttons, this is not gated by retryEnabled, so it always resets the UI and
     * the timer.
     */
    private fun onBackClick(view: View) {
        startTime = System.currentTimeMillis()
        resetUi()
        trackEvent("gpkh_cot_cardPhotoOcr_funcKey_back")
    }

    /**
     * Submits the stored manual result. If no result exists yet, the tap is only tracked.
     */
    private fun onSelectClick(ignoredView: View) {
        if (lastModel != null) {
            submitResult(lastModel!!)
        }
        trackEvent("gpkh_cot_cardPhotoOcr_funcKey_select")
    }

    private fun onRetakeClick(ignoredView: View) {
        if (retryEnabled) {
            retryEnabled = false
            startTime = System.currentTimeMillis()
            resetUi()
            trackEvent("gpkh_cot_cardPhotoOcr_funcKey_retake")
        }
    }

    private fun onRetryClick(ignoredView: View) {
        if (retryEnabled) {
            retryEnabled = false
            startTime = System.currentTimeMillis()
            resetUi()
            trackEvent("gpkh_cot_cardPhotoOcr_funcKey_retry")
        }
    }

    /**
     * The scan path submits a successful model directly, without checkValid. Failed results with
     * other codes are ignored here.
     */
    override fun onSuccess(model: OcrResult) {
        KaiHuLogger.debug(TAG, "同花顺摄像头识别：$model")
        KaiHuLogger.debug(TAG, "同花顺识别停止：$closed")
        if (closed) {
            return
        }
        if (model.isSuccess) {
            submitResult(model)
            trackFinish(OCR_RESULT_SUCCESS, "0")
        } else {
            // 996: recognition timed out
            if (model.code == 996) {
                KaiHuLogger.debug(TAG, "onResult：超时")
                trackFinish(OCR_RESULT_FAIL, model.code.toString())
                runOnUiThread { showTimeOutDialog() }
            }
        }
    }

    /**
     * Releases the OCR view before the base class tears down.
     */
    override fun onDestroy() {
        ocrView?.release()
        super.onDestroy()
    }

    override fun onPause() {
        ocrView?.stop()
        super.onPause()
    }

    /**
     * The first resume after creation also goes through here and calls showScanState, because
     * scanMode starts true.
     */
    override fun onResume() {
        if (scanMode) {
            showScanState()
        } else {
            showTakePhotoState()
        }
        super.onResume()
    }

    /**
     * If building the JSON fails, the same message id is sent with a null payload, but finish is
     * skipped, so the page stays open.
     */
    private fun submitResult(model: OcrResult) {
        KaiHuLogger.debug(TAG, "同花顺摄像头识别成功")
        try {
            finishWithResult(model)
        } catch (e: JSONException) {
            e.printStackTrace()
            MessageCenter.getInstance().sendMessage(
                16901,
                0,
                0,
                null
            )
        }
    }

    /**
     * Every payload carries imgData plus the same nine keys. The fields of the other side are
     * empty strings. type 1 is read as CardInfo, and any other type is read as BackCardInfo.
     */
    @Throws(JSONException::class)
    private fun finishWithResult(model: OcrResult) {
        val json = JSONObject()
        json.put("imgData", encodeImage(model))
        if (model.type == 1) {
            val card = model.cardInfo as CardInfo
            val name = card.name
            val gender = card.gender
            val nation = card.nationality
            val birthday = card.birthdate
            val address = card.address
            val number = card.idNo
            json.put("name", name)
            json.put("idNo", number)
            json.put("address", address)
            json.put("birthday", birthday)
            json.put("gender", gender)
            json.put("nation", nation)
            json.put("idIssued", "")
            json.put("startDate", "")
            json.put("endDate", "")
        } else {
            val info = model.cardInfo as BackCardInfo
            json.put("name", "")
            json.put("idNo", "")
            json.put("address", "")
            json.put("birthday", "")
            json.put("gender", "")
            json.put("nation", "")
            json.put("idIssued", info.authority)
            json.put("startDate", "")
            json.put("endDate", "")
            if (!TextUtils.isEmpty(info.duration)) {
                // The duration is split on "至". "A至B" gives startDate "A" and endDate "B". Any
                // result other than two parts, such as a string without the separator, leaves both
                // dates empty.
                val parts = info.duration.split("至".toRegex()).toTypedArray()
                if (parts.size == 2) {
                    json.put("startDate", parts[0])
                    json.put("endDate", parts[1])
                }
            }
        }
        // The result is delivered only through MessageCenter; no activity result is set before
        // finish.
        MessageCenter.getInstance().sendMessage(16901, 0, 0, json)
        finish()
    }

    /**
     * Compresses the bitmap to the size limit derived from maxSize, optionally saves it, and
     * Base64-encodes it without line breaks. Any exception returns "" so the fields are still
     * sent.
     */
    private fun encodeImage(model: OcrResult): String {
        try {
            val size = ImageUtils.getMaxUploadSizeLimited(
                false,
                maxSize
            )
            val stream = ImageUtils.compressBitmapToSize(
                model.cardInfo.bitmap, size
            )
            saveImage(stream)
            return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Writes only when the SwitchConfig switch is on. The name embeds front, giving
     * "ths_ocrtrue.jpg" or "ths_ocrfalse.jpg", so each side has its own file.
     */
    private fun saveImage(stream: ByteArrayOutputStream) {
        if (SwitchConfig.isLoginEnabledStatic(this)) {
            ImageUtils.saveStreamToFile(
                stream,
                FileUtils.getImageFileByName(
                    this,
                    "ths_ocr$front.jpg"
                )
            )
        }
    }

    /**
     * Only the front side on the old version falls through to the plain non-empty check.
     */
    private fun checkValid(model: OcrResult): Boolean {
        // new version, or back side on the old version, goes through the rule chain
        return if (KaihuManager.getInstance().isNewVersionShown(this)
            || isOcrLimited
        ) {
            checkResult(model)
        } else {
            checkFieldsValid(model)
        }
    }

    /**
     * The front side needs all six fields non-empty, and the back side needs both duration and
     * authority.
     */
    private fun checkFieldsValid(model: OcrResult): Boolean {
        if (front) {
            val info = model.cardInfo as CardInfo
            if (TextUtils.isEmpty(info.address)
                || TextUtils.isEmpty(info.nationality)
                || TextUtils.isEmpty(info.idNo)
                || TextUtils.isEmpty(info.gender)
                || TextUtils.isEmpty(info.name)
                || TextUtils.isEmpty(info.birthdate)
            ) {
                return false
            }
        } else {
            val info = model.cardInfo as BackCardInfo
            if (TextUtils.isEmpty(info.duration) || TextUtils.isEmpty(info.authority)) {
                return false
            }
        }
        return true
    }

    /**
     * The dialog cannot be cancelled, so the user must pick either take-photo mode (positive) or
     * continue scanning (negative).
     */
    private fun showTimeOutDialog() {
        val dialog = ConfirmDialog(this)
        dialog.setTitleVisibility(View.GONE)
        dialog.setWidthScale(0.35f)
        dialog.setMessage(R.string.kaihu_ocr_take_photo_time_out_tip)
        dialog.setPositiveButton(R.string.kaihu_ocr_take_photo_hand_movement_tip) { v ->
            onTakePhotoPopupClick(
                v
            )
        }
        dialog.setNegativeButton(R.string.kaihu_ocr_scan_continue_tip) { v ->
            onContinuePopupClick(
                v
            )
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Debounced through switchEnabled, which a post restores 1000 ms later.
     */
    private fun onTakePhotoSwitchClick(view: View) {
        if (switchEnabled) {
            KaiHuLogger.debug(TAG, "切换拍照")
            switchEnabled = false
            ThreadUtil.postOnMainThread(Runnable {
                this
                    .enableTakePhotoSwitch()
            }, 1000)
            switchToTakePhoto()
            trackEvent("gpkh_cot_cardOcr_funcKey_takePhoto")
        }
    }

    /**
     * Shows the confirm panel and records a success result ("0", "0") with the elapsed ocrTime.
     */
    private fun showFinishState() {
        errorTipLayout?.visibility = View.GONE
        finishLayout?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        trackResult("0", "0")
        tipView?.text = getString(R.string.kaihu_ths_ocr_take_photo_finish_tip)
        tipView?.visibility = View.VISIBLE
    }

    private fun enableTakePhotoSwitch() {
        switchEnabled = true
    }

    private fun onTakePhotoPopupClick(view: View) {
        switchToTakePhoto()
        trackEvent("gpkh_cot_cardOcr_popUp_takePhoto")
    }

    private fun onContinuePopupClick(view: View) {
        switchToScan()
        trackEvent("gpkh_cot_cardOcr_popUp_continue")
    }

    private fun onScanClick(view: View) {
        if (switchEnabled) {
            KaiHuLogger.debug(TAG, "切换扫描")
            switchEnabled = false
            ThreadUtil.postOnMainThread(Runnable {
                this
                    .enableScanSwitch()
            }, 1000)
            switchToScan()
            trackEvent("gpkh_cot_cardPhotoOcr_funcKey_scan")
        }
    }

    /**
     * Calls ocrView.close() and locks the shutter until the handler message 1000 ms later or until
     * onResult, whichever comes first.
     */
    private fun onBottomClick(ignoredView: View) {
        if (goEnabled) {
            goEnabled = false
            ocrView?.close()
            val message = handler.obtainMessage()
            message.what = 1
            handler.sendMessageDelayed(message, 1000)
            trackEvent("gpkh_cot_cardPhotoOcr_funcKey_go")
        }
    }

    /**
     * Restores the scan mask, hides the result panel and tip, and restarts detection for a new
     * attempt.
     */
    private fun resetUi() {
        maskLayout?.visibility = View.VISIBLE
        takePhotoMaskLayout?.visibility = View.GONE
        tipView?.visibility = View.GONE
        ocrView?.startDetection()
    }

    /**
     * All on the UI thread: reconfigure for scanning, stop the view, then let showScanState
     * restart the preview. startCapture also re-posts onCaptureReady.
     */
    private fun switchToScan() {
        runOnUiThread {
            startCapture(true)
            ocrView?.stop()
            showScanState()
        }
    }

    /**
     * Same sequence as switchToScan but configured for take-photo, ending in showTakePhotoState.
     */
    private fun switchToTakePhoto() {
        runOnUiThread {
            startCapture(false)
            ocrView?.stop()
            showTakePhotoState()
        }
    }

    private fun enableScanSwitch() {
        switchEnabled = true
    }

    /**
     * Every event carries status "0" for the front side and "1" for the back side.
     */
    private fun trackEvent(eventId: String) {
        val params: MutableMap<String, String> = HashMap()
        params["status"] = if (front) "0" else "1"
        StatUtil.recordWithMap(this, eventId, "0", params)
    }

    private fun trackCloseEvent() {
        val params: MutableMap<String, String> = HashMap()
        params["status"] = if (front) "0" else "1"
        params["ocrResult"] = OCR_RESULT_CANCEL
        params["type"] = "0"
        StatUtil.recordWithMap(
            this,
            "gpkh_cot_cardOcr_funcKey_close",
            "0",
            params
        )
    }

    /**
     * Manual capture outcome under the cardPhotoOcr result event, with the error code as
     * errorType.
     */
    private fun trackResult(ocrResult: String, errorType: String) {
        val params = HashMap<String, String>()
        params["status"] = if (front) "0" else "1"
        params["ocrResult"] = ocrResult
        params["errorType"] = errorType
        putOcrTime(params)
        StatUtil.recordWithMap(this, "gpkh_cot_cardPhotoOcr_funcKey_result", "0", params)
    }

    /**
     * Scan outcome under the cardOcr result event, with the second argument "4" and type "0",
     * unlike trackResult.
     */
    private fun trackFinish(ocrResult: String, errorType: String) {
        val params = HashMap<String, String>()
        params["status"] = if (front) "0" else "1"
        putOcrTime(params)
        params["ocrResult"] = ocrResult
        params["errorType"] = errorType
        params["type"] = "0"
        StatUtil.recordWithMap(this, "gpkh_cot_cardOcr_funcKey_result", "4", params)
    }

    /**
     * An empty message from ThsOcrHelper hides only the tip row; the error panel still shows and
     * the failure is tracked with the code.
     */
    private fun showTakePhotoError(errorCode: Int) {
        val errorMsg = ThsOcrHelper.getErrorMessage(this, errorCode, true)
        KaiHuLogger.debug(TAG, "ocr中拍照失败code：$errorCode")
        KaiHuLogger.debug(TAG, "ocr中拍照失败原因：$errorMsg")
        if (!TextUtils.isEmpty(errorMsg)) {
            errorTipLayout?.visibility = View.VISIBLE
            errorTipView?.text = errorMsg
        } else {
            errorTipLayout?.visibility = View.GONE
        }
        trackResult(OCR_RESULT_FAIL, errorCode.toString())
        finishLayout?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        tipView?.visibility = View.GONE
    }

    /**
     * Acts only in scan state. Codes other than 1000 and 993–995 leave the tip as it is.
     */
    private fun showWarning(model: OcrResult) {
        if (resultEnabled) {
            // 1000 hides the tip; 993-995 show the matching card warning
            when (model.code) {
                1000 -> tipView?.visibility = View.GONE
                993 -> {
                    tipView?.visibility = View.VISIBLE
                    tipView?.text =
                        getString(R.string.kaihu_ths_ocr_id_card_fuzzy)
                }
                994 -> {
                    tipView?.visibility = View.VISIBLE
                    tipView?.text =
                        getString(R.string.kaihu_ths_ocr_id_card_blink)
                }
                995 -> {
                    tipView?.visibility = View.VISIBLE
                    tipView?.text =
                        getString(R.string.kaihu_ths_ocr_id_card_imperfect)
                }
            }
        }
    }

    /**
     * True only on the old version for the back side.
     */
    private val isOcrLimited: Boolean
        get() = !KaihuManager.getInstance()
            .isNewVersionShown(
                this
            ) && !front

    /**
     * Elapsed seconds in the default locale with at most two fraction digits. For example, 3456 ms
     * gives "3.46" and 1234567 ms gives "1,234.57" under an English locale.
     */
    private fun putOcrTime(params: MutableMap<String, String>) {
        val ms = System.currentTimeMillis() - startTime
        val format = NumberFormat.getInstance()
        format.maximumFractionDigits = 2
        val ocrTime = format.format(ms * 1.0 / 1000)
        params["ocrTime"] = ocrTime
        KaiHuLogger.debug(TAG, "setOcrTime：$ocrTime")
    }

    /**
     * Tracking values: "0" success, "1" failure, "2" cancel.
     */
    companion object {
        private const val TAG = "CompareOcrActivity"
        private const val OCR_RESULT_SUCCESS = "0"
        private const val OCR_RESULT_FAIL = "1"
        private const val OCR_RESULT_CANCEL = "2"

        /**
         * Builds the launch intent with the three extras that initViews reads back.
         */
        @JvmStatic
        fun createIntent(
            context: Context?,
            front: Boolean,
            expandEdge: Boolean,
            maxSize: Int
        ): Intent {
            val intent = Intent(context, ThsOcrActivity::class.java)
            intent.putExtra("isFront", front)
            intent.putExtra("isExpandEdge", expandEdge)
            intent.putExtra("maxSize", maxSize)
            return intent
        }

    }

    /**
     * Builds a new chain on each call. The front side runs six rules ending with IdNumberRule, and
     * the back side runs ChineseCharRule then IdValidityHandler. The verdict is read back from
     * model.isSuccess after handle, so the chain reports through the model it is given.
     */
    private fun checkResult(model: OcrResult): Boolean {
        val nameHandler: ResultHandler
        if (front) {
            nameHandler = NameRule()
            nameHandler.setNext(DigitFreeRule())
                .setNext(GenderRule())
                .setNext(NonEmptyRule())
                .setNext(NameCharsetRule())
                .setNext(
                    IdNumberRule()
                )
        } else {
            nameHandler = ChineseCharRule()
            nameHandler.setNext(IdValidityHandler())
        }
        nameHandler.handle(model)
        KaiHuLogger.debug(
            TAG,
            "forceCheckTakePhotoResult:" + model.isSuccess
        )
        return model.isSuccess
    }
}
