/*
 * Shows log lines in a floating window that can be dragged from anywhere or resized from a handle.
 * The owner hands in WindowManager.LayoutParams through setFloatViewParams and applies every
 * change it gets back through the listener's updateLayout. On ACTION_DOWN the touch origin and
 * mode are recorded, each ACTION_MOVE rebuilds position or size from a saved base plus the total
 * offset, and ACTION_UP either dispatches a tap or saves the new base. Both setFloatViewParams and
 * setListener must be called before any touch arrives.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.activity.adapter.TextListAdapter;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;

/**
 * 埋点统计悬浮窗
 */
public class BuryPointWindow extends FrameLayout implements View.OnTouchListener {

    private TextView titleView;
    private ImageView closeButton, resizeHandle;
    private ListView listView;

    private BuryPointListener listener;
    private WindowManager.LayoutParams layoutParams;

    private int screenWidth, screenHeight;   //屏幕宽度和高度
    private int minWidth;                    //最小宽度

    private float touchRawX, touchRawY;      //手指接触点 x y
    private int windowX, windowY;            //悬浮窗起始的 x y
    private int startWidth;                  //悬浮窗起始宽度 只是宽度，高度在代码里按照宽度*0.7

    private boolean resizing;                //标记 - true为resizing, false为moving
    private TextListAdapter adapter;

    public BuryPointWindow(Context context) {
        this(context, null);
    }

    public BuryPointWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuryPointWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kaihu_buryingpoint_window_view, BuryPointWindow.this);

        bindViews();

        initScreenAndAdapter();
    }

    /**
     * 获取屏幕宽高 并且初始化Adapter
     */
    private void initScreenAndAdapter() {
        int[] size = AppUtils.getScreenSize(getContext());
        // Shorter side becomes width and longer side height, so the bounds follow portrait
        // dimensions even in landscape.
        screenWidth = Math.min(size[0], size[1]);
        screenHeight = Math.max(size[0], size[1]);
        minWidth = screenWidth / 2;        //悬浮窗最小宽度为屏幕的一半

        adapter = new TextListAdapter(getContext());
        listView.setAdapter(adapter);
    }

    //绑定事件和控件
    private void bindViews() {
        setOnTouchListener(this);
        titleView = findViewById(R.id.title);
        titleView.setOnTouchListener(this);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnTouchListener(this);
        resizeHandle = (ImageView) findViewById(R.id.resize_handle);
        resizeHandle.setOnTouchListener(this);
        listView = (ListView) findViewById(R.id.window_content);
        listView.setDividerHeight(0);
    }

    public void setListener(BuryPointListener listener) {
        this.listener = listener;
    }

    /**
     * Must precede any touch, since moves, resizes and releases all write into these params; it
     * also sets the base position and width for the first gesture. The same object is edited in
     * place and handed back through updateLayout.
     */
    public void setFloatViewParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
        saveWindowPosition(params.x, params.y);
        startWidth = params.width;

    }

    /**
     * 移动窗口
     */
    private void moveWindow(int dx, int dy) {
        // dx and dy are totals since the press, added to the saved base. Example: screen width
        // 1080, window width 600, base x 400 and dx 200 give 600, clamped to 480 so the window
        // stays on screen.
        layoutParams.x = windowX + dx;
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > screenWidth - layoutParams.width) {
            layoutParams.x = screenWidth - layoutParams.width;
        }

        layoutParams.y = windowY + dy;
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > (screenHeight - layoutParams.height)) {
            layoutParams.y = screenHeight - layoutParams.height;
        }

        listener.updateLayout(layoutParams);
    }

    /**
     * 改变窗口大小
     */
    private void resizeWindow(int deltaX, int deltaY) {
        // Width follows whichever drag axis grew more, and height stays at 0.7 of width. Example:
        // base width 500, deltaX 40 and deltaY -10 give width 540 and height 378; widths under
        // minWidth or over screenWidth are clamped first.
        int realDelta = Math.max(deltaX, deltaY);          //取最大的位移作为变量

        layoutParams.width = realDelta + startWidth;
        if (layoutParams.width < minWidth) {
            layoutParams.width = minWidth;
        } else if (layoutParams.width > screenWidth) {
            layoutParams.width = screenWidth;
        }
        layoutParams.height = (int) (layoutParams.width * 0.7f);

        listener.updateLayout(layoutParams);
    }


    /**
     * 点击清空所有的记录
     */
    private void clearLogs() {
        if(adapter == null) {
            return;
        }
        adapter.clearItems();
    }

    /**
     * 保存计算的窗口位置 （默认或者被拖动。）
     */
    private void saveWindowPosition(int x, int y) {
        this.windowX = x;
        this.windowY = y;
    }

    /**
     * 添加日志
     */
    public void appendLog(SpannableString logString) {
        if (TextUtils.isEmpty(logString)) {
            return;
        }
        adapter.addItem(logString);
        // Scrolls to the newest entry after each append.
        listView.setSelection(listView.getCount() - 1);
    }


    /**
     * 判断是否为点击，是则分发关闭或标题的点击事件
     */
    private boolean isClick(View view, float x, float y) {
        // A release within 10 pixels of the press on both axes counts as a tap; a tap on the title
        // clears the list before notifying. Taps on other views still return true, so no new base
        // is saved.
        if (Math.abs(x - touchRawX)<10&&Math.abs(y-touchRawY) < 10){
            if (view.getId() == R.id.close_btn) {
                listener.onCloseClick();
            } else if (view.getId() == R.id.title) {
                clearLogs();
                listener.onTitleClick();
            }
            return true;
        }
        return false;
    }



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event is consumed, so the title and close button get no normal click handling;
        // their taps arrive only through isClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int detX = (int) (event.getRawX() - touchRawX);
                int detY = (int) (event.getRawY() - touchRawY);
                if (resizing) {
                    resizeWindow(detX, detY);
                } else {
                    moveWindow(detX, detY);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                resizing = false;
                //移动开始，必须是缩放的控件才能越变
                if (view.getId() == R.id.resize_handle) {
                    resizing = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                resizing = false;
                if (!isClick(view,event.getRawX(),event.getRawY())) {
                    // Saves the dragged position and width as the next gesture's base, because
                    // move offsets are measured from that base.
                    saveWindowPosition(layoutParams.x, layoutParams.y);
                    startWidth = layoutParams.width;
                }
                break;
        }

        return true;
    }

    public interface BuryPointListener {
        void updateLayout(WindowManager.LayoutParams params);    //更新悬浮窗布局

        void onTitleClick();     //标题点击事件

        void onCloseClick(); //关闭按钮点击事件
    }

}
