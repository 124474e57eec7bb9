/*
 * Describes one identity form field with its key, title, widget type, input limits and params,
 * binds it to an Android View, and keeps the field's submitted value in step with that view.
 * Fields marked transient are skipped by Gson, so the bound view, the value and the cached params
 * map exist only at runtime. setView must run before the text, fill and check methods, because
 * they act on the bound view; it wires clicks to the listener and attaches a TextWatcher that
 * copies edits into value. The fill methods map IdentityData keys to display text, storing the
 * keys as the value and the texts in the view.
 */
package com.evtanix.plat.kaihu.component.identity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.evtanix.plat.kaihu.util.ParamsParser;
import com.evtanix.plat.kaihu.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ComponentViewModel implements View.OnClickListener {

    private String key;
    private String title;
    private String type;
    private String params;
    /**
     * Lazily built from params by getParamsMap and dropped by setParams, so it never outlives the
     * string it came from.
     */
    private transient Map<String,String> paramsMap;
    /**
     * Kept as strings; the getters parse them to int and return 0 when they cannot be parsed.
     */
    @SerializedName("input_min_length")
    private String inputMinLength;
    @SerializedName("input_max_length")
    private String inputMaxLength;

    /**
     * number/text
     */
    @SerializedName("input_type")
    private String inputType;

    @SerializedName("input_hint")
    private String inputHint;
    private boolean isMultiLine;
    /**
     * Defaults to required and editable unless a constructor or the JSON overrides them.
     */
    private boolean required = true;
    private boolean readonly = false;
    /**
     * The submitted value, which can differ from the shown text: for a multi-choice selector it
     * holds keys joined by "|" while the view shows texts joined by ",".
     */
    private transient String value;
    private transient View view;
    private transient View otherView;
    private transient IdentityData identityData = null;
    private OnClickListener mOnClickListener = null;

    //其他自动填充数据
    private Map<String, String> otherNeedUploadData;

    private String toastTitle;

    public static final String TYPE_EDITOR_TEXT = "InputText";
    public static final String TYPE_DATE_SELECTOR = "DateSelector";
    public static final String TYPE_SWITCH = "Switch";
    public static final String TYPE_SELECTOR = "Selector";
    public static final String TYPE_TIP_TEXT = "TipText";
    public static final String INPUT_TYPE_NUMBER = "number";
    public static final String INPUT_TYPE_TEXT = "text";

    private ComponentViewModel() {
    }

    public ComponentViewModel(String key, String title, String type, String inputHint) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.inputHint = inputHint;
    }

    public ComponentViewModel(String key, String title, String type, String inputHint, boolean required) {
        this(key,title,type,inputHint);
        this.required = required;
    }

    /**
     * 根据指定的Values 将identityData中的data转换成对应的selectData
     * @param value 拓展某个类型后的子节点的value列表，如：0 或者 1|2|3|4
     */
    public static List<IdentityData.Data> valuesToSelectData(String value, List<IdentityData.Data> datas) {
        // Result follows the order of datas, not of value: value "3|1" over keys 1,2,3 yields the
        // entries for 1 then 3; a null value yields an empty list.
        List<IdentityData.Data> selectDatas = new ArrayList<>();
        if (value != null) {
            List<String> valueList = Arrays.asList(value.split("\\|"));
            for (IdentityData.Data data : datas) {
                if (data.getKey() != null && valueList.contains(data.getKey())) {
                    selectDatas.add(data);
                }
            }
        }

        return selectDatas;
    }

    public void addOtherUploadData(String key, String value){
        if (otherNeedUploadData == null) {
            // The map is created even when the pair is rejected, which is why hasOtherUploadData
            // checks size rather than null.
            otherNeedUploadData = new ArrayMap<>();
        }
        // Empty keys or values are dropped; a repeated key overwrites the earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            otherNeedUploadData.put(key, value);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void clear(){
        // Text is cleared first; for editor and date fields the TextWatcher already resets value,
        // and the explicit setValue also covers selectors, which have no watcher.
        setText("");
        setValue("");
    }

    public boolean fillData(IdentityData identityData) {

        if (identityData == null) {
            return false;
        }
        // Stored before the empty check so later calls to fillSelectedToView or
        // fillSelectorDataByFather still have the data list.
        this.identityData = identityData;

        String value = identityData.getValue();

        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Editor and date fields take the raw value as text; the watcher attached in setView then
        // copies it into value.
        if (isEditorText() || isDateSelector()) {
            if (view instanceof TextView) {
                ((TextView) view).setText(value);
                return true;
            }
        } else if (isSelector() && view instanceof TextView && identityData.getData() != null) {
            // Selectors need the option list to translate keys into texts.
            return fillSelectedToView(value);

        }

        // Switches, tip texts and fields without a bound TextView report false.
        return false;
    }

    /**
     * 将value对应的selectDatas填充到view
     *
     * @return 填充值是否存在
     */
    public boolean fillSelectedToView(String fillData) {
        // Requires a bound TextView and identityData set beforehand, via fillData or
        // setIdentityData.
        TextView tv = (TextView) view;
        List<IdentityData.Data> selectDatas = valuesToSelectData(fillData, identityData.getData());
        // When no option key matches, both the shown text and the value are cleared and false is
        // returned.
        if (selectDatas == null || selectDatas.isEmpty()) {
            tv.setText("");
            this.setValue("");
            return false;
        }

        // Example: fillData "2" matching option (2,"B") shows "B" with value "2"; "1|3" matching
        // (1,"A") and (3,"C") shows "A,C" with value "1|3".
        if (selectDatas.size() == 1) {
            tv.setText(selectDatas.get(0).getText());
            setValue(selectDatas.get(0).getKey());
        } else if (selectDatas.size() > 1) {
            StringBuilder text = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < selectDatas.size(); i++) {
                IdentityData.Data data = selectDatas.get(i);
                text.append(data.getText());
                values.append(data.getKey());
                if (i != selectDatas.size() - 1) {
                    values.append("|");
                    text.append(",");
                }
            }

            tv.setText(text.toString());
            setValue(values.toString());
        }
        return true;
    }

    /**
     * 根据具体的父节点value、父节点subValue，推出自身的文本值和值。
     * 仅限于类型为 ("Selector".equals(type))。
     */
    public void fillSelectorDataByFather(IdentityData fatherIdentityData) {
        if (fatherIdentityData == null) {
            return;
        }
        if (!isSelector()) {
            return;
        }
        // Finds the parent option whose key equals value, then its child whose key equals
        // subValue; the view changes only when both match.
        String value = fatherIdentityData.getValue();
        String subValue = fatherIdentityData.getSubValue();
        List<IdentityData.Data> dataList = fatherIdentityData.getData();
        if (dataList != null && !dataList.isEmpty()) {
            for (IdentityData.Data data : dataList) {
                if (value != null && value.equals(data.getKey())) {
                    List<IdentityData.Data> childData = data.getChild();
                    if (childData != null && !childData.isEmpty()) {
                        for (IdentityData.Data child : childData) {
                            if (subValue != null && subValue.equals(child.getKey())) {
                                ((TextView) view).setText(child.getText());
                                setValue(child.getKey());
                                break;
                            }
                        }
                    }
                    // Stops after the first parent key match even if no child matched, leaving the
                    // current text and value untouched.
                    break;
                }
            }
        }
    }
    public IdentityData getIdentityData() {
        return identityData;
    }

    public String getInputHint() {
        return inputHint;
    }

    /**
     * Null or non-numeric strings, e.g. "abc", make Integer.valueOf throw, so 0 is returned.
     */
    public int getInputMaxLength() {
        try {
            return Integer.valueOf(inputMaxLength);
        } catch (Exception e) {
        }
        return 0;
    }

    public int getInputMinLength() {
        try {
            return Integer.valueOf(inputMinLength);
        } catch (Exception e) {
        }
        return 0;
    }

    public int getInputType() {
        // Only "number" gives a numeric keyboard; null or any other string falls back to text.
        if (INPUT_TYPE_NUMBER.equals(inputType)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * 是否有其他自动填充数据。
     */
    public boolean hasOtherUploadData() {
        return otherNeedUploadData != null && otherNeedUploadData.size() != 0;
    }

    /**
     * 获取其他自动填充数据的Map
     */
    public Map<String, String> getOtherNeedUploadData() {
        return otherNeedUploadData;
    }

    public String getParams() {
        return params;
    }

    /**
     * Parsed once and reused until setParams changes the string.
     */
    public Map<String, String> getParamsMap() {
        if (paramsMap == null) {
            paramsMap = ParamsParser.parse(params);
        }
        return paramsMap;
    }

    /**
     * Returns "" when no view is bound or the view is not a TextView.
     */
    public String getText() {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else {
            return "";
        }
    }

    public String getTitle() {
        if (isNoTitle()) {
            return "";
        }
        return title;
    }

    public String getToastTitle() {
        // The literal string "null" counts as unset, as in isNoTitle, so the toast falls back to
        // the field title.
        if (TextUtils.isEmpty(toastTitle) || "null".equals(toastTitle)) {
            return getTitle();
        }
        return toastTitle;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public View getView() {
        return view;
    }

    public boolean isChecked() {
        if (view instanceof CompoundButton) {
            return ((CompoundButton) view).isChecked();
        } else {
            return false;
        }
    }

    public boolean isDateSelector() {
        return TYPE_DATE_SELECTOR.equals(type);
    }

    public boolean isEditorText() {
        return TYPE_EDITOR_TEXT.equals(type);
    }

    public boolean isMultiLine() {
        // These two keys are always multi-line, whatever the flag says.
        return isMultiLine || "workUnit".equals(key) || "professionOther".equals(key);
    }

    public boolean isNoTitle() {
        // A title of "null" or "" hides the title; getTitle then returns "".
        return title.equals("null") || title.equals("");
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSelector() {
        return TYPE_SELECTOR.equals(type);
    }

    public boolean isShown() {
        // False while no view is bound.
        return view != null && view.isShown();
    }

    public boolean isSwitch() {
        return TYPE_SWITCH.equals(type);
    }

    public boolean isTipText() {
        return TYPE_TIP_TEXT.equals(type);
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // The listener receives this model rather than the View, and its boolean result is
            // ignored.
            mOnClickListener.onClick(this);
        }
    }

    /**
     * 移除指定的自动填充信息。
     */
    public void removeOtherUploadData(String key) {
        if (otherNeedUploadData != null && !TextUtils.isEmpty(key) && otherNeedUploadData.containsKey(key)) {
            otherNeedUploadData.remove(key);
        }
    }

    public void setChecked(boolean checked) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
    }

    /**
     * For a ClearEditText, enabled state follows clickable, and the clear button shows only when
     * enabled, focused and not empty.
     */
    public void setClicked(boolean clicked) {
        if (view != null) {
            view.setClickable(clicked);
            if(view instanceof ClearEditText){
                ClearEditText editText = (ClearEditText) view;
                editText.setEnabled(clicked);
                editText.setClearVisible(clicked && editText.hasFocus() && editText.length() > 0);
            }
        }
    }

    public void setIdentityData(IdentityData identityData) {
        this.identityData = identityData;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
        // Without a bound TextView the hint is only stored, for whoever builds the view later.
        if (view instanceof TextView) {
            ((TextView) view).setHint(inputHint);
        }
    }

    public void setInputMaxLength(String inputMaxLength) {
        this.inputMaxLength = inputMaxLength;
    }

    public void setInputMinLength(String inputMinLength) {
        this.inputMinLength = inputMinLength;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMultiLine(boolean multiLine) {
        isMultiLine = multiLine;
    }

    public void setOtherView(View otherView) {
        this.otherView = otherView;
    }

    public void setParams(String params) {
        this.params = params;
        // Invalidates the cached map so the next getParamsMap reparses.
        this.paramsMap = null;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setText(String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Value is set before the text; for watched fields the watcher then writes the same string
     * again.
     */
    public void setTextAndValue(String txt){
        setValue(txt);
        setText(txt);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToastTitle(String title) {
        this.toastTitle = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The view must be non-null because it is used immediately; its content description comes from
     * getTitle, so set the title before binding.
     */
    public void setView(View view) {
        this.view = view;
        this.view.setContentDescription(getTitle());

        // Readonly selectors and date fields get no click listener, so onClick never reaches the
        // callback for them.
        if ((isDateSelector() || isSelector()) && !isReadonly()) {
            view.setOnClickListener(this);
        }
        // Each call adds another watcher, so binding the same TextView twice makes every edit run
        // the watcher twice.
        if ((isEditorText() || isDateSelector()) && view instanceof TextView) {
            ((TextView) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For the "id_enddate" field, the text "长期" checks the companion view set by
                    // setOtherView and any other text unchecks it.
                    if ("id_enddate".equals(key) && otherView instanceof Checkable) {
                        if("长期".equals(s.toString())){
                            ((Checkable) otherView).setChecked(true);
                        }else{
                            ((Checkable) otherView).setChecked(false);
                        }
                    }
                    // Runs on programmatic setText as well as on typing, so value always mirrors
                    // the text of these fields.
                    setValue(s.toString());
                }
            });
        }
    }

    /**
     * Receives the field model itself, so one listener can serve many fields and tell them apart
     * by key or type.
     */
    public interface OnClickListener {
        boolean onClick(ComponentViewModel componentViewModel);
    }
}
