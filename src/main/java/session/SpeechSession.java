package session;

public class SpeechSession extends Session {


    public SpeechSession(final int type) {
        super(type);
        // The settings speech.server.host / speech.server.port (system properties) point it at another server.
        host = System.getProperty("speech.server.host", "asr.server.example");
        port = Integer.getInteger("speech.server.port", 6001);
    }
}
