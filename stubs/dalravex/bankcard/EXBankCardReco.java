package dalravex.bankcard;

import android.content.Context;

/**
 * Stand-in for the bank-card SDK's native engine (not available). Its signature (licence) check
 * always refuses (-1), so no scan is ever licensed.
 */
public class EXBankCardReco {
    private static volatile boolean licensed;

    public static int nativeCheckSignature(Context context) {
        licensed = false;
        return -1;
    }

    static boolean isLicensed() {
        return licensed;
    }
}
