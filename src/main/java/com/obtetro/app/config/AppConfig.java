package com.obtetro.app.config;

import android.os.Environment;

import java.io.File;

/**
 * Addresses of the backend and the app's fixed names. The backend host is the one the news
 * adapters name for their pictures; where requests really go is decided by http.proxyHost.
 */
public class AppConfig {

	public static final String HOST = "http://203.0.113.10:8088";

	public static final String LOGINURL = HOST + "/obtetro/user";
	public static final String CHATURL = HOST + "/obtetro/chat";
	public static final String ARTICLEURL = HOST + "/obtetro/article";
	public static final String MOMENTSURL = HOST + "/obtetro/moment";
	public static final String QUERYQUESTIONEURL = HOST + "/obtetro/question";
	public static final String UNVIURL = HOST + "/obtetro/univs";
	public static final String CHECKDATABUILDINGURL = HOST + "/obtetro/building";
	public static final String FEEDBACKURL = HOST + "/obtetro/feedback";
	public static final String UPDATEURL = HOST + "/obtetro/update.xml";
	public static final String DOWNLOADAPPURL = HOST + "/obtetro/download/ObteTro.apk";
	/** School pictures: this prefix + university name + ".png". */
	public static final String MAINSTORYIMAGEURL = HOST + "/obtetro/images/univs/";

	/** Folder name the update download is saved under. */
	public static final String DEFAULT_SAVE_FILE_PATH = "ObteTro" + File.separator + "download";
	public static final String OBTETRO_VOICE_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "ObteTro" + File.separator + "voice";

	/** Intent extra: true when the assistant should start listening at once. */
	public static final String START_SPEECH_RECONGNIZER = "start_speech_recongnizer";
}
