package com.evtanix.plat.kaihu.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the account-opening server (the khapi/qsapi "index.php?action=..." interface).
 * A small HTTP/1.1 server on the loopback address of this machine, on a free port. It answers
 * every action with JSON computed from the request: what a request submits is stored and
 * returned when queried (the stored fields come back at top level and under "data"), a
 * submission for the current step moves the flow to the next step ("curr_step", "next_step",
 * "steps"), the video queue counts down with each poll, and a request without an action is
 * refused (error_no "-1"), as is a phone code ("Register") sent empty. The risk test ("Testpaper")
 * is scored from the answers sent against the paper "getTestpaper" serves, and answered with the
 * risk level. The depository bank list comes from a fixed table. Both answer forms the client
 * reads are given: error_no/error_info and code/msg.
 * <p>
 * Start: {@code KaihuServer.startAndPoint()} starts it and sets the client setting
 * {@code kaihu.server.url} (read where the client builds its base URL) to its address.
 */
public class KaihuServer {
    public static final String SERVER_URL_KEY = "kaihu.server.url";

    /** The flow, in the order of the client's step table. */
    static final List<String> STEPS = Arrays.asList("Register", "Sendpic", "updateClientInfo",
            "updateOpenBranch", "reqVideo", "videoResult", "certinstall", "Testpaper",
            "AgreementSign", "openStockAccount", "setPassword", "openThirdPartyAccount",
            "Revisitpaper", "OpenAccountApply", "Addface", "Revenue", "liveIdentify", "pose",
            "TestResult", "Riskbook", "Confirmation", "research", "sendpicOther",
            "openAccountResult");

    private static final List<String> COMMON = Arrays.asList("action", "app_version", "platform",
            "deviceid", "ths_userid", "ths_username", "sys_version", "channel", "screen_widhei",
            "network", "sc_version", "sdk_version");

    private static KaihuServer running;

    private final ServerSocket socket;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int step;

    public KaihuServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "kaihu-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts one server (once) and points the client at it. */
    public static synchronized KaihuServer startAndPoint() throws IOException {
        if (running == null) {
            running = new KaihuServer();
        }
        System.setProperty(SERVER_URL_KEY, running.getBaseUrl());
        return running;
    }

