/*
 * Process-wide scanner holding the state of one bank card scan. startScan runs configure with the
 * flag set to true, stores the listener, and passes nativeCallback (a CardCallback) and the
 * context to b_2.e(). That callback writes each outcome into cardDetected and cardInfo and
 * forwards it to the stored listener. reset clears this state between scans.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import dalravex.bankcard.EXBankCardInfo;
import dalravex.bankcard.EXBankCardReco;
import dalravex.bankcard.b_2;
import dalravex.bankcard.o;

import com.evtanix.plat.kaihu.R;

public class BankCardScanner {
    private static final String TAG = BankCardScanner.class.getSimpleName();

    private static final BankCardScanner INSTANCE = new BankCardScanner();
    private Handler callbackHandler = new CardDetectHandler(this);
    /**
     * The same CardCallback serves every scan and writes its results back into this instance.
     */
    private o nativeCallback = new CardCallback(this);
    boolean cardDetected;
    ScanListener listener;
    EXBankCardInfo cardInfo;

    /**
     * Drops any queued handler messages and the listener. It then recycles the bitmap held in the
     * last card result so its pixels are freed before the reference is cleared.
     */
    public void reset() {
        this.callbackHandler.removeCallbacksAndMessages(null);
        this.listener = null;

        if (this.cardInfo != null) {
            Bitmap storedImage = this.cardInfo.d;
            if (storedImage != null && !storedImage.isRecycled()) {
                storedImage.recycle();
            }
        }

        this.cardInfo = null;
        this.cardDetected = false;
    }

    private BankCardScanner() {
    }

    public static BankCardScanner getInstance() {
        return INSTANCE;
    }

    public void configure(Context context, boolean flag) {
        b_2.e().b(false);
        b_2.e().d(false);
        b_2.e().c(flag);
        b_2.e().a(b_2.b_3.onlyLandscapeLeft);
        b_2.e().a("com.evtanix.plat.kaihu");
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.white_logo);
        b_2.e().b(logo);
        EXBankCardReco.nativeCheckSignature(new PluginContextWrapper(context));
    }

    public void startScan(Context context, ScanListener listener) {
        // Configuration is rerun on every scan, and the listener is stored before b_2.e() starts,
        // so any result delivered through nativeCallback finds the listener.
        configure(context, true);
        this.listener = listener;
        b_2.e().a(nativeCallback, context);
    }

    public interface ScanListener {
        void onCardDetected(boolean success, EXBankCardInfo info);

        void onCameraDenied();
    }

}
