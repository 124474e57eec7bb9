package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 各组合控件父类
 */
public abstract class BaseComp extends RelativeLayout {

  private List<Integer> itemIds = new ArrayList<>();

  public boolean expanded = false;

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

}
