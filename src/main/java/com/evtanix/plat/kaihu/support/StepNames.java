/*
 * Fixed table pairing each step key (first element) with its display label (second element). The
 * static field is never serialized, so the transient keyword has no effect. A serialized StepNames
 * instance therefore carries no step data.
 */
package com.evtanix.plat.kaihu.support;

public class StepNames implements java.io.Serializable
{
    public transient static final String pairs[][] = {
            {"Register", "手机验证"},
            {"Sendpic", "上传身份证照片"},
            {"updateClientInfo", "核对并完善资料"},
            {"updateOpenBranch", "选择营业部"},
            {"reqVideo", "视频见证"},
            {"videoResult", "视频见证结果"},
            {"certinstall", "安装数字证书"},
            {"Testpaper", "风险测评"},
            {"AgreementSign", "签署协议"},
            {"openStockAccount", "开立账户"},
            {"setPassword", "设置密码"},
            {"openThirdPartyAccount", "三方存管"},
            {"Revisitpaper", "问卷回访"},
            {"OpenAccountApply", "开户审核"},
            {"Addface", "上传大头照"},
            {"Revenue", "居民税收"},
            {"liveIdentify", "活体识别"},
            {"pose", "表情模仿"},
            {"TestResult", "风险测评结果"},
            {"Riskbook", "风险揭示"},
            {"Confirmation", "适当性确认书"},
            {"research", "适当性调查"},
            {"sendpicOther", "上传辅证照片"},
            {"openAccountResult", "开户结果"}
    };
}