    public String getBaseUrl() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
    }

    /** Actions received, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized String getField(String name) {
        return fields.get(name);
    }

    public synchronized String getCurrentStep() {
        return step < STEPS.size() ? STEPS.get(step) : "";
    }

    /** Forgets what was submitted: the flow starts again at its first step. */
    public synchronized void reset() {
        fields.clear();
        counters.clear();
        requests.clear();
        step = 0;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "kaihu-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new LinkedHashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int i = line.indexOf(':');
                    if (i > 0) {
                        headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
                    }
                }
                byte[] body = readBody(in, headers);
                String target = requestLine.split(" ")[1];
                Map<String, String> params = new LinkedHashMap<>();
                int q = target.indexOf('?');
                if (q >= 0) {
                    parseForm(target.substring(q + 1), params);
                }
                String type = headers.get("content-type");
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, type, params);
                } else if (body.length > 0) {
                    parseForm(new String(body, "UTF-8"), params);
                }
                byte[] answer = answer(params).getBytes("UTF-8");
                String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\n"
                        + "Content-Length: " + answer.length + "\r\n\r\n";
                out.write(head.getBytes("UTF-8"));
                out.write(answer);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException | JSONException e) {
            // connection dropped by the client
        }
    }

    /** The answer to one request, computed from its parameters and what was stored before. */
    synchronized String answer(Map<String, String> params) throws JSONException {
        String action = params.get("action");
        JSONObject json = new JSONObject();
        if ((action == null || action.isEmpty()) && params.containsKey("serviceKey")) {
            return answerPaService(params);
        }
        if ((action == null || action.isEmpty()) && params.containsKey("flist[0].fileType")) {
            return answerPaUpload(params);
        }
        if (action == null || action.isEmpty()) {
            json.put("error_no", "-1").put("error_info", "未知的请求").put("code", "-1").put("msg", "未知的请求");
            return json.toString();
        }
        requests.add(action);
        String code = params.get("mobile_code");
        if ("Register".equals(action) && params.containsKey("mobile_code") && (code == null || code.isEmpty())) {
            json.put("error_no", "-1").put("error_info", "验证码错误").put("code", "-1").put("msg", "验证码错误");
            return json.toString();
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!COMMON.contains(e.getKey()) && e.getValue() != null) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        int index = STEPS.indexOf(action);
        if (index < 0 && action.startsWith("upload")) {
            index = STEPS.indexOf(action.substring("upload".length()));
        }
        if (index >= 0 && index >= step) {
            step = index + 1;
        }
        if ("Testpaper".equals(action)) {
            score(params.get("answers"));
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            data.put(e.getKey(), e.getValue());
            json.put(e.getKey(), e.getValue());
        }
        if ("getBrokerRank".equals(action) || "getBrokerDetail".equals(action)) {
            return answerBrokers(action, params.get("qsid"));
        }
        if ("lineup".equals(action) || "getQueue".equals(action)) {
            int polls = counters.containsKey(action) ? counters.get(action) + 1 : 0;
            counters.put(action, polls);
            int position = Math.max(0, 2 - polls);
            json.put("status", position == 0 ? "1" : "0").put("waitPosition", position)
                    .put("waitNum", position).put("waitMsec", 10);
            if (position == 0) {
                counters.remove(action);
            }
        }
        if ("getVideoInfo".equals(action)) {
            json.put("reqVideo_url", getBaseUrl() + "khapi/index.php?action=reqVideo");
            json.put("videoResource_url", getBaseUrl() + "khapi/index.php?action=lineup");
        }
        if ("getTestpaper".equals(action)) {
            JSONArray paper = paper();
            json.put("list", paper);
            data.put("resultList", paper);
        }
        if ("getBankList".equals(action)) {
            JSONArray banks = new JSONArray();
            for (String[] b : BANKS) {
                banks.put(new JSONObject().put("bank_no", b[0]).put("bank_name", b[1]));
            }
            data.put("list", banks);
        }
        if ("getKvps".equals(action) && params.get("key") != null) {
            data.put(params.get("key"), fields.containsKey("value") ? fields.get("value") : "");
        }
        JSONArray steps = new JSONArray();
        for (String s : STEPS) {
            steps.put(s);
        }
        String current = step < STEPS.size() ? STEPS.get(step) : "";
        json.put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", action).put("curr_step", current)
                .put("next_step", step + 1 < STEPS.size() ? STEPS.get(step + 1) : "")
                .put("steps", steps).put("data", data);
        return json.toString();
    }

    /** The depository banks of the brokers ("getBankList"): bank number, name. */
    static final String[][] BANKS = {{"1", "示例银行"}, {"2", "样本银行"}};

    /** The brokers this server opens accounts for: id, name, head office, commission rate. */
    static final String[][] BROKERS = {{"339", "示例证券", "上海", "0.00025"}, {"59", "样本证券", "北京", "0.0003"}};

    private static JSONObject broker(String[] b) throws JSONException {
        return new JSONObject().put("broker_id", b[0]).put("broker_name", b[1]).put("headquarter", b[2])
                .put("commission", b[3]).put("online_status", 1).put("offline_tip", "");
    }

    /** The broker list (ranked as listed), or one broker's detail by its id. */
    private String answerBrokers(String action, String qsId) throws JSONException {
        JSONObject json = new JSONObject().put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", action);
        if ("getBrokerRank".equals(action)) {
            JSONArray list = new JSONArray();
            for (String[] b : BROKERS) {
                list.put(broker(b));
            }
            return json.put("data", list).toString();
        }
        for (String[] b : BROKERS) {
            if (b[0].equals(qsId)) {
                return json.put("data", broker(b)).toString();
            }
        }
        return json.put("error_no", "-1").put("error_info", "券商不存在").put("code", "-1").put("msg", "券商不存在").toString();
    }

    /** The risk test paper: question number -> answer number -> score (answer n scores 2n). */
    static final String[] QUESTIONS = {"您的年龄", "您的投资经验", "您可承受的最大亏损", "您的投资期限", "您的收入来源"};
    static final String[] LEVELS = {"保守型", "谨慎型", "稳健型", "积极型", "激进型"};

    private static JSONArray paper() throws JSONException {
        JSONArray paper = new JSONArray();
        for (int q = 0; q < QUESTIONS.length; q++) {
            JSONObject answers = new JSONObject();
            for (int a = 1; a <= 4; a++) {
                answers.put(String.valueOf(a), "选项" + a);
            }
            paper.put(new JSONObject().put("question_no", String.valueOf(q + 1)).put("question_kind", "0")
                    .put("question_module", "0").put("question_content", QUESTIONS[q]).put("answer_content", answers));
        }
        return paper;
    }

    private static int answerScore(String questionNo, String answerNo) {
        try {
            int q = Integer.parseInt(questionNo.trim());
            int a = Integer.parseInt(answerNo.trim());
            return q >= 1 && q <= QUESTIONS.length && a >= 1 && a <= 4 ? 2 * a : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Scores "question&answer[^answer]|..." (the sum of the chosen answers' scores) and stores the
     * risk level it falls in, as the result page reads it.
     */
    private void score(String answers) {
        int score = 0;
        for (String item : answers == null ? new String[0] : answers.split("\\|")) {
            int i = item.indexOf('&');
            if (i > 0) {
                for (String a : item.substring(i + 1).split("\\^")) {
                    score += answerScore(item.substring(0, i), a);
                }
            }
        }
        int min = 2 * QUESTIONS.length;
        int max = 8 * QUESTIONS.length;
        int level = Math.min(LEVELS.length, Math.max(1, 1 + (score - min) * LEVELS.length / (max - min + 1)));
        int count = counters.containsKey("Testpaper") ? counters.get("Testpaper") + 1 : 1;
        counters.put("Testpaper", count);
        fields.put("paper_score", String.valueOf(score));
        fields.put("risk_level", "C" + level);
        fields.put("corp_risk_level", String.valueOf(level));
        fields.put("risk_level_name", LEVELS[level - 1]);
        fields.put("count", String.valueOf(count));
    }

    /**
     * The PA module's open-account service ("?serviceKey=..."): getNativeAppConfig answers the
     * channel's configuration, pointing its H5 page and picture upload at this server; other keys
     * are refused (responseCode "-1").
     */
    private String answerPaService(Map<String, String> params) throws JSONException {
        String key = params.get("serviceKey");
        requests.add(key);
        JSONObject json = new JSONObject();
        if (!"getNativeAppConfig".equals(key) || params.get("channelId") == null) {
            return json.put("responseCode", "-1").put("responseMsg", "未知的请求").toString();
        }
        String channel = params.get("channelId");
        fields.put("channelId", channel);
        return json.put("responseCode", "0").put("carmeraType", "1").put("serviceUrlType", "1")
                .put("getH5webURL", getBaseUrl() + "oas/static/index/" + channel)
                .put("getCarmeraURL", getBaseUrl() + "oas/upload/" + channel)
                .put("picompressionMin", 0).put("screenshotsType", "0").toString();
    }

    /** The PA module's picture upload (multipart "flist[0].*" fields): stored, answered with responseCode "0". */
    private String answerPaUpload(Map<String, String> params) throws JSONException {
        requests.add("uploadImage");
        for (Map.Entry<String, String> e : params.entrySet()) {
            fields.put(e.getKey(), e.getValue());
        }
        boolean hasData = params.get("flist[0].base64Data") != null && !params.get("flist[0].base64Data").isEmpty();
        return new JSONObject().put("responseCode", hasData ? "0" : "-1")
                .put("responseMsg", hasData ? "" : "图片为空").toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                buf.write(b);
            }
        }
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            String size;
            while ((size = readLine(in)) != null) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                copy(in, buf, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, buf, Integer.parseInt(headers.get("content-length")));
        }
        return buf.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] b = new byte[4096];
        while (n > 0) {
            int r = in.read(b, 0, Math.min(b.length, n));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            out.write(b, 0, r);
            n -= r;
        }
    }

    static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            params.put(k, v);
        }
    }

    /** Text parts become parameters; a file part is stored as its name and size. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params) throws IOException {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                params.put(name.group(1), file.group(1) + ":" + value.length());
            } else {
                params.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }
}
