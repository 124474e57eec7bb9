/*
 * Holds the single integer ID 2131361792 used to refer to launcher_icon.
 */
package com.evtanix.plat.kaihu;

public final class R$mipmap {
   public static final int launcher_icon = 2131361792;

   public R$mipmap() {
   }
}
