/*
 * Holds one chat row as plain fields whose use depends on msgType: the sender, text and time, then
 * per-kind data such as city and school ids, a recognised intent and its answer, the raw JSON, a
 * place, the start and end of a route with coordinates, a contact, and one or several WeatherData.
 * Nothing checks that the filled fields match msgType; fields of other kinds stay null or 0.
 */
package com.obtetro.app.bean;

import java.util.ArrayList;

/**
 * One row of the assistant chat: a sent question or an answer of one kind (text, route, weather,
 * telephone, ...), with what that kind shows. AppDB keeps id, belongId, content and msgTime.
 */
public class Msg {

	/**
	 * id is Msg's own int; Msg has no Entity parent, so it is unrelated to Entity ids.
	 */
	private int id;
	private String belongId;
	/**
	 * belongUsername and belongAvatar have getters but no setters here, so on an object filled
	 * through this class they stay null.
	 */
	private String belongUsername;
	private String belongAvatar;
	private String content;
	private String msgTime;
	/**
	 * msgType says which of the fields below are meaningful; the class itself never reads it.
	 */
	private int msgType;
	/**
	 * send is a plain flag next to status; neither is changed by the other setters.
	 */
	private boolean send;
	private int status;
	/**
	 * chatlogID is a long, wider than the int id above, and kept apart from it.
	 */
	private long chatlogID;
	/**
	 * cityID has a setter but no getter in this class; the same holds for intentContent,
	 * parseIntentAnswer, originalJson, locDesc, myLocationResult and amapLatAndLong.
	 */
	private int cityID;
	private int univsID;
	private String city;
	private String intentContent;
	private String parseIntentAnswer;
	/**
	 * originalJson keeps the reply as one String; nothing here parses it.
	 */
	private String originalJson;
	private String description;
	private String location;
	private String locDesc;
	private String myLocationResult;
	private String myLocationCity;
	private String amapLatAndLong;
	/**
	 * lineStart has a getter but no setter, while lineDestination has both.
	 */
	private String lineStart;
	private String lineDestination;
	private String startLocName;
	/**
	 * Coordinates are doubles that default to 0.0, so an unset start or end reads as 0.0, 0.0
	 * rather than as missing.
	 */
	private double startLatitude;
	private double startLongitude;
	private String endLocName;
	private double endLatitude;
	private double endLongitude;
	private String searchContactsName;
	private String searchContactsNumber;
	/**
	 * weatherData holds one forecast and weatherDatas a list; they are set apart, and both stay
	 * null until set.
	 */
	private WeatherData weatherData;
	private ArrayList<WeatherData> weatherDatas;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getBelongUsername() {
		return belongUsername;
	}

	public String getBelongAvatar() {
		return belongAvatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getChatlogID() {
		return chatlogID;
	}

	public void setChatlogID(long chatlogID) {
		this.chatlogID = chatlogID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public int getUnivsID() {
		return univsID;
	}

	public void setUnivsID(int univsID) {
		this.univsID = univsID;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setIntentContent(String intentContent) {
		this.intentContent = intentContent;
	}

	public void setParseIntentAnswer(String parseIntentAnswer) {
		this.parseIntentAnswer = parseIntentAnswer;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocDesc(String locDesc) {
		this.locDesc = locDesc;
	}

	public void setMyLocationResult(String myLocationResult) {
		this.myLocationResult = myLocationResult;
	}

	public String getMyLocationCity() {
		return myLocationCity;
	}

	public void setMyLocationCity(String myLocationCity) {
		this.myLocationCity = myLocationCity;
	}

	public void setAmapLatAndLong(String amapLatAndLong) {
		this.amapLatAndLong = amapLatAndLong;
	}

	public String getLineStart() {
		return lineStart;
	}

	public String getLineDestination() {
		return lineDestination;
	}

	public void setLineDestination(String lineDestination) {
		this.lineDestination = lineDestination;
	}

	public String getStartLocName() {
		return startLocName;
	}

	public void setStartLocName(String startLocName) {
		this.startLocName = startLocName;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public String getEndLocName() {
		return endLocName;
	}

	public void setEndLocName(String endLocName) {
		this.endLocName = endLocName;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	public String getSearchContactsName() {
		return searchContactsName;
	}

	public void setSearchContactsName(String searchContactsName) {
		this.searchContactsName = searchContactsName;
	}

	public String getSearchContactsNumber() {
		return searchContactsNumber;
	}

	public void setSearchContactsNumber(String searchContactsNumber) {
		this.searchContactsNumber = searchContactsNumber;
	}

	public WeatherData getWeatherData() {
		return weatherData;
	}

	public void setWeatherData(WeatherData weatherData) {
		this.weatherData = weatherData;
	}

	public ArrayList<WeatherData> getWeatherDatas() {
		return weatherDatas;
	}

	public void setWeatherDatas(ArrayList<WeatherData> weatherDatas) {
		this.weatherDatas = weatherDatas;
	}
}
