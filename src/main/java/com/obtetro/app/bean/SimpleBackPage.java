package com.obtetro.app.bean;

/**
 * The pages a screen can open with UIHelper.showAnswerActivity.
 */
public enum SimpleBackPage {
	ANSWER_PUB
}
