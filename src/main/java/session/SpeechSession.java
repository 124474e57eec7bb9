package session;

public class SpeechSession extends Session {


    public SpeechSession(final int type) {
        super(type);
        host = "asr.server.example";
        port = 6001;
    }
}
