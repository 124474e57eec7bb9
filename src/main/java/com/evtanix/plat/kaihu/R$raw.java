/*
 * Holds the single integer ID 2131427328 by which befor_record is referenced.
 */
package com.evtanix.plat.kaihu;

public final class R$raw {
   public static final int befor_record = 2131427328;

   public R$raw() {
   }
}
