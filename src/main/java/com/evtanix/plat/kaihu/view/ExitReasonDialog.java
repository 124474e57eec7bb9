/*
 * Dialog that lists exit reasons in an ExpandListView and hands the chosen reason's event code to
 * a listener. The constructor inflates the layout and styles the list dividers; showOptions picks
 * one of two pairs of label and event-code arrays, binds the labels through ReasonAdapter, wires
 * clicks through ChoiceItemClickListener, and then shows the dialog. The plain show method is
 * overridden to do nothing, so calling it directly displays nothing.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.BaseListAdapter;
import com.evtanix.plat.kaihu.activity.adapter.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

public class ExitReasonDialog extends Dialog {
  /**
   * Labels and event codes are paired by index, so each label array must keep the same length and
   * order as its code array.
   */
  private static final String[] exitReasons = {
      "\u6682\u65f6\u4e0d\u60f3\u5f00\u6237", "\u6ca1\u5e26\u8eab\u4efd\u8bc1\u6216\u94f6\u884c\u5361", "\u5f00\u6237\u8fc7\u7a0b\u9047\u5230\u95ee\u9898", "\u6d41\u7a0b\u592a\u7e41\u7410\u4e0b\u6b21\u518d\u5f00", "\u89c6\u9891\u6392\u961f\u7b49\u5f85\u592a\u4e45"
  };
  private static final String[] exitEventCodes = new String[]{
      "g_tuichu_click_01zsbxkh",
      "g_tuichu_click_02mdsfzhk",
      "g_tuichu_click_03khgcydwt",
      "g_tuichu_click_04lcfsxczk",
      "g_tuichu_click_05sppddtj"
  };
  private static final String[] finishReasons = new String[]{
      "\u6682\u65f6\u4e0d\u60f3\u5f00\u6237", "\u6ca1\u5e26\u8eab\u4efd\u8bc1\u6216\u94f6\u884c\u5361", "\u89c6\u9891\u6392\u961f\u7b49\u5f85\u592a\u4e45", "\u9875\u9762\u70b9\u51fb\u6ca1\u53cd\u5e94\u65e0\u6cd5\u7ee7\u7eed", "\u5df2\u5b8c\u6210\u5f00\u6237"
  };
  private static final String[] finishEventCodes = new String[]{
      "g_qsh5_tuichu_click_01zsbxkh",
      "g_qsh5_tuichu_click_02mdsfzhk",
      "g_qsh5_tuichu_click_03sppdddtj",
      "g_qsh5_tuichu_click_04ymdjmfywfjx",
      "g_qsh5_tuichu_click_05ywckh"
  };
  private ExpandListView listView;

  public ExitReasonDialog(@NonNull Context context) {
    this(context, 0);
  }

  public ExitReasonDialog(@NonNull Context context, int themeResId) {
    // The dialog always uses the exit_reason_theme style, whatever themeResId is passed.
    super(context, R.style.exit_reason_theme);
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.exit_reason_dialog, null);
    listView = dialogView.findViewById(R.id.exit_option_list);
    // Divider color comes from the dcdcdc color resource and its inset from the divider_height
    // dimension.
    listView.setDividerDrawable(new ColorDrawable(context.getResources().getColor(R.color.dcdcdc)));
    listView.setDividerInset(context.getResources().getDimensionPixelOffset(R.dimen.divider_height));
    setContentView(dialogView);
  }

  public void showOptions(int option, OnReasonSelectedListener listener) {
    String[] options = null;
    String[] eventCodes = null;
    // Option 1 selects the exit set and option 2 the finish set; any other value leaves both null
    // and reaches the throw below.
    if (option == 1) {
      options = exitReasons;
      eventCodes = exitEventCodes;
    } else if (option == 2) {
      options = finishReasons;
      eventCodes = finishEventCodes;
    }
    // The length check keeps every listed label matched to an event code.
    if (options == null || options.length != eventCodes.length) {
      throw new RuntimeException("data source is not error");
    }
    listView.setAdapter(new ReasonAdapter(getContext(), Arrays.asList(options)));
    listView.setOnItemClickListener(new ChoiceItemClickListener(this, eventCodes, listener));
    // A failure while showing, such as a window that cannot be added, is printed and swallowed
    // rather than thrown to the caller.
    try {
      super.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Left empty, so a direct show call displays nothing; showOptions sets the adapter and listener
   * first and then calls super.show.
   */
  @Override
  @Deprecated
  public void show() {
  }

  /**
   * Adapter that puts each reason string into the reason_text button of an inflated
   * reason_item_button row.
   */
  private static class ReasonAdapter extends BaseListAdapter<String, BaseViewHolder> {

    public ReasonAdapter(Context context, List<String> stringList) {
      super(context, stringList);
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, int position, String reason) {
      Button reasonText = (Button) viewHolder.findView(R.id.reason_text);
      reasonText.setText(reason);
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false, so the parent's layout params apply while the list adds the row
      // itself.
      View itemView = inflater.inflate(R.layout.reason_item_button, parent, false);
      return new BaseViewHolder(itemView);
    }
  }

  /**
   * Receives the event code paired with the selected reason.
   */
  public interface OnReasonSelectedListener {
    void onSelected(String eventCode);
  }
}
