/*
 * Plain holder for one recognition error: a numeric code and its text, set and read through the
 * accessors.
 */
package app.recognize.error;

/**
 * 识别错误：错误码与描述
 */
public class RecognizeError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
