package com.evtanix.plat.kaihu.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the account-opening server (the khapi/qsapi "index.php?action=..." interface). A
 * small HTTP/1.1 server on the loopback address of this machine, on a free port. It answers
 * every action with JSON computed from the request: what a request submits is stored and
 * returned when queried (the stored fields come back at top level and under "data"), except the
 * codes and passwords it carries, which are checked and never kept; a submission for the current
 * step moves the flow to the next step ("curr_step", "next_step", "steps"), the video queue
 * counts down with each poll (its last answer names the agent's room), and a request without an
 * action is refused (error_no "-1"), as is a tax declaration ("Revenue") without a resident
 * type. "sendSms" makes a code for the phone and prints it (the gateway's message), which
 * "Register" and the progress query check; "getImageCode" draws a picture code for the client's
 * device (printed too), which "sendSms" checks for a broker that asks for one (a device opening
 * a broker that doesn't forgets its code). The risk test ("Testpaper") is scored from the
 * answers sent against the paper "getTestpaper" serves, and answered with the risk level, its
 * disclosure to sign, its suitability message, and the result's tip ("risk_tip", "level"
 * standing for the level's name) and text ("risk_content", the product risk levels R1 to the
 * level). Fixed tables hold the brokers (their comments and replies, detail pages, hall
 * businesses, activities, picture-code step, agreements), the home page's modules and entries,
 * the client settings, the depository banks, branches, personal-data dictionaries, the risk and
 * return-visit papers, the app's sign-in accounts, and the business hall's fund accounts with
 * their holders' bank cards. Both answer forms the client reads are given: error_no/error_info
 * and code/msg. Each broker's account-opening page ("kh_h5") is a plain HTML page served here
 * under "/kh/", and so is each of its agreements; "getIp" answers the address the request came
 * from; the progress query is computed from what the client submitted before; the client info
 * sent by "updateClientInfo" is kept per client, which "getIdcardInfo" answers;
 * "getCertProtocol" answers the certificate agreement (its text under "url") of the broker that
 * "getContract" named, and "getAgreements" lists its account-opening agreements (refused when
 * none was named); "getContract" refuses a broker it doesn't list and, named by "contract" (the
 * risk disclosure step's request), answers the disclosure it names ("fxjs" and the level) as an
 * HTML page ("content"), refusing an unknown one; "getContractDetail" answers the text of the
 * contract named (under "url"), "AgreementSign" keeps the contracts signed as sent ("contract"),
 * and the phone step's "getAgreementList" and "getAgreementContent" the broker's list and the
 * text at a position (an unknown one is refused); "getBankCardList" answers the depository banks
 * of a listed broker; each broker carries its opening hours ("qs_kaihu_time") and service phone
 * ("hotline"). The business hall answers for the fund account signed in ("wtLogin") from the
 * fund-account table as the hall changed it: trade password reset, bank bound or cancelled,
 * second board opened (a second opening, or the board's query after it, is refused with the
 * hall's result).
 * <p>
 * Start: {@code KaihuServer.startAndPoint()} starts it and sets the client setting
 * {@code kaihu.server.url} (read where the client builds its base URL) to its address.
 */
public class KaihuServer {
    public static final String SERVER_URL_KEY = "kaihu.server.url";

    /**
     * The flow this broker runs, keys of the client's step table: the tax declaration after the
     * personal data, the risk result and disclosure after the test, the result after the return visit.
     */
    static final List<String> STEPS = Arrays.asList("Register", "Sendpic", "updateClientInfo",
            "Revenue", "updateOpenBranch", "reqVideo", "videoResult", "certinstall", "Testpaper",
            "TestResult", "Riskbook", "AgreementSign", "openStockAccount", "setPassword",
            "openThirdPartyAccount", "Revisitpaper", "openAccountResult");

    private static final List<String> COMMON = Arrays.asList("action", "app_version", "platform",
            "deviceid", "ths_userid", "ths_username", "sys_version", "channel", "screen_widhei",
            "network", "sc_version", "sdk_version");

    /** The codes and passwords a client sends: checked where the server checks them, never kept among the fields. */
    private static final List<String> SECRETS = Arrays.asList("mobile_code", "image_code", "password",
            "login_pwd", "trade_pwd", "fund_pwd", "bank_pwd", "bank_password");

    private static KaihuServer running;

    private final ServerSocket socket;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int step;
    /** The phone the flow was registered with ("Register"). */
    private String applicant;
    /** The SMS code last sent to each phone ("sendSms"). */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The picture code drawn for each client's device ("getImageCode"), until it is checked. */
    private final Map<String, String> pictureCodes = new LinkedHashMap<>();
    private String lastPictureCode;
    /** The personal data each client's device sent ("updateClientInfo"), which "getIdcardInfo" answers. */
    private final Map<String, JSONObject> clientInfos = new LinkedHashMap<>();
    /**
     * The broker the ID-card step named ("getContract"), whose certificate agreement
     * "getCertProtocol" answers and whose account-opening agreements "getAgreements" lists.
     */
    private String broker;
    private final Random random = new Random();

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

    /** The SMS code last sent to the phone, as the printed line tells it. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The picture code last drawn, as the picture (and the printed line) shows it. */
    public synchronized String getPictureCode() {
        return lastPictureCode;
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
        applicant = null;
        funds.clear();
        client = null;
        identified = false;
        smsCodes.clear();
        pictureCodes.clear();
        lastPictureCode = null;
        clientInfos.clear();
        broker = null;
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
                String path = q >= 0 ? target.substring(0, q) : target;
                boolean page = path.startsWith("/kh/") || path.startsWith("/yyb/");
                String text = !page ? answer(params, c.getInetAddress().getHostAddress())
                        : path.startsWith("/yyb/") ? branchPage(path) : brokerPage(path);
                byte[] answer = (text == null ? "" : text).getBytes("UTF-8");
                String head = "HTTP/1.1 " + (text == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
                        + (page ? "text/html" : "application/json") + "; charset=UTF-8\r\n"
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

    /**
     * The answer to one request, computed from its parameters and what was stored before; caller:
     * the address the request came from.
     */
    synchronized String answer(Map<String, String> params, String caller) throws JSONException {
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
        String refused = checkCodes(action, params);
        if (refused != null) {
            return refused;
        }
        if ("getImageCode".equals(action)) {
            return answerImageCode(String.valueOf(params.get("deviceid")));
        }
        if ("getIp".equals(action)) {
            return ok(action).put("data", caller).toString();
        }
        if ("queryProgress".equals(action)) {
            return answerProgress(params.get("mobile_no"));
        }
        if ("getBrokerCommentDetail".equals(action)) {
            return answerCommentDetail(params.get("comment_id"));
        }
        if ("getKvps".equals(action)) {
            return answerKvps(params.get("key"));
        }
        if (Arrays.asList("getAgreements", "getContractDetail", "getAgreementList", "getAgreementContent").contains(action)
                || "getContract".equals(action) && params.containsKey("contract")) {
            return answerAgreements(action, params);
        }
        if ("openGemBoard".equals(action) || "resetPassword".equals(action)) {
            return answerHall(action, params);
        }
        if (Arrays.asList("queryGemBoard", "queryThirdBank", "bindThirdParty", "cancelThirdBank").contains(action)) {
            return answerFundAccount(action, params);
        }
        String refusal = signIn(action, params);
        if (refusal != null) {
            return refusedAnswer(action, refusal);
        }
        String device = String.valueOf(params.get("deviceid"));
        if ("getBrokerDetail".equals(action) && !PICTURE_CODE_BROKERS.contains(params.get("qsid"))) {
            pictureCodes.remove(device); // its phone step asks for no picture code, so "sendSms" checks none
        }
        if ("updateClientInfo".equals(action)) {
            JSONObject info;
            try {
                info = new JSONObject(String.valueOf(params.get("client_info")));
            } catch (JSONException e) {
                info = new JSONObject();
            }
            if (info.optString("client_name").isEmpty() || info.optString("id_no").isEmpty()) {
                return refusedAnswer(action, "姓名和身份证号不能为空");
            }
            clientInfos.put(device, info);
        }
        if ("getBankCardList".equals(action) && brokerName(params.get("qsid")) == null) {
            return refusedAnswer(action, "券商不存在");
        }
        if ("getContract".equals(action) && brokerName(params.get("param")) == null) {
            return refusedAnswer(action, "券商不存在");
        }
        if ("Revenue".equals(action) && (params.get("residentType") == null || params.get("residentType").isEmpty())) {
            return refusedAnswer(action, "请选择税收居民身份");
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!COMMON.contains(e.getKey()) && !SECRETS.contains(e.getKey()) && e.getValue() != null) {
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
        if ("Register".equals(action)) {
            applicant = params.get("mobile_no");
        }
        if ("videoResult".equals(action) && params.get("code") != null) {
            fields.put("video_code", params.get("code"));
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            data.put(e.getKey(), e.getValue());
            json.put(e.getKey(), e.getValue());
        }
        if ("getBrokerComments".equals(action)) {
            return answerComments(params);
        }
        if ("getModules".equals(action) || "getOperations".equals(action) || "getNearest".equals(action)) {
            return answerHome(action, params);
        }
        if ("getBrokerRank".equals(action) || "getBrokerDetail".equals(action)) {
            return answerBrokers(action, params.get("qsid"));
        }
        if ("getWtList".equals(action)) {
            return answerWtList();
        }
        if ("lineup".equals(action) || "getQueue".equals(action)) {
            int polls = counters.containsKey(action) ? counters.get(action) + 1 : 0;
            counters.put(action, polls);
            int position = Math.max(0, 2 - polls);
            json.put("status", position == 0 ? "1" : "0").put("waitPosition", position)
                    .put("waitNum", position).put("waitMsec", 10);
            if (position == 0) {
                counters.remove(action);
                // The agent's room on the video server (the AnyChat stand-in), the client logging in by its phone.
                json.put("param", new JSONObject().put("anychatIp", socket.getInetAddress().getHostAddress())
                        .put("anychatPort", 8906).put("roomId", requests.size()).put("loginName", fields.get("mobile_no")));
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
        if ("Testpaper".equals(action)) {
            // The risk disclosure the client signs, the suitability message, and the result's tip (the
            // client puts the level's name for "level") and text, for the level it was given.
            data.put("reveal_protocal", new JSONArray().put(new JSONObject().put("econtract_no", "fxjs" + fields.get("corp_risk_level"))
                    .put("econtract_name", "风险揭示书（" + fields.get("risk_level_name") + "）")))
                    .put("suit_detail", "您的风险承受能力为" + fields.get("risk_level_name") + "，适合购买风险等级为R"
                            + fields.get("corp_risk_level") + "及以下的产品")
                    .put("risk_tip", "您的风险承受能力等级为level")
                    .put("risk_content", "适合您的产品和服务风险等级为R1至R" + fields.get("corp_risk_level"));
        }
        if ("getContract".equals(action) && params.containsKey("param")) {
            // The account-opening agreement the broker (param) has signed on the ID-card step.
            data.put("econtract_no", "khxy" + params.get("param")).put("econtract_name", "开户协议");
            broker = params.get("param");
        }
        if ("getCertProtocol".equals(action)) {
            // The certificate agreement of the broker "getContract" named, as the text its dialog shows ("url").
            String name = brokerName(broker);
            if (name == null) {
                return refusedAnswer(action, "券商不存在");
            }
            data.put("url", name + "数字证书协议：本人同意由" + name + "为本人申请数字证书，用于网上开户时签署电子协议。");
        }
        if ("getIdcardInfo".equals(action) && clientInfos.containsKey(device)) {
            data = clientInfos.get(device);
        }
        if ("getRevisitpaper".equals(action)) {
            JSONArray paper = new JSONArray();
            for (int q = 0; q < REVISIT.length; q++) {
                paper.put(new JSONObject().put("question_no", q + 1).put("question_content", REVISIT[q][0])
                        .put("answer_content", new JSONObject().put("1", REVISIT[q][1]).put("2", REVISIT[q][2]))
                        .put("default_answer", "1"));
            }
            data.put("list", paper);
        }
        if ("getBankList".equals(action) || "getBankCardList".equals(action)) {
            JSONArray banks = new JSONArray();
            for (String[] b : BANKS) {
                banks.put(new JSONObject().put("bank_no", b[0]).put("bank_name", b[1]).put("need_trade_pwd", "1"));
            }
            data.put("list", banks);
        }
        if ("getDict".equals(action)) {
            JSONArray dict = new JSONArray();
            for (String[] names : DICT) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < names.length; i++) {
                    items.put(new JSONObject().put("code", String.valueOf(i + 1)).put("name", names[i]));
                }
                dict.put(items);
            }
            data.put("dict", dict);
        }
        if ("getBranchList".equals(action)) {
            JSONArray branches = new JSONArray();
            for (String[] b : BRANCHES) {
                branches.put(new JSONObject().put("branch_no", b[0]).put("branch_name", b[1]).put("address", b[2]));
            }
            data.put("list", branches).put("qs_default_branch", BRANCHES[0][0]);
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

    /**
     * The codes an action carries: the picture code ("image_code") of "sendSms", once one was drawn
     * for the client's device (until the device opens a broker that asks for none, "getBrokerDetail")
     * or one is sent, must be the one drawn (it is used up by the check); the
     * SMS code ("mobile_code") of "Register" and "queryProgress" must be the one last sent to the
     * phone. "sendSms" then sends a new code to the phone (or, sent without one, to the phone sent
     * before) and prints it. Null: the codes pass.
     */
    private String checkCodes(String action, Map<String, String> params) throws JSONException {
        String device = String.valueOf(params.get("deviceid"));
        String picture = params.get("image_code") == null ? "" : params.get("image_code");
        String message = null;
        if ("sendSms".equals(action) && (pictureCodes.containsKey(device) || !picture.isEmpty())) {
            message = picture.equals(pictureCodes.remove(device)) ? null : "图形验证码错误";
        }
        String phone = params.containsKey("mobile_no") ? params.get("mobile_no") : fields.get("mobile_no");
        if (message == null && "sendSms".equals(action)) {
            if (phone == null || phone.isEmpty()) {
                message = "手机号码不能为空";
            } else {
                smsCodes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                System.out.println("KaihuServer: SMS code for " + phone + ": " + smsCodes.get(phone));
            }
        }
        if (Arrays.asList("Register", "queryProgress").contains(action)
                && (phone == null || !smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(params.get("mobile_code")))) {
            message = "验证码错误";
        }
        return message == null ? null : refusedAnswer(action, message);
    }

    /** Digits 0-9 as 3x5 dots, row by row ("1" a dot), for the picture codes. */
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
            "111101111001111"};

    /** A new picture code for the client's device, printed and answered as a PNG of its digits (base64 "image"). */
    private String answerImageCode(String client) throws JSONException {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pictureCodes.put(client, code);
        lastPictureCode = code;
        System.out.println("KaihuServer: picture code for device " + client + ": " + code);
        BufferedImage image = new BufferedImage(4 + 12 * code.length(), 19, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = (x - 4) % 12 / 3;
                int row = (y - 2) / 3;
                boolean dot = x >= 4 && y >= 2 && col < 3 && row < 5
                        && DIGITS[code.charAt((x - 4) / 12) - '0'].charAt(row * 3 + col) == '1';
                image.setRGB(x, y, dot ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ok("getImageCode").put("data", new JSONObject().put("image",
                Base64.getEncoder().encodeToString(png.toByteArray()))).toString();
    }

    /** The personal-data dictionaries ("getDict"), by type: education, job, trade, property, nation. */
    static final String[][] DICT = {{"本科", "大专", "高中"}, {"职员", "教师"}, {"金融业", "制造业", "信息技术"},
            {"10万元以下", "10万至50万元", "50万元以上"}, {"汉族", "回族", "满族"}};

    /** The broker's branches ("getBranchList", the first is its default): number, name, address. */
    static final String[][] BRANCHES = {{"1001", "上海示例路营业部", "上海市示例路1号"}, {"1002", "北京样本街营业部", "北京市样本街2号"}};

    /** The return-visit paper ("getRevisitpaper"): question, the answer required (1), the other (2). */
    static final String[][] REVISIT = {{"您是否本人自愿开立证券账户", "是", "否"}, {"开户过程中是否有人向您承诺投资收益", "没有", "有"}};

    /**
     * The depository banks of the brokers ("getBankList", and "getBankCardList" for the phone step's
     * supported banks): bank number, name; each binds with the trade password.
     */
    static final String[][] BANKS = {{"1", "示例银行"}, {"2", "样本银行"}};

    /**
     * The brokers this server opens accounts for: id, name, head office, commission rate, name initials, opening
     * hours, service phone (made up).
     */
    static final String[][] BROKERS = {{"339", "示例证券", "上海", "0.00025", "slzq", "交易日 9:00-16:00", "95039"},
            {"59", "样本证券", "北京", "0.0003", "ybzq", "工作日 8:30-17:30", "95059"}};

    /** The brokers whose phone step asks for a picture code before the SMS ("qs_need_imgcode"). */
    static final List<String> PICTURE_CODE_BROKERS = Arrays.asList("59");

    /**
     * A broker's row: its score is the mean of its comments' scores, its labels name its head
     * office and commission, its account-opening page ("kh_h5") is served by this server, its
     * opening hours ("qs_kaihu_time") are shown before the video witness, and its service phone
     * ("hotline") is shown on the phone step and dialled from the hall's result page.
     */
    private JSONObject broker(String[] b) throws JSONException {
        double sum = 0;
        int count = 0;
        for (String[] c : COMMENTS) {
            if (c[0].equals(b[0])) {
                sum += Double.parseDouble(c[3]);
                count++;
            }
        }
        String rate = new BigDecimal(b[3]).movePointRight(4).stripTrailingZeros().toPlainString();
        return new JSONObject().put("broker_id", b[0]).put("broker_name", b[1]).put("headquarter", b[2])
                .put("commission", b[3]).put("online_status", 1).put("offline_tip", "").put("acronym", b[4])
                .put("score", String.format(Locale.ROOT, "%.1f", count == 0 ? 0 : sum / count))
                .put("labels", new JSONArray().put("总部" + b[2]).put("佣金万分之" + rate))
                .put("kh_h5", new JSONObject().put("h5_url", getBaseUrl() + "kh/" + b[0] + "/index.html")
                        .put("h5_color", "#C62828"))
                .put("busi_list", businesses(b[0]))
                .put("qs_need_imgcode", PICTURE_CODE_BROKERS.contains(b[0]) ? "1" : "0").put("qs_kaihu_time", b[5])
                .put("hotline", b[6]);
    }

    /** The business hall's businesses each broker offers, by the keys its business list names: broker id, keys. */
    static final String[][] BUSINESSES = {{"339", "wt_gem_board", "wt_third_bank", "wt_forget_password"},
            {"59", "wt_third_bank", "wt_forget_password"}};

    private static JSONArray businesses(String brokerId) {
        JSONArray list = new JSONArray();
        for (String[] b : BUSINESSES) {
            if (b[0].equals(brokerId)) {
                list = new JSONArray(Arrays.asList(b).subList(1, b.length));
            }
        }
        return list;
    }

    /** A broker's account-opening page ("/kh/<id>/index.html"): a plain page naming it; null for another path. */
    private static String brokerPage(String path) {
        for (String[] b : BROKERS) {
            if (path.equals("/kh/" + b[0] + "/index.html")) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b[1] + "开户</title></head>"
                        + "<body><h1>" + b[1] + "网上开户</h1><p>总部：" + b[2] + "</p></body></html>";
            }
            for (String[] a : AGREEMENTS) {
                if (path.equals("/kh/" + b[0] + "/" + a[0] + b[0] + ".html")) {
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[1] + "</title></head>"
                            + "<body><p>" + agreementText(b[1], a) + "</p></body></html>";
                }
            }
        }
        return null;
    }

    /**
     * The account-opening agreements of each broker, numbered code and broker id ("khxy339"): code,
     * name, clause (%s: the broker's name).
     */
    static final String[][] AGREEMENTS = {{"khxy", "开户协议", "本人自愿在%s开立证券账户，并遵守证券交易的有关规定。"},
            {"wtdl", "证券交易委托代理协议", "本人委托%s代理买卖证券，并按约定支付佣金。"}};

    /** The agreements a broker's phone step asks to be read, in order: broker id, name, clause. */
    static final String[][] PHONE_AGREEMENTS = {{"59", "网上开户服务协议", "本人通过%s网上开户系统办理开户，所提交的资料真实有效。"},
            {"59", "个人信息授权书", "本人授权%s为开户需要收集和使用本人的个人信息。"}};

    /** An agreement's text: the broker's name, the agreement's name and its clause for that broker. */
    private static String agreementText(String name, String[] agreement) {
        return name + agreement[1] + "：" + String.format(agreement[2], name);
    }

    /**
     * The agreements. "getAgreements": those of the broker "getContract" named ("resultList": number,
     * name, and the page at /kh/<broker id>/<number>.html that shows its text), refused while no broker
     * is named; "getContractDetail":
     * the text ("url") of the one the request names ("contract": the contract, or its number), and
     * "getContract" the HTML page ("content") of the risk disclosure it names ("fxjs" and the
     * level). The phone step's: "getAgreementList", the titles for the broker "qsid" names ("list"), and
     * "getAgreementContent", the text ("content") of its agreement at the position "id". An unknown
     * broker or agreement is refused.
     */
    private String answerAgreements(String action, Map<String, String> params) throws JSONException {
        JSONObject data = new JSONObject();
        if ("getAgreements".equals(action)) {
            if (broker == null) {
                return refusedAnswer(action, "券商不存在");
            }
            JSONArray list = new JSONArray();
            for (String[] a : AGREEMENTS) {
                list.put(new JSONObject().put("econtract_id", a[0] + broker).put("econtract_no", a[0] + broker).put("econtract_name", a[1])
                        .put("econtract_url", getBaseUrl() + "kh/" + broker + "/" + a[0] + broker + ".html"));
            }
            return ok(action).put("data", data.put("resultList", list)).toString();
        }
        String named = String.valueOf(params.get("contract"));
        try {
            named = new JSONObject(named).optString("econtract_no");
        } catch (JSONException e) {
            // named by its number
        }
        if ("getContract".equals(action)) {
            for (int level = 1; level <= LEVELS.length; level++) {
                if (named.equals("fxjs" + level)) {
                    String text = "风险揭示书（" + LEVELS[level - 1] + "）：本人的风险承受能力为" + LEVELS[level - 1]
                            + "，已知晓购买风险等级高于R" + level + "的产品可能带来的损失。";
                    return ok(action).put("data", data.put("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "<title>风险揭示书</title></head><body><p>" + text + "</p></body></html>")).toString();
                }
            }
            return refusedAnswer(action, "协议不存在");
        }
        if ("getContractDetail".equals(action)) {
            for (String[] b : BROKERS) {
                for (String[] a : AGREEMENTS) {
                    if (named.equals(a[0] + b[0])) {
                        return ok(action).put("data", data.put("url", agreementText(b[1], a))).toString();
                    }
                }
            }
            return refusedAnswer(action, "协议不存在");
        }
        String qsid = params.get("qsid");
        String name = brokerName(qsid);
        if (name == null) {
            return refusedAnswer(action, "券商不存在");
        }
        List<String[]> own = new ArrayList<>();
        for (String[] a : PHONE_AGREEMENTS) {
            if (a[0].equals(qsid)) {
                own.add(a);
            }
        }
        if ("getAgreementList".equals(action)) {
            JSONArray list = new JSONArray();
            for (String[] a : own) {
                list.put(new JSONObject().put("title", a[1]));
            }
            return ok(action).put("data", data.put("list", list)).toString();
        }
        String at = params.get("id");
        for (int i = 0; i < own.size(); i++) {
            if (String.valueOf(i).equals(at)) {
                return ok(action).put("data", data.put("content", agreementText(name, own.get(i)))).toString();
            }
        }
        return refusedAnswer(action, "协议不存在");
    }

    /** The branch finder ("/yyb/index.html", the "yyb_url" setting): the branches with their addresses; null for another path. */
    private static String branchPage(String path) {
        if (!path.equals("/yyb/index.html")) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (String[] b : BRANCHES) {
            list.append("<li>").append(b[1]).append("：").append(b[2]).append("</li>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>查找营业部</title></head>"
                + "<body><h1>营业部</h1><ul>" + list + "</ul></body></html>";
    }

    /** The brokers' detail pages: id, guide (profile HTML), activity HTML ("" = no activity tab). */
    static final String[][] BROKER_PAGES = {{"339", "<p>示例证券开户攻略</p>", "<p>示例证券新客活动</p>"},
            {"59", "<p>样本证券开户攻略</p>", ""}};

    /** A broker's detail: its row plus its guide and activity pages. */
    private static JSONObject pages(JSONObject broker) throws JSONException {
        for (String[] p : BROKER_PAGES) {
            if (p[0].equals(broker.getString("broker_id"))) {
                broker.put("profile", p[1]).put("activity", p[2]).put("show_activity", p[2].isEmpty() ? "0" : "1");
            }
        }
        return broker;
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
                return json.put("data", pages(broker(b))).toString();
            }
        }
        return refusedAnswer(action, "券商不存在");
    }

    /** The broker activities a host may launch the app into (extra "activity_kh"): activity key, broker id. */
    static final String[][] ACTIVITIES = {{"kh_activity_339", "339"}};

    /**
     * The version released to clients (the update keys' "latestVersion=...&description=...&forceUpdate=..."): the
     * version this build reports (CommonUtil.getAppVersion), so the client's check finds no newer one.
     */
    static final String RELEASE = "latestVersion=V10.20.01&description=优化开户流程|修复已知问题&forceUpdate=0";

    /**
     * The client settings ("getKvps"), for each key of the comma-joined "key" asked for: the brokers
     * ("|"-joined ids) with local ID-card OCR, bank-card OCR, speech recognition, face detection,
     * WebRTC or the OCR eclipsing check switched on (none); the ID-card photo tip; the branch
     * finder's title and page; the released version, for the app and the plug-in; and each activity,
     * as the JSON text {"data":{its broker's detail}}. A key not in the table is left out of "data",
     * which the client reads as empty (an activity: ended).
     */
    private String answerKvps(String keys) throws JSONException {
        Map<String, String> table = new LinkedHashMap<>();
        for (String feature : new String[]{"enable_local_ocr", "card_local_ocr", "enable_speech_recogn",
                "enable_face_detection", "enable_webrtc", "enable_ocr_check_eclipsing"}) {
            table.put(feature, "");
        }
        table.put("idcard_tp", "请上传本人有效期内的二代身份证正反面照片，四角完整、字迹清晰");
        table.put("yyb_title", "查找营业部");
        table.put("yyb_url", getBaseUrl() + "yyb/index.html");
        table.put("gp_app_update", RELEASE);
        table.put("gp_sdk_update", RELEASE);
        for (String[] a : ACTIVITIES) {
            for (String[] b : BROKERS) {
                if (b[0].equals(a[1])) {
                    table.put(a[0], new JSONObject().put("data", pages(broker(b))).toString());
                }
            }
        }
        JSONObject data = new JSONObject();
        for (String key : keys == null ? new String[0] : keys.split(",")) {
            if (table.containsKey(key)) {
                data.put(key, table.get(key));
            }
        }
        return ok("getKvps").put("data", data).toString();
    }

    /** The brokers' trading entries ("getWtList"): each broker with its head office and rate, and its trading page. */
    private String answerWtList() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] b : BROKERS) {
            list.put(new JSONObject().put("wt_qs_id", b[0]).put("wt_qs_name", b[1]).put("wt_qs_logo_url", "")
                    .put("wt_qs_publicity", "总部" + b[2] + "，佣金" + b[3]).put("wt_qs_jump_url", "https://kaihu.example/wt/" + b[0]));
        }
        return new JSONObject().put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", "getWtList").put("data", list).toString();
    }

    /** Client comments on the brokers: broker id, client, comment, score, date ("我" marks the client's own). */
    static final String[][] COMMENTS = {
            {"339", "张*", "开户很快", "5", "2026-12-01"}, {"339", "李*", "视频见证顺利", "4", "2026-12-02"},
            {"339", "王*", "佣金低", "5", "2026-12-03"}, {"339", "我", "客服耐心", "4", "2026-12-04"},
            {"339", "赵*", "界面清楚", "4", "2026-12-05"}, {"339", "钱*", "审核快", "5", "2026-12-06"},
            {"339", "孙*", "一次通过", "5", "2026-12-07"}, {"339", "周*", "步骤不多", "3", "2026-12-08"},
            {"339", "吴*", "银行绑定方便", "4", "2026-12-09"}, {"339", "郑*", "推荐", "5", "2026-12-10"},
            {"339", "我", "还会再来", "5", "2026-12-11"}, {"339", "冯*", "整体满意", "4", "2026-12-12"},
            {"59", "陈*", "服务好", "4", "2026-12-01"}};

    /** The broker's replies to comments: comment number (its place in COMMENTS, from 1), reply, reply date. */
    static final String[][] REPLIES = {{"4", "感谢您的认可，我们会继续改进服务", "2026-12-05"},
            {"11", "期待再次为您服务", "2026-12-12"}};

    /** One comment, by its number, with its broker's name and reply ("getBrokerCommentDetail"). */
    private String answerCommentDetail(String id) throws JSONException {
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > COMMENTS.length) {
            return refusedAnswer("getBrokerCommentDetail", "评论不存在");
        }
        JSONObject data = new JSONObject().put("comment", COMMENTS[n - 1][2])
                .putOpt("qs_name", brokerName(COMMENTS[n - 1][0]));
        for (String[] r : REPLIES) {
            if (r[0].equals(id)) {
                data.put("reply", r[1]).put("reply_time", r[2]);
            }
        }
        return ok("getBrokerCommentDetail").put("data", data).toString();
    }

    /**
     * The progress of the opening made with the phone asked about ("queryProgress"): "5" no flow
     * registered with it, "4" under way (the flow not yet at its result); once applied, "1" (being
     * checked) at the first query, and after it "2" opened, with a fund account made of the branch
     * chosen and the phone, or "3" failed when the agent did not pass the video witness.
     */
    private String answerProgress(String phone) throws JSONException {
        JSONObject data = new JSONObject();
        String state = phone == null || !phone.equals(applicant) ? "5"
                : step < STEPS.indexOf("openAccountResult") ? "4" : null;
        if (state == null) {
            int queries = counters.containsKey("queryProgress") ? counters.get("queryProgress") + 1 : 0;
            counters.put("queryProgress", queries);
            boolean passed = !fields.containsKey("video_code") || "1".equals(fields.get("video_code"));
            state = queries == 0 ? "1" : passed ? "2" : "3";
        }
        data.put("is_openstate", state);
        if ("2".equals(state)) {
            String branch = fields.containsKey("branch_id") ? fields.get("branch_id") : "";
            data.put("cuacct_code", branch + phone.substring(Math.max(0, phone.length() - 6)))
                    .put("banktype", fields.get("bank_no"));
        } else if ("3".equals(state)) {
            data.put("answer", "视频见证未通过");
        }
        return ok("queryProgress").put("data", data).toString();
    }

    /**
     * The business hall's results, as its result page reads them (success, retry, title, message):
     * the second board ("openGemBoard") opens for the fund account signed in ("wtLogin") and its
     * trade password, and the opening is recorded (opened before, it is refused); the passwords
     * ("resetPassword") are reset, an empty one not, once the client's identity was checked
     * ("checkUserInfo"): the trade password in the fund account's row (no action checks the fund
     * password, which is not kept).
     */
    private String answerHall(String action, Map<String, String> params) throws JSONException {
        String account = client == null ? null : client[0];
        JSONObject data = new JSONObject();
        boolean done;
        if ("openGemBoard".equals(action)) {
            done = account != null && account.equals(params.get("account_id")) && client[1].equals(params.get("trade_pwd"));
            if (done && "1".equals(client[5])) {
                return gemBoardOpened(action);
            }
            data.put("title", done ? "创业板开通成功" : "创业板开通失败").put("message", done
                    ? "资金账号" + account + "已开通创业板交易权限" : "资金账号或交易密码与登录时不符");
            if (done) {
                client[5] = "1";
            }
        } else {
            String trade = params.get("trade_pwd") == null ? "" : params.get("trade_pwd");
            String fund = params.get("fund_pwd") == null ? "" : params.get("fund_pwd");
            done = identified && !(trade + fund).isEmpty();
            String which = trade.isEmpty() ? "资金密码" : fund.isEmpty() ? "交易密码" : "交易密码和资金密码";
            data.put("title", done ? "密码重置成功" : "密码重置失败").put("message", done
                    ? "资金账号" + account + "的" + which + "已重置" : "请先核对身份信息并设置新密码");
            if (done && !trade.isEmpty()) {
                client[1] = trade;
            }
        }
        return ok(action).put("data", data.put("success", done).put("retry", !done)).toString();
    }

    /** The accounts of the app's own sign-in ("login"): account, password. */
    static final String[][] ACCOUNTS = {{"13800000001", "pw1234"}, {"13800000002", "kh5678"}};

    /**
     * The business hall's fund accounts: fund account, trade password, holder's name, ID number,
     * the bank it deposits with ("" none), its second board opened ("1", "" not).
     */
    static final String[][] FUND_ACCOUNTS = {{"31000123", "135792", "张三", "110105199003071239", "1", ""},
            {"31000456", "246813", "李四", "310104198805120019", "", ""}};

    /** The fund account holders' bank cards: fund account, bank number, card number. */
    static final String[][] CARDS = {{"31000123", "1", "6222001234"}, {"31000123", "2", "6228005678"},
            {"31000456", "2", "6228004321"}};

    /**
     * The fund accounts as they are now (trade password reset, bank bound or cancelled, second board
     * opened), by fund account.
     */
    private final Map<String, String[]> funds = new LinkedHashMap<>();
    /** The fund account signed in to the business hall, null before. */
    private String[] client;
    /** The signed-in client's identity was checked ("checkUserInfo"). */
    private boolean identified;

    private String[] fund(String account) {
        if (funds.isEmpty()) {
            for (String[] f : FUND_ACCOUNTS) {
                funds.put(f[0], f.clone());
            }
        }
        return account == null ? null : funds.get(account);
    }

    /**
     * Checks a sign-in against the tables: "login" an account and its password; "wtLogin" a fund
     * account and its trade password; "checkUserInfo" a fund account with its holder's name and ID
     * number (which lets its passwords be reset). The refusal; null when it matched or is no sign-in.
     */
    private String signIn(String action, Map<String, String> params) {
        if ("login".equals(action)) {
            for (String[] a : ACCOUNTS) {
                if (a[0].equals(params.get("account")) && a[1].equals(params.get("password"))) {
                    return null;
                }
            }
            return "账号或密码错误";
        }
        boolean login = "wtLogin".equals(action);
        if (!login && !"checkUserInfo".equals(action)) {
            return null;
        }
        String[] f = fund(params.get("fund_account"));
        if (f == null || (login ? !f[1].equals(params.get("trade_pwd"))
                : !f[2].equals(params.get("name")) || !f[3].equalsIgnoreCase(params.get("id_no")))) {
            return login ? "资金账号或交易密码错误" : "姓名或身份证号与资金账号不符";
        }
        client = f;
        identified = !login;
        return null;
    }

    /** A broker's name by its id; null for one not listed. */
    private static String brokerName(String id) {
        for (String[] b : BROKERS) {
            if (b[0].equals(id)) {
                return b[1];
            }
        }
        return null;
    }

    /** A bank's name by its number ("getBankList"'s table); the number for one not listed. */
    private static String bankName(String bankNo) {
        for (String[] b : BANKS) {
            if (b[0].equals(bankNo)) {
                return b[1];
            }
        }
        return bankNo;
    }

    /** The card the fund account's holder has at the bank, null for none. */
    private static String card(String account, String bankNo) {
        for (String[] c : CARDS) {
            if (c[0].equals(account) && c[1].equals(bankNo)) {
                return c[2];
            }
        }
        return null;
    }

    /**
     * The signed-in fund account's second board and depository bank: "queryGemBoard" is refused once
     * it was opened, with the result page's fields; "queryThirdBank" answers the bank it deposits with and the holder's
     * card there (no "bankId": none); "bindThirdParty" binds the bank sent where the holder has a
     * card, the account having none yet, with its trade password; "cancelThirdBank" cancels the
     * bound bank and card sent. The last two answer the result page's fields; before a sign-in each
     * is refused.
     */
    private String answerFundAccount(String action, Map<String, String> params) throws JSONException {
        if (client == null) {
            return refusedAnswer(action, "请先登录资金账号");
        }
        JSONObject data = new JSONObject();
        String bank = "bindThirdParty".equals(action) ? params.get("bankId") : client[4];
        String card = card(client[0], bank);
        if ("queryGemBoard".equals(action) && "1".equals(client[5])) {
            return gemBoardOpened(action);
        } else if ("queryThirdBank".equals(action) && !bank.isEmpty()) {
            data.put("bankId", bank).put("cardNo", card);
        } else if ("cancelThirdBank".equals(action)) {
            if (bank.isEmpty() || !bank.equals(params.get("bankId")) || !card.equals(params.get("cardNo"))) {
                return refusedAnswer(action, "存管银行或银行卡号与绑定的不符");
            }
            client[4] = "";
            data.put("success", true).put("title", "存管银行已解除").put("message",
                    bankName(bank) + "（尾号" + card.substring(card.length() - 4) + "）已解除资金账号" + client[0] + "的存管");
        } else if ("bindThirdParty".equals(action)) {
            String why = bank == null || bank.isEmpty() ? "请选择存管银行" : card == null ? "您在" + bankName(bank) + "没有银行卡"
                    : !client[4].isEmpty() ? "资金账号" + client[0] + "已有存管银行" : !client[1].equals(params.get("trade_pwd"))
                    ? "交易密码错误" : null;
            if (why == null) {
                client[4] = bank;
            }
            data.put("success", why == null).put("retry", why != null)
                    .put("title", why == null ? "三方存管设置成功" : "三方存管设置失败").put("message", why != null ? why
                            : "资金账号" + client[0] + "已由" + bankName(bank) + "（尾号" + card.substring(card.length() - 4) + "）存管");
        }
        return ok(action).put("data", data).toString();
    }

    /** The refusal of the signed-in fund account's second board, opened before, with the hall's result page's fields. */
    private String gemBoardOpened(String action) throws JSONException {
        String why = "资金账号" + client[0] + "已开通创业板交易权限，无需重复开通";
        return new JSONObject(refusedAnswer(action, why)).put("data", new JSONObject().put("success", false)
                .put("title", "创业板已开通").put("message", why)).toString();
    }

    private static String refusedAnswer(String action, String why) throws JSONException {
        return ok(action).put("error_no", "-1").put("error_info", why).put("code", "-1").put("msg", why).toString();
    }

    private static JSONObject ok(String action) throws JSONException {
        return new JSONObject().put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", action);
    }

    /**
     * One page (10 a page, "page" from 1) of the comments on the broker "userid" names, newest
     * first; keyword "1" keeps the client's own.
     */
    private String answerComments(Map<String, String> params) throws JSONException {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<String[]> rows = new ArrayList<>();
        for (int i = COMMENTS.length - 1; i >= 0; i--) {
            String[] c = COMMENTS[i];
            if (c[0].equals(params.get("userid")) && (!"1".equals(params.get("keyword")) || "我".equals(c[1]))) {
                rows.add(c);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) {
            String[] c = rows.get(i);
            list.put(new JSONObject().put("broker_id", c[0]).put("client_name", c[1]).put("comment", c[2])
                    .put("score", Double.parseDouble(c[3])).put("created_at", c[4]));
        }
        return new JSONObject().put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", "getBrokerComments").put("data", new JSONObject().put("comment", list)).toString();
    }

    /** The home page's modules, in the order it stacks them ("getModules"). */
    static final String[] MODULES = {"banner", "brokers", "kh_schedule", "vip", "image", "commission_cal",
            "nearest", "prize", "population"};

    /** The home page's operation entries ("getOperations" by type): type, id, title, image, link. */
    static final String[][] OPERATIONS = {
            {"vip", "11", "VIP测评", "", "action=ymtz^webid=2804^url=https://kaihu.example/vip"},
            {"vip", "12", "开户指南", "", "action=ymtz^webid=2804^url=https://kaihu.example/guide"},
            {"image", "21", "新客礼包", "", "action=ymtz^webid=2804^url=https://kaihu.example/gift"}};

    /**
     * The module list; the operation entries of the type asked for; or the brokers nearest to the
     * province/city sent (those with their head office there first, then the others as ranked).
     */
    private String answerHome(String action, Map<String, String> params) throws JSONException {
        JSONObject json = new JSONObject().put("error_no", "0").put("error_info", "").put("code", "0").put("msg", "")
                .put("action", action);
        if ("getModules".equals(action)) {
            return json.put("data", new JSONArray(Arrays.asList(MODULES))).toString();
        }
        if ("getOperations".equals(action)) {
            String type = params.get("type");
            JSONArray list = new JSONArray();
            for (String[] o : OPERATIONS) {
                if (o[0].equals(type)) {
                    list.put(new JSONObject().put("id", o[1]).put("title", o[2]).put("image", o[3]).put("link", o[4]));
                }
            }
            return json.put("data", new JSONObject().put(type == null ? "" : type, list)).toString();
        }
        String place = params.get("province") + "|" + params.get("city");
        JSONArray near = new JSONArray();
        JSONArray far = new JSONArray();
        for (String[] b : BROKERS) {
            (place.contains(b[2]) ? near : far).put(broker(b));
        }
        for (int i = 0; i < far.length(); i++) {
            near.put(far.get(i));
        }
        return json.put("data", near).toString();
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
