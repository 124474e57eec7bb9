/*
 * Runs the queue page for the account-opening video. initView requests queue information, using V2
 * or the legacy call depending on config, through one shared TaskHandler. Its replies report wait
 * positions, a ready video, or failure codes. The first position report may offer a one-way single
 * video instead, using params passed in the intent. canWait records whether waiting still makes
 * sense, and the home-press toast depends on it. onDestroy releases tasks, leaves the new queue
 * and unregisters the home receiver.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.task.callback.TaskCallback;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.VideoActi;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.DensityUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.SingleVideoHelper;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

public class VideoWaitingActi extends BaseVideoActivity {
    private static final String LOG_TAG = VideoWaitingActi.class.getSimpleName();

    /**
     * Kept so showErrorDialog does not stack a second dialog while one is showing.
     */
    private ConfirmDialog errorDialog;// 视频结束或出错，退出页面

    /**
     * True while the queue is alive. Failure codes and errors set it false, which silences the
     * home-press toast.
     */
    private boolean canWait = true;

    /**
     * Set on the first wait number, so loading, the server report and the event run only once.
     */
    protected boolean waitingShown;// 等待视图

    /**
     * Ensures the single-video check runs at most once, on the first wait number.
     */
    private boolean hasCheckedSingle = false;// 是否检测显示单视频

    /**
     * Lowest position seen so far, starting at 99, so the displayed position never goes up.
     */
    int minWaitNum = 99;

    private TaskCallback taskCallback;

    public static Intent createIntent(Context context, SingleVideoParams params) {
        Intent intent = new Intent(context, VideoWaitingActi.class);
        // Without params no extra is added, and checkSingleVideo then finds nothing to offer.
        if (params != null) {
            intent.putExtra("EXTRA_SINGLE_VIDEO_PARAMS", params.toString());
        }
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initWaiting();
        registerHomeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_spjz_pd");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initWaiting() {
        setupContent();
        showWaiting();
    }

    // 获取排队信息
    protected void setupContent() {
        if (DeviceUtil.useNewVideoQueue(that)) {
            addTaskId(manager.requestVideoQueueV2(getTaskCallback()));
        } else {
            addTaskId(manager.requestVideoQueue(getTaskCallback()));
        }
    }

    /**
     * Negative values become 0 and the running minimum is returned. For example, reports 5, 7, 3
     * display 5, 5, 3, and a first report of 120 displays 99.
     */
    private int clampWaitNum(int num) {
        if (num < 0) {
            num = 0;
        }
        if (num < minWaitNum) {
            minWaitNum = num;
        }
        return minWaitNum;
    }

    protected TaskCallback getTaskCallback() {
        if (taskCallback == null) {
            taskCallback = new TaskHandler(that) {
                @Override
                @SuppressLint("NewApi")
                public void handleMessage(int what, int arg1, Object obj) {
                    super.handleMessage(what, arg1, obj);
                    // 3073 carries a wait number and keeps waiting allowed.
                    if (what == 3073) {
                        canWait = true;
                        onWaitNumber(obj);
                    } else if (what == 3074) {
                        Logger.debug(LOG_TAG, "MSG_VIDEO_SUCC");
                        canWait = true;
                        // In the foreground the video opens directly. Otherwise the popup wakes
                        // the screen, and this page finishes.
                        if (resumed) {
                            gotoVideo(obj);
                        } else {
                            goTo(VideoSuccPopupActivity.createIntent(that, (VideoParams) obj));
                            finish();
                        }
                    } else if (3078 == what) {
                        // Codes 3078 and 3080 end waiting. showFailDialog picks its message from
                        // the same code.
                        canWait = false;
                        onEventWithQsName("kh_video_failed", "port limit");
                        showFailDialog(what);
                    } else if (3080 == what) {
                        canWait = false;
                        onEventWithQsName("kh_video_failed", "server closed");
                        showFailDialog(what);
                    }
                }

                @Override
                public void handleError(int what, int arg1, Object obj) {
                    super.handleError(what, arg1, obj);

                    // The error object is used as the event label and must be a String here.
                    onEventWithQsName("kh_video_failed", (String) obj);

                    canWait = false;
                    // 延迟显示错误提示
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // showErrorDialog checks isFinishing, so a delayed run after the page
                            // has closed shows nothing.
                            showErrorDialog(R.string.wait_error);
                        }
                    }, 1000);
                }
            };
        }

        return taskCallback;
    }

    protected void onWaitNumber(Object obj) {
        // Non-Integer replies are ignored. Every report updates the shown position, but only the
        // first starts loading and reports the number to the server.
        if (obj != null && obj instanceof Integer) {
            int waitNum = (Integer) obj;

            // Receives the raw number, not the clamped one.
            checkSingleVideo(waitNum);
            showQueuePosition(clampWaitNum(waitNum));
            if (!isWaiting()) {
                startLoading();
                manager.reportWaitNum(null, waitNum);
                onEventWithQsName("kh_video_waiting", "waitNum:" + waitNum);
                waitingShown = true;
            }
        }
    }

    /**
     * 检测单视频
     *
     * @param waitNum
     */
    private void checkSingleVideo(int waitNum) {
        if (!hasCheckedSingle) {
            hasCheckedSingle = true;
            String[] mobiles = AppPaths.getMobiles(that);
            String inputMobile = mobiles[0];
            String htMobile = mobiles[1];
            // Single video is offered when either stored number is "unset" or the two match, and
            // the position is at least 6. For example, a first report of 5 never offers it,
            // because hasCheckedSingle is already true by the next report.
            if (("unset".equals(inputMobile) || "unset".equals(htMobile) ||
                    (inputMobile != null && inputMobile.equals(htMobile))) && waitNum >= 6) {
                final SingleVideoParams params;
                String paramStr = getIntent().getStringExtra("EXTRA_SINGLE_VIDEO_PARAMS");
                if (!TextUtils.isEmpty(paramStr)) {
                    params = new SingleVideoParams();
                    params.parse(paramStr);
                } else {
                    params = null;
                }
                if (params != null) {
                    showSingleVideo(params);
                }
            }
        }
    }

    private boolean isWaiting() {
        return waitingShown;
    }

    protected void gotoVideo(Object obj) {
        goTo(VideoActi.createIntent(that, (VideoParams) obj));
        finish();
    }

    private void showErrorDialog(int msg) {
        // The check avoids showing a dialog on a closing page or duplicating one already visible.
        if (!isFinishing() && (errorDialog == null || !errorDialog.isShowing())) {
            errorDialog = new ConfirmDialog(that, true);
            errorDialog.setMessage(msg);
            errorDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Shared by both buttons of the failure dialog and told apart by view id.
     */
    private View.OnClickListener hotlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_positive) {
                contactService();
                onEventWithQsName("kh_btn_dial_customer_service");
            } else if (id == R.id.btn_negative) {
                finish();
            }
        }
    };

    private void showFailDialog(int msg) {
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(that, false);
            // msg is the failure code, not a string resource.
            if (msg == 3078) {
                dialog.setMessage(R.string.video_port_limit);
            } else if (msg == 3080) {
                dialog.setMessage(R.string.video_server_closed);
            }
            dialog.setPositiveButton(R.string.call_hotline, hotlineClickListener);
            dialog.setNegativeButton(R.string.cancel, hotlineClickListener);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onHomeAction() {
        super.onHomeAction();
        // The toast appears only while the queue is still usable.
        if (canWait) {
            toast(R.string.video_press_home);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    protected void cleanup() {
        releaseTasks();
        // When the new queue is in use, this leaves the server queue.
        cancelSingleVideo();
        unregisterHomeReceiver();
    }

    protected void cancelSingleVideo() {
        if (DeviceUtil.useNewVideoQueue(that)) {
            manager.cancelVideoQueue(null);
        }
    }

    /****************************** 单视频 *****************************/

    protected void showSingleVideo(final SingleVideoParams params) {
        if (params != null) {
            boolean isKaihuAuto = DeviceUtil.isAutoKaihu(that);
            // When not in auto mode, the queue block loses its centering and moves to the top with
            // an 80dp margin, making room for the single-video panel.
            if (!isKaihuAuto) {
                // 排队信息改为水平居中并设置上边距
                LinearLayout queueLayout = (LinearLayout) findViewById(R.id.ll_wait);
                RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) queueLayout.getLayoutParams();
                layParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layParams.setMargins(0, DensityUtil.dpToPx(that, 80.0F),0 ,0);
                queueLayout.requestLayout();
            }
            ViewGroup singleLayout = (ViewGroup) findViewById(R.id.layout_single_video);
            RelativeLayout selfVideoLayout = (RelativeLayout) singleLayout.findViewById(R.id.rl_self_video);
            singleLayout.setVisibility(View.VISIBLE);
            // 绑定事件
            selfVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Releases queue tasks and leaves the queue before the single video starts, so
                    // the user is not in both at once.
                    cleanup();
                    SingleVideoHelper session = new SingleVideoHelper(params, VideoWaitingActi.this);
                    session.setOnFinishListener(new SingleVideoHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean canGoNext) {
                            // The page finishes regardless of canGoNext.
                            finish();
                        }
                    });
                    session.start();
                    onEventWithQsName("g_click_spjz_pd_btn_dxsp");
                }
            });
        }
    }
}
