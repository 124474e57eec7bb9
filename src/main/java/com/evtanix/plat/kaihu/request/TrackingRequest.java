/*
 * Records a page visit for the current broker and, when the page name matches a known step, writes
 * that step into the history table. create sets mode 0, and execute calls report only for request
 * id 39 in mode 0. report does nothing for an activity broker. Otherwise it records the page
 * through AppUtils and resolves pageName to a step string through nextSequence. nextSequence
 * compares the name first to the localized strings of resIds, then case-insensitively to names.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import app.download.task.BaseTask;
import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.db.DatabaseManager;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.util.AppUtils;

public class TrackingRequest extends BaseTask {

    private String pageName;

    private int mode;

    private Context context;

    /**
     * Parallel to names: index i links the step string resIds[i] to names[i]. Both arrays hold 27
     * entries and must stay aligned. TESTPAPER, REVISITTESTPAPER and ADDFACE each appear twice, so
     * different names can resolve to the same step string.
     */
    int[] resIds = new int[]{
            R.string.cms_protocol_REGISTER,//注册
            R.string.cms_protocol_SENDPIC,//传照
            R.string.cms_protocol_CLIENTINFO,
            R.string.cms_protocol_OPENBRANCH,
            R.string.cms_protocol_VIDEORECORD,
            R.string.cms_protocol_INSTALLCERT,
            R.string.cms_protocol_TESTPAPER,
            R.string.cms_protocol_AGREEMENTSIGN,
            R.string.cms_protocol_OPENACCOUNT,
            R.string.cms_protocol_SETPASSWORD,
            R.string.cms_protocol_OPENTHIRDPARTYACCOUNT,
            R.string.cms_protocol_REVISITTESTPAPER,
            R.string.cms_protocol_OPENACCOUNT_APPLY,//开户申请
            R.string.cms_protocol_OPENACCOUNT_APPLYRESULT,//开户申请结果
            R.string.cms_protocol_TESTRESULT,//测评结果
            R.string.cms_protocol_RISKBOOK,
            R.string.cms_protocol_POSE,
            R.string.cms_protocol_TESTPAPER,//测评
            R.string.cms_protocol_REVISITTESTPAPER,//回访测评
            R.string.cms_protocol_VIDEOREPORT,//视频录制结果
            R.string.cms_protocol_ADDFACE,// 加脸
            R.string.cms_protocol_REVENUE,//收益
            R.string.cms_protocol_CONFIRMATION,
            R.string.cms_protocol_RESEARCH,
            R.string.cms_protocol_SENDPICOTHER,//拍摄身份证的另一面
            R.string.cms_protocol_ADDFACE,//加脸
            R.string.cms_protocol_LIVEINDENTIFY,//活体检测
    };

    /**
     * Matched ignoring case, so "Addface" (index 20) shadows "addface" (index 25); both resolve to
     * the same resource.
     */
    String[] names = new String[]{
            "Register",
            "Sendpic",
            "updateClientInfo",
            "updateOpenBranch",
            "reqVideo",
            "certinstall",
            "uploadTestpaper",
            "AgreementSign",
            "openStockAccount",
            "setPassword",
            "openThirdPartyAccount",
            "uploadRevisitpaper",
            "OpenAccountApply",
            "openAccountResult",
            "TestResult",
            "Riskbook",
            "pose",
            "Testpaper",
            "Revisitpaper",
            "videoResult",
            "Addface",
            "Revenue",
            "Confirmation",
            "research",
            "sendpicOther",
            "addface",
            "liveIdentify"
    };

    /**
     * Sized from resIds at construction but filled only in loadLocalNames, because the strings
     * need the context that create assigns later.
     */
    String[] localNames = new String[resIds.length];

    protected TrackingRequest(int requestId, TaskManager manager) {
        super(requestId, manager);
    }

    public static TrackingRequest create(TaskManager manager, String pageName, Context context) {
        TrackingRequest request = new TrackingRequest(39, manager);
        request.pageName = pageName;
        request.mode = 0;
        request.context = context;
        return request;
    }

    /**
     * Returns the first index whose name equals pageName ignoring case, or -1 for null, empty or
     * unknown input; for example, "register" gives 0.
     */
    private int indexOfName(String pageName) {
        int index = -1;
        if (!TextUtils.isEmpty(pageName)){
            int len = names.length;
            for (int i = 0; i < len; i++){
                String s = names[i];
                if (pageName.equalsIgnoreCase(s)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Exact, case-sensitive comparison with the localized strings. The first match wins, so a
     * duplicated resource resolves to its first index.
     */
    private int indexOfLocalName(String pageName) {
        int index = -1;
        if (!TextUtils.isEmpty(pageName)){
            int len = localNames.length;
            for (int i = 0; i < len; i++){
                String s = localNames[i];
                if (pageName.equals(s)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void report(String ref) {
        // An activity broker skips both the page record and the history update.
        if (QsManager.getQs(context).isActivityBroker()){
            return; // 跳过统计
        }
        String qsId = QsManager.getQsId(context);
        AppUtils.recordPage(context, ref, qsId);
        DatabaseManager dbm = DatabaseManager.getInstance(context);
        // This local shadows the field. The resolved step string and the field, already trimmed by
        // nextSequence, are both passed on.
        String pageName = nextSequence();
        // No history row is updated when the name resolves to no step.
        if (!TextUtils.isEmpty(pageName)) {
            dbm.updateHistoryStep(ref, qsId, pageName, this.pageName);
        }
    }

    private String nextSequence() {
        // Reloaded on every call, so localized strings follow the context's current resources.
        loadLocalNames();
        if (!TextUtils.isEmpty(pageName)){
            // Trimming writes back to the field, so " Register " becomes "Register" for both
            // lookups and for the later history update.
            pageName = pageName.trim();
        }
        // Localized strings are tried first; names is consulted only when none of them matches.
        // "sendpic" matches no localized string unless one equals it exactly, and then indexOfName
        // returns 1, which yields the SENDPIC string.
        int index = indexOfLocalName(pageName);
        if (index == -1) {
            index = indexOfName(pageName);
        }
        if (index != -1) {
            return context.getString(resIds[index]);
        }
        return "";
    }

    private void loadLocalNames() {
        int len = resIds.length;
        for (int i = 0; i < len; i++) {
            localNames[i] = context.getString(resIds[i]);
        }
    }

    @Override
    protected void execute() throws Exception {
        // Only request id 39 in mode 0 does anything. create sets both, so any other id or mode
        // makes execute do nothing.
        if (getRequestId() == 39) {
            if (mode == 0) {
                // The ref passed is always empty, so recordPage and updateHistoryStep both receive
                // an empty ref.
                report("");
            }
        }
    }
}
