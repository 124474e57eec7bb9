/*
 * A bordered text key whose background, click action and pressed look all follow from its label
 * text. setupKey or setupColoredKey sets the label and the background. setKeyListener makes the
 * button its own click handler, and onClick maps the label to a KeyEventListener call. While the
 * static highlight flag is on, a touch shows the pressed colour until the finger lifts or the
 * gesture is cancelled.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A single keyboard key drawn with a thin border.
 */
public class KeyButton extends TextView implements View.OnClickListener {

    /**
     * Static, so one flag governs every KeyButton; KeyboardView2.refreshKeyboard sets it from the
     * keyboard options.
     */
    public static boolean highlightEnabled;
    /**
     * Inset, in pixels, of the right and bottom border lines from the view's edges.
     */
    private static int strokeWidth = 1;
    private KeyEventListener listener;

    public KeyButton(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        setTextColor(Color.parseColor("#FFFFFF"));
        setTextSize(20);
        setGravity(Gravity.CENTER);
    }

    private void applyBackground() {
        // Reads the current label, so setText must run first; setupKey keeps that order.
        String keyLabel = this.getText().toString();


        // The two mode-switch labels get the flat key colour, and every other label gets a
        // top-to-bottom grey gradient.
        if (keyLabel.equals(KeyLabels.switchKeys[0]) || keyLabel.equals(KeyLabels.switchKeys[2])) {
            setBackgroundColor(Color.parseColor(KeyboardView2.keyColor));
        } else {
            int[] rainbow = {Color.parseColor("#696E70"), Color.parseColor("#505658")};
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    rainbow);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(gd);
            } else {
                setBackground(gd);
            }
            setBackgroundDrawable(gd);
        }

    }

    public void setKeyListener(KeyEventListener keyEventListener) {
        this.listener = keyEventListener;
        // The button handles its own clicks; without this call onClick is never reached and
        // listener is never used.
        setOnClickListener(this);
    }

    public void setupColoredKey(String numbersSpecialLabel, int color, LinearLayout.LayoutParams params) {
        this.setBackgroundColor(color);

        this.setText(numbersSpecialLabel);
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(params);

    }

    public void setupKey(String letter, LinearLayout.LayoutParams params) {

        this.setText(letter);
        applyBackground();

        this.setLayoutParams(params);
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView) v;
        String tag = tv.getText().toString();
        // Empty labels, as used by padding cells, trigger nothing.
        if (listener != null && !TextUtils.isEmpty(tag)) {
            if (tag.equals("↑")) {
                listener.onShift();
            } else if (tag.equals(KeyLabels.functionKeys[1])) {
                listener.onDelete();
            } else if (tag.toCharArray().length == 1 && !tag.equals("123")) {
                if (tag.charAt(0) >= 'a' && tag.charAt(0) <= 'z'
                        || tag.charAt(0) >= 'A' && tag.charAt(0) <= 'Z'
                        || (tag.charAt(0) >= '0' && tag.charAt(0) <= '9')) {
                    listener.onKeyInput(tag);
                }
            }

            // These checks run after the chain above whatever its outcome, but a label can match
            // at most one of them.
            if (tv.getText().toString().equals("123")) {
                listener.onNumbers();
            }
            if (tv.getText().toString().equals("#%")) {
                listener.onSymbols();

            }
            if (tv.getText().toString().equals("空格")) {
                // The space key sends a single space string.
                listener.onKeyInput(" ");
            }
            if (tv.getText().toString().equals("return")) {
                listener.onReturn();
            }
            if (tv.getText().toString().equalsIgnoreCase("abc")) {
                listener.onLetters();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#88FFFFFF"));

        // The lines are drawn before super.onDraw, so the label text lands on top of them;
        // View.draw has already painted the background.
        canvas.drawLine(0, 0, getWidth() - strokeWidth, 0, paint);
        canvas.drawLine(0, 0, 0, getHeight() - strokeWidth, paint);
        canvas.drawLine(getWidth() - strokeWidth, 0, getWidth() - strokeWidth,
                getHeight() - strokeWidth, paint);
        canvas.drawLine(0, getHeight() - strokeWidth, getWidth() - strokeWidth,
                getHeight() - strokeWidth, paint);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isHighlightEnabled()) {
            // Applied on every touch event while the flag is on, not only on ACTION_DOWN.
            setBackgroundColor(Color.parseColor(KeyboardView2.pressedColor));
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                //finger leaves the screen
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //revert back to normal state.
                    applyBackground();
                    break;
            }
        }
        // Returns TextView's result so the normal click handling still fires onClick on release.
        return super.onTouchEvent(motionEvent);
    }
}
