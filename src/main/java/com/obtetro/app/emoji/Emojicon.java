package com.obtetro.app.emoji;

/**
 * One emoji of the panel: its picture and its name, which text holds as [name]
 * (KJEmojiConfig.flag_Start + name + KJEmojiConfig.flag_End).
 */
public class Emojicon {

	private final int resId;
	private final String name;

	public Emojicon(int resId, String name) {
		this.resId = resId;
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public String getName() {
		return name;
	}
}
