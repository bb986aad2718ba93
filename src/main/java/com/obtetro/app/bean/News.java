/*
 * Carries one home-list row: msgType tells which payload is filled, send is a plain flag, and
 * articles or weatherDatas hold the data.
 */
package com.obtetro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the home list: an article list (type 8) or a weather forecast (type 9).
 */
public class News extends Entity {

	private int msgType;
	private boolean send;
	/**
	 * Both lists start null and neither setter checks msgType, so a reader must handle null and
	 * pick the list by msgType.
	 */
	private List<Article> articles;
	private ArrayList<WeatherData> weatherDatas;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public ArrayList<WeatherData> getWeatherDatas() {
		return weatherDatas;
	}

	public void setWeatherDatas(ArrayList<WeatherData> weatherDatas) {
		this.weatherDatas = weatherDatas;
	}
}
