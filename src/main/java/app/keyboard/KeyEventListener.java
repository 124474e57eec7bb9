package app.keyboard;

/**
 * Key presses of the keyboard view, passed on to its owner (KeyboardPanel).
 */
public interface KeyEventListener {

    void onKeyInput(String value);

    void onShift();

    void onDelete();

    void onNumbers();

    void onSymbols();

    void onLetters();

    void onDone();

    void onReturn();
}
