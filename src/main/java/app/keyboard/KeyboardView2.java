/*
 * Builds an on-screen keyboard as one vertical LinearLayout, configured by a KeyOptions object
 * read at construction. The constructor adds a title bar and a 1-pixel divider as children 0 and
 * 1. refreshKeyboard then picks the letter or symbol layout, which appends children 2 to 5: two
 * grid rows, a RelativeLayout wrapping the third grid row and its optional side icons, and a
 * bottom bar. Key buttons report to this view, which forwards input, delete and done to the outer
 * listener. Shift flips letter case in place, and the layout switches remove children 2 to 5 and
 * rebuild them.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.keypad.KeyOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KeyboardView2 extends LinearLayout implements View.OnClickListener, KeyEventListener {

    /**
     * Outer receiver of forwarded events; it is null until setListener is called, and each forward
     * checks for that.
     */
    KeyEventListener listener;
    /**
     * Split points for the letter labels: with 10, 9 and 7, the rows cover indexes 0–9, 10–18 and
     * 19–25.
     */
    private int firstRowCount = 10;
    private int secondRowCount = 9;
    private int thirdRowCount = 7;
    private int fourthRowCount = 4;
    /**
     * Keys per symbol row; a value of 3 gives rows at indexes 0–2, 3–5 and 6–8, and index 9 goes
     * to the bottom bar.
     */
    private int numberRowCount = 3;
    private int horizontalMargin = 30;
    private int sideMargin = 30;
    /**
     * 1 for the letter layout and 3 for the symbol layout; the row builders branch on it, and it
     * is passed to each KeyAdapter.
     */
    private int mode = 1;
    private boolean shuffleEnabled;
    private Context context;
    private KeyOptions keyboardConfig;
    /**
     * Drawables for the third-row side icons; rightIconRes is also the delete icon in the symbol
     * bottom row. Both are kept so a layout switch rebuilds with the same icons.
     */
    private int leftIconRes;
    private int rightIconRes;

    public KeyboardView2(Context context, KeyOptions keyboardConfig) {
        super(context);
        this.context = context;
        this.keyboardConfig = keyboardConfig;
        // init has to run after keyboardConfig is stored, because buildLayout and refreshKeyboard
        // read it.
        init(context);
    }

    private static int gridPadding = 30;
    private static int gridMargin = 30;
    private static String keyboardBackground = "#414446";
    private static String dividerColor = "#666666";
    private static String textColor = "#B2B3B3";
    /**
     * Public and static, and read by KeyAdapter and KeyButton, so a change affects every keyboard
     * instance.
     */
    public static String pressedColor = "#55000000";
    public static String keyColor = "#395268";

    private int addGridRow(Context context, LinearLayout container, int row, LinearLayout.LayoutParams params,
                    List<String> labelList) {
        KeyGridView gridView = new KeyGridView(context);
        gridView.setLayoutParams(params);
        // The adapter reports to this view rather than to the outer listener, so shift and the
        // layout switches are handled here first.
        KeyAdapter adapter = new KeyAdapter(context, this, rightIconRes);
        adapter.setLayoutMode(mode);

        if (mode == 1) {
            // Applied again for each letter grid row; both values are 30, so every row sees the
            // same margins.
            setGridMargin(gridMargin);
            setSpacing(gridPadding);

            // the third letter row gets an empty cell at each end
            if (row == 3) {
                // labelList must be growable, which is why callers pass fresh ArrayLists. Example:
                // 7 letters become 9 cells, and KeyAdapter hides the two ends.
                labelList.add(0, "");
                labelList.add(labelList.size(), "");
            }

            adapter.setItems(labelList.toArray(new String[labelList.size()]));

            // One column per label keeps the whole row on a single grid line.
            gridView.setNumColumns(labelList.size());

            // The row number controls padding-cell hiding and text rebinding inside the adapter.
            adapter.setMode(row);

        } else if (mode == 3) {
            if (row == 4) {

                // The first cell holds the letters switch unless the options ask for the default
                // position, in which case it stays empty; a null config also gives the switch.
                if (keyboardConfig == null || !keyboardConfig.isUseDefaultPosition()) {
                    labelList.add(0, KeyLabels.switchKeys[2]);
                } else {
                    labelList.add(0, "");
                }

                // With the one symbol in between, the delete label lands at position 2, where
                // KeyAdapter draws it as an icon.
                labelList.add(labelList.size(), KeyLabels.functionKeys[1]);

            }
            adapter.setItems(labelList.toArray(new String[labelList.size()]));

            gridView.setNumColumns(labelList.size());

            adapter.setMode(row);
        }
        // The items are set before the adapter is attached, so the grid never sees a null item
        // array.
        gridView.setAdapter(adapter);

        container.addView(gridView);
        // Returns one cell's measured height; only addThirdRow uses it, to size the side icons and
        // the bottom bar.
        return measureAdapterView(gridView, adapter).getMeasuredHeight();
    }

    /**
     * Builds an extra, unattached cell for position 2 and measures it with UNSPECIFIED specs
     * to get its natural height. The adapter therefore needs at least three items.
     */
    @NonNull
    private View measureAdapterView(KeyGridView gridView, KeyAdapter adapter) {
        // In the symbol bottom row, position 2 is the icon cell, and building it first measures
        // position 1 inside KeyAdapter.
        View viewM = adapter.getView(2, null, gridView);

        viewM.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return viewM;
    }


    private void init(Context context) {
        // The title bar and divider must take indexes 0 and 1 before any row is built, because
        // onNumbers, onLetters and refreshGrids count from index 2.
        configureSelf();
        buildLayout(context);
        refreshKeyboard(context);
    }

    private void buildBottomBar(Context context, int appendedHeight, List<String> symbols) {
        if (mode == 1) {
            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams bottomParameters = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParameters.setMargins(0, 6, 0, 6);
            bottomParameters.gravity = Gravity.CENTER;
            bottomLayout.setLayoutParams(bottomParameters);

            LinearLayout.LayoutParams numbersParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            numbersParams.setMargins(0, 0, 10, 0);
            // All three bottom keys take the height measured in the third row, so they match its
            // cells; their widths split 1:3:1 by weight.
            numbersParams.height = appendedHeight;
            KeyButton btnNumbers = new KeyButton(context);
            btnNumbers.setupColoredKey(KeyLabels.switchKeys[0], Color.parseColor(keyColor), numbersParams);

            btnNumbers.setLayoutParams(numbersParams);

            PrimaryClickListener primaryListener = new PrimaryClickListener(this);
            // Wired to PrimaryClickListener instead of this button's own onClick.
            btnNumbers.setOnClickListener(primaryListener);
            bottomLayout.addView(btnNumbers);

            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
            spaceParams.height = appendedHeight;
            spaceParams.setMargins(0, 0, 10, 0);
            KeyButton btnSpace = new KeyButton(context);
            btnSpace.setupKey("空格", spaceParams);
            // setKeyListener routes clicks to KeyButton.onClick, whose label check turns this key
            // into a single space sent to onKeyInput.
            btnSpace.setKeyListener(this);
            bottomLayout.addView(btnSpace);

            LinearLayout.LayoutParams lettersParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lettersParams.height = appendedHeight;
            KeyButton btnLetters = new KeyButton(context);
            btnLetters.setupColoredKey(KeyLabels.switchKeys[2], Color.parseColor(keyColor), lettersParams);

            btnLetters.setLayoutParams(lettersParams);

            SecondaryClickListener secondaryListener = new SecondaryClickListener(this);
            // Wired to SecondaryClickListener instead of this button's own onClick.
            btnLetters.setOnClickListener(secondaryListener);
            bottomLayout.addView(btnLetters);

            addView(bottomLayout);

        } else {

            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams bottomParameters = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParameters.setMargins(0, 3, 0, 3);
            bottomParameters.gravity = Gravity.CENTER;
            bottomLayout.setLayoutParams(bottomParameters);

            List<String> bottomList = new ArrayList<>();
            if (mode == 3) {
                // Only index 9 is passed in, so the symbol list needs at least ten entries;
                // addGridRow adds the switch or empty cell before it and the delete label after
                // it.
                bottomList.add(symbols.get(9));
            }

            // Row 4 tells addGridRow to add those extra cells; its returned height is not needed
            // here.
            addGridRow(context, bottomLayout, 4, bottomParameters, bottomList);

            addView(bottomLayout);

        }
    }

    private void addCompleteButton(Context context, RelativeLayout parentLayout) {
        TextView completeButton = new TextView(context);
        completeButton.setTag("completeTextView");
        completeButton.setText("完成");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-aligned in the title bar, opposite the centred title.
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        completeButton.setLayoutParams(params);
        completeButton.setTextColor(Color.parseColor("#ECECEC"));
        completeButton.setPadding(20, 20, 20, 20);
        completeButton.setTextSize(16);
        completeButton.setOnClickListener(new ConfirmClickListener(this));
        parentLayout.addView(completeButton);
    }

    /**
     * Places an image directly left of the view whose id is besideInstanceId, vertically centred.
     */
    private void addIconView(Context context, RelativeLayout parentLayout, int imageResId, int besideInstanceId) {
        ImageView logoView = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LEFT_OF needs the title's id, which addTitleView sets explicitly.
        iconParams.addRule(RelativeLayout.LEFT_OF, besideInstanceId);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(0, 0, 5, 0);
        logoView.setImageResource(imageResId);
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        logoView.setLayoutParams(iconParams);
        parentLayout.addView(logoView);
    }

    private void addGridRows(Context context, List<String> symbols) {
        LinearLayout mid1Layout = new LinearLayout(context);
        LinearLayout.LayoutParams mid1Parameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mid1Parameters.setMargins(0, 6, 0, 3);
        mid1Parameters.gravity = Gravity.CENTER;
        mid1Layout.setLayoutParams(mid1Parameters);
        mid1Layout.setGravity(Gravity.CENTER);
        mid1Layout.setBackgroundColor(Color.parseColor(keyboardBackground));
        List<String> mid1List = new ArrayList<>();
        if (mode == 1) {
            // Letter mode takes the first 10 labels, indexes 0 to 9.
            mid1List.addAll(symbols.subList(0, getFirstRowCount()));
        } else if (mode == 3) {
            // Symbol mode takes the first numberRowCount labels, indexes 0 to 2.
            mid1List.addAll(symbols.subList(0, getNumberRowCount()));
        }
        addGridRow(context, mid1Layout, 1, mid1Parameters, mid1List);
        addView(mid1Layout);
    }

    private void toggleLetterCase(LinearLayout layout) {
        // Only containers whose first child is a grid are changed; the letter bottom bar starts
        // with a KeyButton and is left alone.
        if (layout.getChildAt(0) instanceof GridView) {
            GridView gridView = (GridView) layout.getChildAt(0);
            KeyAdapter adapter = (KeyAdapter) gridView.getAdapter();
            String[] prevItems = adapter.getItems();

            String temp[] = new String[prevItems.length];
            // Copies the non-empty labels; the empty padding labels stay null in temp.
            for (int i = 0; i < prevItems.length; i++) {
                if (!TextUtils.isEmpty(prevItems[i])) {
                    temp[i] = prevItems[i];
                }
            }


            String newItems[] = new String[temp.length];
            for (int i = 0; i < temp.length; i++) {
                String item = temp[i];
                if (!TextUtils.isEmpty(item)) {
                    // Case flips per label, judged by its first character: "a" becomes "A" and "Q"
                    // becomes "q". Digits go through toLowerCase unchanged, and null entries stay
                    // null.
                    if (Character.isLowerCase(item.charAt(0))) {
                        newItems[i] = item.toUpperCase();
                    } else {
                        newItems[i] = item.toLowerCase();
                    }
                }


            }

            // setItems notifies the grid, which rebinds each cell's text through
            // KeyAdapter.bindView.
            adapter.setItems(newItems);
            gridView.setNumColumns(newItems.length);
        }
    }

    private int addTitleView(Context context, RelativeLayout parentLayout) {
        TextView tv = new TextView(context);
        // The explicit id is what addIconView's LEFT_OF rule refers to, and it is returned to the
        // caller for that.
        tv.setId(1);
        tv.setText("示例金融");
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(titleParams);
        tv.setTextColor(Color.parseColor(textColor));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 20, 0, 20);
        tv.setTextSize(16);
        parentLayout.addView(tv);
        return tv.getId();
    }

    private void refreshKeyboard(Context context) {
        // Shuffling is turned on when getAutoHide is false.
        if (!keyboardConfig.getAutoHide()) {
            setShuffleEnabled(true);
        } else {
            setShuffleEnabled(false);
        }
        if (keyboardConfig.getConfirmOnDismiss()) {
            // A static field, so this turns press highlighting on or off for every KeyButton at
            // once.
            KeyButton.highlightEnabled = true;
        } else {
            KeyButton.highlightEnabled = false;
        }

        // The letter layout is chosen when getKeyboardX equals KeyOptions.Defaults.defaultY;
        // getKeyboardY and getKeyboardWidth are passed as the left and right icon resources.
        if (keyboardConfig.getKeyboardX() == KeyOptions.Defaults.defaultY) {
            showLetters(context, keyboardConfig.getKeyboardY(), keyboardConfig.getKeyboardWidth());
        } else {
            showSymbols(context, keyboardConfig.getKeyboardY(), keyboardConfig.getKeyboardWidth());
        }
    }

    private void addRightIcon(Context context, RelativeLayout midLayout, int buttonHeight, int disconnectDrawable) {
        ImageView bezelView = new BorderImageView(context);
        RelativeLayout.LayoutParams bezelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bezelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        bezelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bezelLayoutParams.setMargins(30, 0, 0, 0);
        // The width is a tenth of the screen width, for example 108 px on a 1080-px screen, and
        // the height matches a third-row cell.
        bezelLayoutParams.width = ScreenUtils.getScreenWidth(getContext()) / 10;
        bezelLayoutParams.height = buttonHeight;
        bezelView.setImageResource(disconnectDrawable);
        bezelView.setScaleType(ImageView.ScaleType.CENTER);
        bezelView.setBackgroundColor(Color.parseColor(keyColor));
        bezelView.setLayoutParams(bezelLayoutParams);
        DismissClickListener dismissClickListener = new DismissClickListener(this);
        bezelView.setOnClickListener(dismissClickListener);
        // Index 2 assumes the row grid is at 0 and the left icon at 1, so addLeftIcon must run
        // first; an index past the child count throws IndexOutOfBoundsException.
        midLayout.addView(bezelView, 2);
    }

    private void addSecondRow(Context context, List<String> symbols) {
        LinearLayout mid2Layout = new LinearLayout(context);
        mid2Layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mid2Parameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mode == 1) {
            // The second letter row, with 9 keys, is inset by the grid margin on both sides.
            mid2Parameters.setMargins(getMargin(), 3, getMargin(), 3);
        } else {
            mid2Parameters.setMargins(0, 3, 0, 3);
        }
        mid2Parameters.gravity = Gravity.CENTER;
        mid2Layout.setLayoutParams(mid2Parameters);
        mid2Layout.setBackgroundColor(Color.parseColor(keyboardBackground));
        List<String> mid2List = new ArrayList<>();
        if (mode == 1) {
            // For example, letter indexes 10 to 18.
            mid2List.addAll(symbols.subList(getFirstRowCount(), getFirstRowCount() + getSecondRowCount()));
        } else if (mode == 3) {
            // Symbol indexes 3 to 5.
            mid2List.addAll(symbols.subList(getNumberRowCount(), getNumberRowCount() * 2));
        }

        addGridRow(context, mid2Layout, 2, mid2Parameters, mid2List);
        addView(mid2Layout);
    }

    private int addThirdRow(Context context, List<String> symbols) {
        // A RelativeLayout lets the side icons sit at the start and end over the grid row.
        RelativeLayout midLayout = new RelativeLayout(context);
        midLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mid3Parameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mid3Parameters.setMargins(0, 6, 0, 6);
        mid3Parameters.gravity = Gravity.CENTER;
        midLayout.setLayoutParams(mid3Parameters);
        midLayout.setGravity(Gravity.CENTER);


        LinearLayout mid3Layout = new LinearLayout(context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mode == 1) {
            // getSpacing returns sideMargin, which setSpacing sets.
            params3.setMargins(getSpacing(), 0, getSpacing(), 0);
        }
        mid3Layout.setLayoutParams(params3);
        params3.gravity = Gravity.CENTER;
        mid3Layout.setGravity(Gravity.CENTER);
        mid3Layout.setBackgroundColor(Color.parseColor(keyboardBackground));


        List<String> mid3List = new ArrayList<>();

        if (mode == 1) {
            mid3List.addAll(symbols.subList(getFirstRowCount() + getSecondRowCount(),
                    getFirstRowCount() + getSecondRowCount() + getThirdRowCount()));
        } else if (mode == 3) {
            mid3List.addAll(symbols.subList(getNumberRowCount() * 2, getNumberRowCount() * 3));
        }


        // The measured height of one cell in this row, reused for the icons and the bottom bar.
        int buttonHeight = addGridRow(context, mid3Layout, 3, params3, mid3List);
        midLayout.addView(mid3Layout);

        if (mode == 1) {
            // The icons appear only in letter mode; the left one goes first because addRightIcon
            // inserts at a fixed child index.
            addLeftIcon(context, midLayout, buttonHeight, leftIconRes);
            addRightIcon(context, midLayout, buttonHeight, rightIconRes);
        }
        addView(midLayout);
        return buttonHeight;
    }


    private void buildLayout(Context context) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        titleLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int besideInstanceId = addTitleView(context, titleLayout);
        // The value from getKeyboardHeight is used as the title icon's drawable resource.
        int disconnect = keyboardConfig.getKeyboardHeight();
        addIconView(context, titleLayout, disconnect, besideInstanceId);
        addCompleteButton(context, titleLayout);
        addView(titleLayout);
        View dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor(dividerColor));
        LinearLayout.LayoutParams borderParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerView.setLayoutParams(borderParameters);
        addView(dividerView);
    }

    private void addLeftIcon(Context context, RelativeLayout midLayout, int buttonHeight, int connectDrawable) {
        ImageView bezelView = new BorderImageView(context);
        RelativeLayout.LayoutParams bezelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bezelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        bezelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bezelLayoutParams.setMargins(0, 0, 30, 0);
        bezelLayoutParams.width = ScreenUtils.getScreenWidth(getContext()) / 10;
        bezelLayoutParams.height = buttonHeight;
        bezelView.setImageResource(connectDrawable);
        bezelView.setScaleType(ImageView.ScaleType.CENTER);
        bezelView.setBackgroundColor(Color.parseColor(keyColor));
        bezelView.setLayoutParams(bezelLayoutParams);
        CloseClickListener disconnectClickListener = new CloseClickListener(this);
        bezelView.setOnClickListener(disconnectClickListener);
        // Inserted at index 1, right after the row grid.
        midLayout.addView(bezelView, 1);
    }

    @Override
    public void onKeyInput(String letter) {
        if (listener != null)
            listener.onKeyInput(letter);
    }

    private void configureSelf() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(10, 10, 10, 10);
        setBackgroundColor(Color.parseColor(keyboardBackground));
    }

    /**
     * Toggles text character grids to be lower or upper case.
     */
    final void refreshGrids() {

        // Starts at 2 to skip the title and divider. Children 2 and 3 are row containers, 4 is the
        // RelativeLayout whose child 0 holds the third grid, and 5 is the bottom bar.
        for (int i = 2; i < getChildCount(); i++) {
            LinearLayout gridContainer;
            if (this.getChildAt(i) instanceof LinearLayout) {
                gridContainer = (LinearLayout) this.getChildAt(i);
                toggleLetterCase(gridContainer);
            } else if (i == 4) {
                gridContainer = (LinearLayout) ((RelativeLayout) this.getChildAt(i)).getChildAt(0);
                toggleLetterCase(gridContainer);
            }
        }
    }

    public void setFirstRowCount(int firstRowCount) {
        this.firstRowCount = firstRowCount;
    }

    public void setSecondRowCount(int secondRowCount) {
        this.secondRowCount = secondRowCount;
    }

    public void setThirdRowCount(int thirdRowCount) {
        this.thirdRowCount = thirdRowCount;
    }

    public void setFourthRowCount(int fourthRowCount) {
        this.fourthRowCount = fourthRowCount;
    }

    public void setNumberRowCount(int numberRowCount) {
        this.numberRowCount = numberRowCount;
    }

    /**
     * Stored in sideMargin, which getSpacing returns for the third row's side margins.
     */
    public void setSpacing(int horizontalPadding) {
        this.sideMargin = horizontalPadding;
    }

    public int getSpacing() {
        return sideMargin;
    }

    /**
     * Stored in horizontalMargin, which getMargin returns for the second letter row.
     */
    public void setGridMargin(int gridMargins) {
        this.horizontalMargin = gridMargins;
    }

    public int getFirstRowCount() {
        return firstRowCount;
    }

    public int getSecondRowCount() {
        return secondRowCount;
    }

    public int getThirdRowCount() {
        return thirdRowCount;
    }

    public int getNumberRowCount() {
        return numberRowCount;
    }

    public int getMargin() {
        return horizontalMargin;
    }

    public void setShuffleEnabled(boolean shuffleLetters) {
        this.shuffleEnabled = shuffleLetters;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void showLetters(Context context, int leftIconRes, int rightIconRes) {
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        // mode has to be set before the rows are built, because every builder branches on it.
        this.mode = 1;

        // These fixed counts overwrite any earlier setter values on every switch to letters.
        setFirstRowCount(10);
        setSecondRowCount(9);
        setThirdRowCount(7);
        setFourthRowCount(4);

        // Arrays.asList writes through to the array, so a shuffle reorders KeyLabels.letterKeys
        // itself, and that order carries into later layouts.
        List<String> symbolList = Arrays.asList(KeyLabels.letterKeys);
        if (isShuffleEnabled()) {
            Collections.shuffle(symbolList);
        }
        addGridRows(context, symbolList);
        addSecondRow(context, symbolList);
        // The row builders run in order and append children 2 to 5; the third row's cell height
        // sizes the bottom bar.
        int appendedHeight = addThirdRow(context, symbolList);
        // null because the letter bottom bar reads no labels.
        buildBottomBar(context, appendedHeight, null);
    }

    private void showSymbols(Context context, int leftIconRes, int rightIconRes) {
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        this.mode = 3;
        setNumberRowCount(3);
        List<String> symbolList = Arrays.asList(KeyLabels.symbolKeys);
        if (isShuffleEnabled()) {
            Collections.shuffle(symbolList);
        }
        addGridRows(context, symbolList);
        addSecondRow(context, symbolList);
        int appendedHeight = addThirdRow(context, symbolList);
        buildBottomBar(context, appendedHeight, symbolList);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNumbers() {
        // Removes the four keyboard rows at indexes 2 to 5 and keeps the title and divider; the
        // addView calls in showSymbols then request the new layout.
        removeViewsInLayout(2, 4);
        showSymbols(context, leftIconRes, rightIconRes);
    }

    @Override
    public void onShift() {
        // Shift flips the case of each grid label in place instead of rebuilding the rows.
        refreshGrids();
    }

    @Override
    public void onDelete() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    @Override
    public void onSymbols() {

    }

    @Override
    public void onDone() {
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public void onReturn() {

    }

    @Override
    public void onLetters() {
        // Same removal as onNumbers, followed by a rebuild of the letter layout with the stored
        // icon resources.
        removeViewsInLayout(2, 4);
        showLetters(context, leftIconRes, rightIconRes);
    }

    public void setListener(KeyEventListener keyEventListener) {
        listener = keyEventListener;
    }
}
