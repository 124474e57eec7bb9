package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.manager.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 各组合控件父类
 * It records request task ids so cancel() can cancel them in one place.
 */
public abstract class BaseComp extends RelativeLayout implements IComp {

  private List<Integer> itemIds = new ArrayList<>();//控件内部用到的任务ID

  public boolean expanded = false;

  protected View underView;

  public boolean isInit = false;

  /**
   * The three constructors mirror RelativeLayout's so subclasses can be created in code or
   * inflated from XML.
   */
  public BaseComp(Context context) {
    super(context);
  }

  public BaseComp(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseComp(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Duplicate ids are ignored. The list is recreated if it is null.
   */
  protected void addTaskId(int taskId) {
    if (itemIds == null) {
      itemIds = new ArrayList<>();
    }

    if (!itemIds.contains(taskId)) {
      itemIds.add(taskId);
    }
  }

  /**
   * Components that build their views in the constructor need nothing more here.
   */
  @Override
  public void init() {
  }

  @Override
  public void showData() {
  }

  @Override
  public void cancel() {
    // Nothing is cancelled once SessionManager is released. The ids are cleared only after
    // they have been cancelled.
    if (itemIds != null && !SessionManager.isReleased()) {
      int size = itemIds.size();
      SessionManager manager = SessionManager.getInstance(getContext());
      for (int i = 0; i < size; ++i) {
        manager.cancelTask(itemIds.get(i));
      }
      itemIds.clear();
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  /**
   * Default hiding of underView; does nothing when there is no underView.
   */
  public void setUnderViewGone() {
    if (underView != null) {
      underView.setVisibility(GONE);
    }
  }
}
