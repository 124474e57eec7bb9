package com.zenvivo.recognize.library.command;

import com.zenvivo.recognize.library.session.CommunicationService;

/**
 * The commands a recognition session sends to the server besides audio.
 */
public class SessionCommand {
    public static final int CMD_AUDIO_END = 32;
    public static final int CMD_CURRENT_RESULT = 33;
    public static final int CMD_STATUS = 34;

    /** Ends the session on the server (status 0 = done). */
    public static void sendStatus(int status) {
        send(CMD_STATUS, new byte[]{(byte) status});
    }

    /** No more audio: the server answers with the final result. */
    public static void sendAudioEnd() {
        send(CMD_AUDIO_END, new byte[0]);
    }

    /** Asks for the text recognized so far. */
    public static void requestCurrentResult() {
        send(CMD_CURRENT_RESULT, new byte[0]);
    }

    /** The token expired unanswered: the connection is dropped. */
    public static void notifyTokenTimeout() {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.close();
        }
    }

    private static void send(int cmd, byte[] body) {
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.send(cmd, body);
        }
    }
}
