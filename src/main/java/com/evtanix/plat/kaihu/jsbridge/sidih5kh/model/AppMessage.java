/*
 * Message passed between the client and JS, carrying an id, JSON content and optional module
 * names. The constructors chain, so each one stamps flowNo with the creation time in milliseconds.
 * The WebView and callback are attached only through setters.
 */
package com.evtanix.plat.kaihu.jsbridge.sidih5kh.model;

import android.webkit.WebView;

import com.evtanix.plat.kaihu.jsbridge.sidih5kh.ICallBack;

import org.json.JSONObject;

/**
 * 客户端与js端交互消息封装类
 */
public class AppMessage {
	/** 消息id **/
	private int msgId;
	/** 消息内容 **/
	private JSONObject content;
	/** 源模块名称：消息来源 **/
	private String sourceModule;
	/** 目标模块名称 **/
	private String targetModule;

	/**
	 * Null unless setWebView() is called.
	 */
	private WebView webView;
	/** 流水号：创建消息时的毫秒时间戳 **/
	private long flowNo;

	/**
	 * Null unless setCallBack() is called.
	 */
	private ICallBack callBack;

	/**
	 * Both module names stay null with this constructor.
	 */
	public AppMessage(int msgId, JSONObject content) {
		this.msgId = msgId;
		this.content = content;
		this.flowNo = System.currentTimeMillis();
	}

	public AppMessage(String targetModule, int msgId, JSONObject content) {
		this(msgId, content);
		this.targetModule = targetModule;
	}

	/**
	 * Delegates through the other constructors, so flowNo is set once.
	 */
	public AppMessage(String sourceModule, String targetModule, int msgId,
			JSONObject content) {
		this(targetModule, msgId, content);
		this.sourceModule = sourceModule;
	}

	public String getSourceModule() {
		return sourceModule;
	}

	public void setSourceModule(String sourceModule) {
		this.sourceModule = sourceModule;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public JSONObject getContent() {
		return content;
	}

	public void setContent(JSONObject content) {
		this.content = content;
	}

	public String getTargetModule() {
		return targetModule;
	}

	public void setTargetModule(String targetModule) {
		this.targetModule = targetModule;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public long getFlowNo() {
		return flowNo;
	}

	/**
	 * Replaces the creation timestamp set by the constructors.
	 */
	public void setFlowNo(long flowNo) {
		this.flowNo = flowNo;
	}

	public ICallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

}
