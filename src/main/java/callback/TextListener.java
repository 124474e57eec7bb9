package callback;

public interface TextListener {
    void onFailure(String msg);
    void onText(String text);
    void onResult(int accuracy, String text);
}
