/*
 * Delivers recognizer messages to the registered RecognizeListener on the looper given at
 * construction, which SpeechRecognizer2 sets to the main looper. The message type selects the
 * callback and how obj is cast, so each type must be posted with the matching object.
 */
package app.recognize.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.recognize.error.RecognizeError;
import app.recognize.util.Logger2;

class ResultHandler extends Handler {
    final SpeechRecognizer2 owner;

    ResultHandler(SpeechRecognizer2 speechRecognizer2, Looper looper) {
        super(looper);
        owner = speechRecognizer2;
    }

    @Override
    public void handleMessage(Message message) {
        // Type 0 is the final and type 1 the partial String result. Type 2 is end of speech and
        // type 3 start of speech. Types 4 and 8 are errors, and type 16 is the recognize timeout.
        switch (message.what) {
            case 0: {
                String text = (String) message.obj;
                // The listener is read when the message is handled, not when it is posted, so a
                // message handled while no listener is set is dropped.
                if (owner.resultListener != null) {
                    owner.resultListener.onResult(text);
                }
            }
            break;
            case 1: {
                String text = (String) message.obj;
                if (owner.resultListener != null) {
                    owner.resultListener.onCurrentResult(text);
                }
            }
            break;
            case 2: {
                Logger2.info("录音已停止");
                // Type 2 always carries a RecognizeError whose code is the reason: 24 for stop, 23
                // for speech timeout, or the VAD result 21 or 22.
                RecognizeError error = (RecognizeError) message.obj;
                if (owner.resultListener != null) {
                    owner.resultListener.onEndOfSpeech(error.getCode());
                }
            }
            break;
            case 3: {
                Logger2.info("录音正常开始");
                if (owner.resultListener != null) {
                    owner.resultListener.onStartOfSpeech();
                }
            }
            break;
            case 4:
            case 8: {
                RecognizeError error = (RecognizeError) message.obj;
                if (owner.resultListener != null) {
                    owner.resultListener.onError(error.getCode(),
                            error.getMessage());
                }
            }
            break;
            // The timeout message carries only its text, so the error code -2106 is added here.
            case 16: {
                String text = (String) message.obj;
                if (owner.resultListener != null) {
                    owner.resultListener.onError(-2106, text);
                }
            }
            break;
            default:
                break;
        }
    }
}
