/*
 * Floating log window placed by a caller through WindowManager.LayoutParams; it shows appended
 * spannable lines in a list and turns touches into window changes. One touch listener serves the
 * window and its clear, delete and scale children. A drag on the scale handle resizes, a drag
 * elsewhere moves, and a near-stationary release on delete or clear counts as a tap. Each change
 * is written into the shared layoutParams and reported through listener.onScaled, so
 * setWindowParams and setListener must be called before the first touch.
 */
package com.evtanix.plat.kaihu.view;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.SpannableListAdapter;
import com.evtanix.plat.kaihu.util.CommonUtil;

/**
 * 需要外部控制的功能有：
 * 1.更改窗口位置及大小
 * 2.删除
 *
 */
public class BuryPointWindow extends FrameLayout implements View.OnTouchListener {

    private TextView clearView;
    private ImageView deleteView;
    private ImageView scaleView;
    private float touchDownX;
    private float touchDownY;
    private boolean isScaling;
    private ListView listView;
    private SpannableListAdapter adapter;
    private BuryPointListener listener;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Window position at the start of the current drag; each move adds the drag distance to these
     * values rather than to the live params.
     */
    private int originX;
    private int originY;
    /**
     * Width at the start of the current drag; it is the base for resizeWindow.
     */
    private int startWidth;
    /**
     * Half the screen's short side; resizing never goes below it.
     */
    private int minWidth;
    private int screenShortSide;
    private int screenLongSide;

    public BuryPointWindow(Context context) {
        this(context, null);
    }

    public BuryPointWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuryPointWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.kaihu_layout_bury_point_window, this);
        bindViews();
        initAdapter();
    }

    private void initAdapter() {
        int[] screenSize = CommonUtil.getScreenSize(getContext());
        // The sides are sorted, so x is clamped against the short side and y against the long side
        // whatever order the screen size comes in.
        screenShortSide = Math.min(screenSize[0], screenSize[1]);
        screenLongSide = Math.max(screenSize[0], screenSize[1]);
        minWidth = screenShortSide / 2;
        adapter = new SpannableListAdapter(getContext());
        listView.setAdapter(adapter);
    }

    public void appendLog(SpannableString str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        adapter.add(str);
        // Scrolls to the newly added last row.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Clamps so the window stays on screen: with a short side of 1080, width 540, origin 100 and a
     * drag of +600, x becomes 700 and is cut to 540.
     */
    private void moveWindow(int moveX, int moveY) {
        layoutParams.x = originX + moveX;
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > (screenShortSide- layoutParams.width)) {
            layoutParams.x = screenShortSide- layoutParams.width;
        }

        layoutParams.y = originY + moveY;
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > (screenLongSide - layoutParams.height)) {
            layoutParams.y = screenLongSide - layoutParams.height;
        }
        listener.onScaled(layoutParams);
    }

    private void resizeWindow(int moveX, int moveY) {
        // The larger axis drives the size, and the height follows at 0.7 of the width. A start of
        // 540 with a drag of (+100, +30) gives 640 wide and 448 high. The width is clamped between
        // minWidth and the short side.
        int delta = Math.max(moveX, moveY);
        layoutParams.width = startWidth + delta;
        if (layoutParams.width < minWidth) {
            layoutParams.width = minWidth;
        } else if (layoutParams.width > screenShortSide) {
            layoutParams.width = screenShortSide;
        }
        layoutParams.height = (int) (layoutParams.width * 0.7f);
        listener.onScaled(layoutParams);
    }

    private void saveOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    private void bindViews() {
        // The same listener on the children means a drag that starts on clear or delete also moves
        // the window.
        setOnTouchListener(this);
        clearView = (TextView) findViewById(R.id.tv_clear);
        clearView.setOnTouchListener(this);
        deleteView = (ImageView) findViewById(R.id.iv_delete);
        deleteView.setOnTouchListener(this);
        scaleView = (ImageView) findViewById(R.id.iv_scale);
        scaleView.setOnTouchListener(this);
        listView = findViewById(R.id.lv_content);
        listView.setDividerHeight(0);
    }

    private void clearAdapter() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
    }

    /**
     * 设置窗口属性
     *
     * @param params 窗口属性
     */
    public void setWindowParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
        saveOrigin(params.x, params.y);
        startWidth = params.width;
    }

    public void setListener(BuryPointListener buryPointListener) {
        listener = buryPointListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates are used because the window itself moves during the drag.
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                isScaling = false;
                if (v.getId() == R.id.iv_scale) {
                    isScaling = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int moveX = (int)(event.getRawX() - touchDownX);
                int moveY = (int)(event.getRawY() - touchDownY);
                if (isScaling) {
                    resizeWindow(moveX, moveY);
                } else {
                    moveWindow(moveX, moveY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isScaling = false;
                // Under 10 px in both axes counts as a tap. Anything else is a finished drag, and
                // its position and width become the base for the next one.
                if (Math.abs(event.getRawX() - touchDownX) < 10 && Math.abs(event.getRawY() - touchDownY) < 10) {
                    // 判定为点击事件
                    if (v.getId() == R.id.iv_delete) {
                        listener.onDelete();
                    } else if (v.getId() == R.id.tv_clear) {
                        clearAdapter();
                        listener.onClear();
                    }
                } else {
                    // 更新窗口实际位置
                    saveOrigin(layoutParams.x, layoutParams.y);
                    startWidth = layoutParams.width;
                }
                break;
            }
        }
        // Returning true consumes every event, so the same view receives the rest of the gesture.
        return true;
    }

    public interface BuryPointListener {
        void onScaled(WindowManager.LayoutParams params);

        void onDelete();

        void onClear();
    }
}
