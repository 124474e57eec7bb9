/*
 * Gives each XML resource name a fixed integer ID: nine constants running consecutively from
 * 2131689472 to 2131689480, with no state and an empty constructor.
 */
package com.evtanix.plat.kaihu;

public final class R$xml {
   public static final int file_paths = 2131689472;
   public static final int network_security_config = 2131689473;
   public static final int qwerty = 2131689474;
   public static final int symbols = 2131689475;
   public static final int symbols_for_date = 2131689476;
   public static final int symbols_for_idcard = 2131689477;
   public static final int symbols_for_letter_with_num = 2131689478;
   public static final int symbols_for_num = 2131689479;
   public static final int symbols_for_num_dot = 2131689480;

   public R$xml() {
   }
}
