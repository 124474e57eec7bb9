package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.stat.ApiClient2;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import app.download.task.TaskManager;

/**
 * Asks the server to speak the given texts (the video-witness prompts); the answer (the audio
 * addresses) is sent as 3085 with its JSON.
 */
public class TextToSpeechTask extends BaseKaihuRequest {
    private List<String> texts;

    protected TextToSpeechTask(Context context, TaskManager manager) {
        super(context, 12, manager);
    }

    public static TextToSpeechTask ofTexts(Context context, TaskManager manager, List<String> texts) {
        TextToSpeechTask task = new TextToSpeechTask(context, manager);
        task.texts = texts;
        return task;
    }

    @Override
    protected void execute() {
        ApiClient2 client = ApiClient2.getInstance();
        Map<String, String> values = new ArrayMap<>();
        values.put("texts", TextUtils.join("|", texts));
        sendRequest(client.createRequest(client.getKhApiUrl(), "textToSpeech", values));
    }

    @Override
    protected boolean parseData(JSONObject json) {
        sendMessage(3085, json);
        return true;
    }
}
