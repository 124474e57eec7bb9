/*
 * Builds a vertical Android form from grouped component models and keeps the built views reachable
 * by key. createView walks each group: it adds a section title, then one horizontal row per
 * component, with dividers between rows, and finally a next button. Each row gets a title label
 * and a content view, taken from an optional ViewFactory or else built from the component's kind.
 * After every row exists, each component's params map is applied: it can link a switch to copy one
 * field into another, hide the row, or pre-check the switch. Clicks on selectors, the next button
 * and linked switches go to a single OnClickListener.
 */
package com.evtanix.plat.kaihu.component.identity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.ClearEditText;
import com.evtanix.plat.kaihu.view.FixedCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IdentityViewGenerator implements ComponentViewModel.OnClickListener {
    /**
     * Keys and values looked up in each component's params map by adjustViewByParams after the
     * whole form is built.
     */
    public static final String PARAMS_KEY_TYPE = "type";
    public static final String PARAMS_KEY_CHECKED = "checked";
    public static final String PARAMS_KEY_HIDDEN = "hidden";
    public static final String PARAMS_VALUE_TRUE = "true";
    /**
     * The value under this key has the form "sourceKey:targetKey", naming the two fields a
     * CheckEquals switch links.
     */
    public static final String PARAMS_KEY_EQUALS_WITH = "equals";
    public static final String PARAMS_VALUE_SWITCH_TYPE_CHECK_EQUALS = "CheckEquals";

    /**
     * Root container, assigned by createView; the resource helpers read resources through it, so
     * they work only after createView has run.
     */
    private LinearLayout llContent;
    private List<ComponentModel> identityViewModels;
    /**
     * Every component that got a content view, in creation order; key lookups and the params pass
     * both walk this list.
     */
    private List<ComponentViewModel> allComponents = new ArrayList<ComponentViewModel>();
    private OnClickListener mOnClickListener;
    private ViewFactory mViewFactory;

    public IdentityViewGenerator(List<ComponentModel> models) {
        identityViewModels = models;
    }

    /**
     * Lets the title wrap its text and gives the switch weight 0 at its own size, so the switch
     * does not take the weighted share that other content views claim.
     */
    private void adjustForSwitch(TextView textView, View view) {
        LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
        LayoutParams typeParams = (LayoutParams) view.getLayoutParams();
        textParams.width = 0;
        textParams.weight = 1;
        textParams.width = LayoutParams.WRAP_CONTENT;

        typeParams.width = LayoutParams.WRAP_CONTENT;
        typeParams.height = LayoutParams.WRAP_CONTENT;
        typeParams.weight = 0.0f;
    }

    /**
     * Reached only for multi-line editor models whose view is a ClearEditText, which the cast
     * below relies on.
     */
    private void adjustMultiLineLayout(TextView textView, View view) {
        textView.setMinHeight(getDimen(R.dimen.dimen_107_dip));//多行时，统一调整框高度
        ((ClearEditText) view).setSingleLine(false);//设置可多行

        LayoutParams textParams = (LayoutParams) textView.getLayoutParams();//调整title的宽度
        // The title gets a fixed width and fills the row height, while the input takes the rest
        // through weight 2.
        textParams.width = getDimen(R.dimen.identity_verification_padding);
        textParams.height = LayoutParams.MATCH_PARENT;

        LayoutParams valueParams = (LayoutParams) view.getLayoutParams();//调整输入部分的宽度
        valueParams.width = 0;
        valueParams.height = LayoutParams.MATCH_PARENT;
        valueParams.weight = 2.0f;
    }

    /**
     * Tip-text models add only a hint label and are not registered, so they cannot be found by key
     * and get no params pass. Any other model adds a title plus a content view. A model that
     * matches no kind and gets no factory view adds nothing at all, not even its title.
     */
    private void addComponent(LinearLayout parent, ComponentViewModel model) {
        if (model.isTipText()) {
            TextView tipView = new TextView(parent.getContext());
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.header_footer_top_bottom_padding));
            tipView.setTextColor(getColor(R.color.kaihu_form_tip));
            tipView.setPadding(getDimen(R.dimen.dimen_336_dip),
                    getDimen(R.dimen.dimen_116_dip),
                    0,
                    getDimen(R.dimen.dimen_116_dip));
            tipView.setText(model.getInputHint());
            parent.addView(tipView);
            return;
        }

        TextView titleView = new TextView(parent.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.gridview_vertical_spacing));
        titleView.setTextColor(getColor(R.color.kaihu_form_text));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText(model.getTitle());

        LayoutParams params = generateLayoutParams();
        titleView.setLayoutParams(params);
        titleView.setMinHeight(getDimen(R.dimen.dimen_107_dip));

        // With a title, the label gets right padding and a fixed width; without one, only left
        // padding remains and the label wraps its (presumably empty) text.
        if (!model.isNoTitle()) {
            titleView.setPadding(getDimen(R.dimen.dimen_336_dip),
                    getDimen(R.dimen.dimen_116_dip),
                    getDimen(R.dimen.dimen_116_dip),
                    getDimen(R.dimen.dimen_116_dip));
            params.width = getDimen(R.dimen.identity_verification_padding);
        } else {
            titleView.setPadding(getDimen(R.dimen.dimen_336_dip),
                    getDimen(R.dimen.dimen_116_dip),
                    0,
                    getDimen(R.dimen.dimen_116_dip));
        }

        // A factory that returns null falls back to the built-in views below.
        View contentView = null;
        if (mViewFactory != null) {
            contentView = mViewFactory.onCreateView(parent, model);
        }

        if (contentView == null) {
            if (model.isEditorText()) {
                contentView = new ClearEditText(parent.getContext());
                contentView.setBackgroundColor(getColor(R.color.kaihu_form_input_bg));
                ((ClearEditText) contentView).setPadding(0, 0, 0, 0);
            } else if (model.isDateSelector()) {
                contentView = new TextView(parent.getContext());
            } else if (model.isSelector()) {
                contentView = new TextView(parent.getContext());
                ((TextView) contentView).setHintTextColor(getColor(R.color.kaihu_form_text));
                ((TextView) contentView).setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getDrawable(R.drawable.arrow_down_small), null);
            } else if (model.isSwitch()) {
                contentView = new CheckBox(parent.getContext());
                ((CheckBox) contentView).setButtonDrawable(new StateListDrawable());
                ((CheckBox) contentView).setBackgroundResource(R.drawable.video_record_tts_customer_server);
            }
        }
        // Factory and built-in views alike take weight 2 across the full row height, with a right
        // margin matching the rows' left inset.
        if (contentView != null) {
            params = generateLayoutParams();
            contentView.setLayoutParams(params);
            params.height = params.MATCH_PARENT;
            params.width = 0;
            params.weight = 2;
            params.rightMargin = getDimen(R.dimen.dimen_336_dip);
            // TextView content, including the built-in date and selector views, gets single-line,
            // end-ellipsized hint styling; editor-only settings apply inside.
            if(contentView instanceof TextView) {
                TextView tv = ((TextView) contentView);
                tv.setHint(model.getInputHint());
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextColor(getColor(R.color.kaihu_form_text));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.gridview_vertical_spacing));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                if (model.isEditorText()) {
                    tv.setInputType(model.getInputType());
                    tv.setHintTextColor(getColor(R.color.kaihu_form_hint));
                    int maxLength = model.getInputMaxLength();
                    // Zero means no limit was given, so it falls back to 50; for example 0 becomes
                    // a 50-character filter, while 18 stays 18.
                    if (maxLength == 0) {
                        maxLength = 50;
                    }
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
                    tv.setFilters(new InputFilter[]{lengthFilter});
                    if (model.isReadonly()) {
                        tv.setEnabled(false);
                    }
                    if (model.isMultiLine() && contentView instanceof ClearEditText) {
                        adjustMultiLineLayout(titleView, contentView);
                    }
                }
            }
            if(model.isSwitch()) {
                adjustForSwitch(titleView, contentView);
            }
            // Selector and date rows take their clicks through this generator's onClick, which
            // passes the model and its view to onSelectorClick.
            if(model.isSelector() || model.isDateSelector()) {
                model.setOnClickListener(this);
                contentView.setBackgroundResource(R.drawable.shape_white_button_normal);
            }
            // The model is registered before the row's views are added, so getComponentByKey can
            // find it in the later params pass.
            model.setView(contentView);
            allComponents.add(model);
            parent.addView(titleView);
            parent.addView(contentView);
            // The expiry-date field gets an extra long-term checkbox in the same row, stored as
            // the model's other view.
            if ("id_enddate".equals(model.getKey()) && model.getView() instanceof TextView) {
                final ComponentViewModel idEndDateModel = model;
                int paddingLeft = getDimen(R.dimen.dimen_256_dip);
                final CheckBox checkBox = new FixedCheckBox(parent.getContext());
                checkBox.setText(R.string.identity_long_term);
                checkBox.setButtonDrawable(R.drawable.checkbox_seled_circle);
                checkBox.setPadding(paddingLeft, 0, 0, 0);
                checkBox.setTextColor(getColor(R.color.kaihu_form_text));
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.gridview_vertical_spacing));
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                params = generateLayoutParams();
                params.rightMargin = getDimen(R.dimen.dimen_336_dip);
                checkBox.setLayoutParams(params);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        TextView textView = (TextView) idEndDateModel.getView();
                        String endDate = textView.getText().toString();
                        // Checking writes the long-term literal into the date view; unchecking
                        // clears it only if the literal is still there, so a date picked after
                        // checking survives.
                        if (isChecked) {
                            if (!"长期".equals(endDate)) {
                                textView.setText("长期");
                            }
                        } else {
                            if ("长期".equals(endDate)) {
                                textView.setText("");
                            }
                        }
                    }
                });
                model.setOtherView(checkBox);
                parent.addView(checkBox);
            }
        }
    }

    /**
     * Dividers are the only children given a non-zero left margin, which setComponentVisible
     * relies on to tell them apart from titles. The right margin equals the left.
     */
    private void addLineView(int leftMargin) {
        View lineView = new View(llContent.getContext());
        LayoutParams params = generateLayoutParams();
        lineView.setLayoutParams(params);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = getDimen(R.dimen.entrance_search_padding_top);
        params.leftMargin = leftMargin;
        params.rightMargin = leftMargin;
        lineView.setBackgroundColor(getColor(R.color.kaihu_divider));
        llContent.addView(lineView);
    }

    /**
     * The button reads mOnClickListener when clicked, so a listener set after createView still
     * receives next-button clicks.
     */
    private void addNextButton() {
        Button btnNext = new Button(llContent.getContext());
        btnNext.setText(R.string.kaihu_video_play_next);
        LayoutParams params = generateLayoutParams();
        btnNext.setLayoutParams(params);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = getDimen(R.dimen.dimen_94_dip);
        params.setMargins(getDimen(R.dimen.dimen_396_dip),
                getDimen(R.dimen.dimen_496_dip),
                getDimen(R.dimen.dimen_396_dip),
                getDimen(R.dimen.dimen_296_dip));
        int dimen = getDimen(R.dimen.dimen_116_dip);
        btnNext.setPadding(dimen, dimen, dimen, dimen);
        btnNext.setTextColor(getColor(R.color.kaihu_form_button_text));
        btnNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.font_smaller_26));
        btnNext.setBackgroundResource(R.drawable.card_normal_mask);
        btnNext.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onNextButtonClick(v);
                }
            }
        });
        llContent.addView(btnNext);
    }

    private void addTitleView(String title) {
        TextView tvTitle = new TextView(llContent.getContext());
        LayoutParams params = generateLayoutParams();
        params.height = getDimen(R.dimen.dimen_77_dip);
        tvTitle.setLayoutParams(params);
        int dimen = getDimen(R.dimen.dimen_336_dip);
        tvTitle.setPadding(dimen, 0, dimen, 0);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(getColor(R.color.kaihu_form_tip));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.height_actionsheet_title));
        llContent.addView(tvTitle);
    }

    /**
     * Runs once per registered component, after all rows exist, so linked keys can point to fields
     * later in the form.
     */
    private void adjustViewByParams(final ComponentViewModel model) {
        Map<String, String> paramMap = model.getParamsMap();
        View view = model.getView();
        String type = paramMap.get(PARAMS_KEY_TYPE);
        if (PARAMS_VALUE_SWITCH_TYPE_CHECK_EQUALS.equals(type)) {
            if (paramMap.containsKey(PARAMS_KEY_EQUALS_WITH) && (view instanceof CompoundButton)) {
                String equals = paramMap.get(PARAMS_KEY_EQUALS_WITH);
                // For example "addr:mailAddr" gives two parts and links the fields; a value with
                // no colon, or more than one, leaves the switch unlinked.
                final String[] equalsValue = equals.split(":");
                if (equalsValue.length == 2) {
                    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        // The linked views are looked up on the first change and then cached; a
                        // key that finds nothing is retried on the next change.
                        View compView1 = null;
                        View compView2 = null;

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (compView1 == null) {
                                ComponentViewModel temp = getComponentByKey(equalsValue[0]);
                                if (temp != null) {
                                    compView1 = temp.getView();
                                }
                            }
                            if (compView2 == null) {
                                ComponentViewModel temp = getComponentByKey(equalsValue[1]);
                                if (temp != null) {
                                    compView2 = temp.getView();
                                }
                            }
                            // Checking copies the first field's current text into the second;
                            // unchecking clears the second. Both must be TextViews or nothing is
                            // copied.
                            if(compView1 instanceof TextView && compView2 instanceof TextView) {
                                if(isChecked) {
                                    ((TextView)compView2).setText(((TextView)compView1).getText());
                                } else {
                                    ((TextView)compView2).setText("");
                                }
                            }
                            // The listener is notified on every change, even when the fields could
                            // not be linked.
                            if(mOnClickListener != null) {
                                mOnClickListener.onSwitchChecked(model);
                            }
                        }
                    });
                }
            }
        }
        // Hiding is applied through setComponentVisible, so the row and its adjacent divider are
        // hidden together.
        String hidden = paramMap.get(PARAMS_KEY_HIDDEN);
        if (PARAMS_VALUE_TRUE.equals(hidden)) {
            setComponentVisible(model, View.GONE);
        }
        // This runs after the listener above is set, so pre-checking an unchecked switch fires it:
        // the copy happens and onSwitchChecked is called during createView, and it reaches only a
        // listener set before createView.
        String checked = paramMap.get(PARAMS_KEY_CHECKED);
        if(PARAMS_VALUE_TRUE.equals(checked) && view instanceof CompoundButton) {
            ((CompoundButton)view).setChecked(true);
        }
    }

    private LinearLayout createContentView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        return container;
    }

    /**
     * Callers change the returned params after attaching them, so each view needs its own fresh
     * instance.
     */
    private LayoutParams generateLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int getDimen(int id) {
        return llContent.getResources().getDimensionPixelOffset(id);
    }

    private void onCreateViewCompleted() {
        for(ComponentViewModel model : allComponents) {
            adjustViewByParams(model);
        }
    }

    /**
     * Set the view factory and listener before calling this, since both are read while the form is
     * built. Null groups and groups with a null component list are skipped without a section
     * title. Each call replaces the root but appends to the same component list.
     */
    public ViewGroup createView(Context context) {
        llContent = createContentView(context);
        for (ComponentModel model : identityViewModels) {
            if (model == null) {
                continue;
            }
            List<ComponentViewModel> viewModels = model.getComponents();
            if (viewModels == null) {
                continue;
            }
            addTitleView(model.getModelName());
            for (int i = 0; i < viewModels.size(); i++) {
                if (i != 0) {
                    addLineView(getDimen(R.dimen.dimen_336_dip));
                }
                // Each row is a horizontal container whose children are the title, the content
                // view and, for the expiry date, the long-term checkbox.
                LinearLayout itemContent = new LinearLayout(llContent.getContext());
                itemContent.setBackgroundColor(getColor(R.color.title_right_text_blue));
                itemContent.setGravity(Gravity.CENTER_VERTICAL);
                itemContent.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams params = generateLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = getDimen(R.dimen.dimen_107_dip);
                llContent.addView(itemContent);
                // Dividers come before every row except the first, so a section with three rows
                // gets two dividers.
                addComponent(itemContent, viewModels.get(i));
            }
        }
        addNextButton();
        onCreateViewCompleted();
        return llContent;
    }

    public List<ComponentViewModel> getAllComponents() {
        return allComponents;
    }

    public int getColor(int color) {
        return llContent.getResources().getColor(color);
    }

    /**
     * The first component whose key matches wins. A null key never matches and yields null, as
     * does a key with no component.
     */
    public ComponentViewModel getComponentByKey(String compKey) {
        for (ComponentViewModel componentViewModel : allComponents) {
            String key = componentViewModel.getKey();
            if (compKey == null) {
                continue;
            }
            if (compKey.equals(key)) {
                return componentViewModel;
            }
        }
        return null;
    }

    public Drawable getDrawable(int id) {
        return llContent.getResources().getDrawable(id);
    }

    /**
     * Always reports the click as handled, whether or not a listener is set.
     */
    @Override
    public boolean onClick(ComponentViewModel componentViewModel) {
        if (componentViewModel != null && mOnClickListener != null) {
            mOnClickListener.onSelectorClick(componentViewModel, componentViewModel.getView());
        }
        return true;
    }

    /**
     * The view's parent is taken to be its row and the row's parent the form root, which holds
     * only for views placed by createView.
     */
    public void setComponentVisible(ComponentViewModel viewModel, int visibility) {
        if (viewModel == null) {
            return;
        }
        View view = viewModel.getView();
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.setVisibility(visibility);
        ViewGroup pParent = (ViewGroup) parent.getParent();
        int index = pParent.indexOfChild(parent) - 1;
        View item = pParent.getChildAt(index);
        // Dividers are the only siblings with a non-zero left margin. If the preceding sibling has
        // one, the divider above the row is toggled. Otherwise it is a title, which stays visible,
        // and the child two places on is toggled instead if it is the divider below the row.
        if (item != null && item.getLayoutParams() instanceof LayoutParams) {
            int leftMargin = ((LayoutParams) item.getLayoutParams()).leftMargin;
            if (leftMargin != 0) {
                item.setVisibility(visibility);
            } else {
                View next = pParent.getChildAt(index + 2);
                if (next != null && !(next instanceof TextView)) {
                    next.setVisibility(visibility);
                }
            }
        }
    }

    public void setComponentVisibleBykey(String key, int visibility) {
        setComponentVisible(getComponentByKey(key), visibility);
    }

    /**
     * Should be set before createView so that switch changes made while the form is built are
     * reported.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setViewFactory(ViewFactory viewFactory) {
        mViewFactory = viewFactory;
    }

    /**
     * Returns the content view for a row, or null for the built-in view. The returned view gets
     * the same weighted layout and, if it is a TextView, the same hint and text styling.
     */
    public interface ViewFactory {
        View onCreateView(LinearLayout parent, ComponentViewModel viewModel);
    }

    /**
     * onSelectorClick serves selector and date rows, onNextButtonClick the bottom button, and
     * onSwitchChecked every change of a CheckEquals switch.
     */
    public interface OnClickListener {
        void onSelectorClick(ComponentViewModel componentViewModel, View componentView);

        void onNextButtonClick(View view);

        void onSwitchChecked(ComponentViewModel model);
    }
}
