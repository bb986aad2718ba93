package com.obtetro.app.bean;

/**
 * One candidate answer of the assistant that the user picks from: its title, the recognised
 * text, the whole reply and the part of it this candidate stands for.
 */
public class SpeakRecognizeBean {

	private int msgType;
	private String title;
	private String rawText;
	private String totalJson;
	private String choosedJson;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public void setTotalJson(String totalJson) {
		this.totalJson = totalJson;
	}

	public String getChoosedJson() {
		return choosedJson;
	}

	public void setChoosedJson(String choosedJson) {
		this.choosedJson = choosedJson;
	}
}
