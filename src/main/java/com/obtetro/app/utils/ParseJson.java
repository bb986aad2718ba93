/*
 * Converts server responses into the app's bean objects: tweets, moments, questions, answers,
 * comments, topics, tags and locations. Three methods parse XML with dom4j, reading a root element
 * that carries counts plus a tweets or tweet element. The rest parse JSON with org.json, and most
 * of them fill anything only when the top-level status is 1 and a data member is present. Every
 * method is static, keeps no shared state and builds fresh objects on each call, so callers may
 * use them in any order. The JSON methods catch JSONException, print it and return what they built
 * so far, while the XML methods let parser and number errors reach the caller.
 */
package com.obtetro.app.utils;

import com.obtetro.app.bean.Comment;
import com.obtetro.app.bean.CommentList;
import com.obtetro.app.bean.Moment;
import com.obtetro.app.bean.MomentComment;
import com.obtetro.app.bean.MomentCommentList;
import com.obtetro.app.bean.MomentDetail;
import com.obtetro.app.bean.MomentTags;
import com.obtetro.app.bean.MomentTopic;
import com.obtetro.app.bean.MomentsList;
import com.obtetro.app.bean.QATags;
import com.obtetro.app.bean.Tweet;
import com.obtetro.app.bean.TweetDetail;
import com.obtetro.app.bean.TweetsList;
import com.obtetro.app.bean.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Holds only static helpers and no fields, so there is nothing to set up before calling a method
 * and nothing is carried from one call to the next.
 */
public class ParseJson {
	
    /**
     * Reads an XML page of tweets from the stream into a TweetsList: tweetCount and pagesize come
     * from the root, and one Tweet comes from each tweet child of the root's tweets element.
     * Checked parser exceptions are declared and thrown. A NumberFormatException from a bad number
     * is unchecked and also ends the call, so the caller either gets a fully built list or no list
     * at all.
     */
    public static TweetsList getTweetList(InputStream is) throws DocumentException,
            ParserConfigurationException, IOException, SAXException {
        // Created first but filled only after every tweet node has been read, so a failure part
        // way never hands back a half-filled result.
        TweetsList tweetsList = new TweetsList();
		// A new reader is built on every call, so the DOCTYPE setting below applies only to this
		// parse.
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE, 防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// read throws DocumentException for malformed XML, and also for any document that carries
		// a DOCTYPE declaration now that the feature above is switched on.
		Document document = saxReader.read(is);
		
		//获取根节点
		Element root = document.getRootElement();
		//获取总条数
		int tweetCount = Integer.valueOf(root.element("tweetCount") == null ? "0" : root.element("tweetCount").getStringValue());
		// A missing pagesize element falls back to the text "0", which gives 0. A present element
		// whose text is blank or not a number, such as "ten", makes Integer.valueOf throw
		// NumberFormatException; the tweetCount line above follows the same rule.
		int pagesize = Integer.valueOf(root.element("pagesize")==null?"0":root.element("pagesize").getStringValue());
		
		// 获取子节点tweets<tweets>
		Element element = root.element("tweets");
		// The root must contain a tweets element: element returns null when it is absent, and
		// calling elements on null throws NullPointerException. elements("tweet") returns only
		// direct children with that name, in document order, so the returned list keeps the order
		// of the XML.
		List<Element> childList = element.elements("tweet");
		List<Tweet> tweets = new ArrayList<Tweet>();
		// The iterator is raw, so each item has to be cast back to Element below.
		Iterator iter = childList.listIterator();
		while (iter.hasNext()) { // 遍历tweet节点
			Element e = (Element) iter.next();
			Tweet tweet = new Tweet();
			
			// A tweet node whose id text counts as empty for StringUtils.isEmpty is skipped
			// completely; it is not added with default values.
			String id = e.elementText("id");
			if(!StringUtils.isEmpty(id)){
				// The id must be a plain decimal integer. A value such as "12a" throws
				// NumberFormatException and aborts the whole parse, including tweets that were
				// already read.
				tweet.setId(Integer.valueOf(id));
				String portrait = e.elementText("portrait");
				tweet.setPortrait(portrait);
				String author = e.elementText("author");
				tweet.setAuthor(author);
				String authorid = e.elementText("authorid");
				// An empty authorid is stored as -1 rather than left unset; appclient below
				// follows the same rule.
				if(!StringUtils.isEmpty(authorid)){
					tweet.setAuthorid(Integer.valueOf(authorid));
				}else{ 
					tweet.setAuthorid(-1);
				}
				String body = e.elementText("body");
				tweet.setBody(body);
				String appclient = e.elementText("appclient");
				if(!StringUtils.isEmpty(appclient)){
					tweet.setAppclient(Integer.valueOf(appclient));
				}else{
					tweet.setAppclient(-1);
				}
				String commentCount = e.elementText("commentCount");
				// commentCount, pubDate and the two image fields are copied as raw text, with no
				// number or date parsing, and each is null when its element is absent.
				tweet.setCommentCount(commentCount);
				String pubDate = e.elementText("pubDate");
				tweet.setPubDate(pubDate);
				String imgSmall = e.elementText("imgSmall");
				tweet.setImgSmall(imgSmall);
				String imgBig = e.elementText("imgBig");
				tweet.setImgBig(imgBig);
				String likeCount = e.elementText("likeCount");
				// Unlike authorid and appclient, likeCount has no empty check. The element must be
				// present and numeric, because Integer.valueOf on null or on "" throws
				// NumberFormatException and ends the whole call.
				tweet.setLikeCount(Integer.valueOf(likeCount));
				String isLike = e.elementText("isLike");
				// An absent or empty isLike reads as 0. Any other text must parse as an int, so
				// "1" gives 1 and "yes" throws.
				if(StringUtils.isEmpty(isLike)){
					tweet.setIsLike(0);
				}else{
					tweet.setIsLike(Integer.valueOf(isLike));
				}
				
				// Takes every direct likeList child of this tweet and reads name, uid and portrait
				// from each likeList element itself, so one likeList element yields at most one
				// User. getTweetDetail reads the XML differently: there, the users are the user
				// children of a single likeList element.
				List<Element> likeList = e.elements("likeList");
				List<User> users = new ArrayList<User>();
				Iterator iter2 = likeList.listIterator();
				while(iter2.hasNext()){
					Element e2 = (Element) iter2.next();
					String name = e2.elementText("name");
					String uid = e2.elementText("uid");
					// Entries without a uid are skipped. name and portrait may still be null on
					// the users that are kept.
					if(!StringUtils.isEmpty(uid)){
						String portrait2 = e2.elementText("portrait");
						User user = new User();
						user.setUserName(name);
						user.setId(Integer.valueOf(uid));
						user.setPortrait(portrait2);
						users.add(user);
					}
				}
				// Always set to a list, which is empty when there are no likeList children.
				tweet.setLikeUser(users);
				
				// Only tweets with an id reach the list, so tweetCount from the root can differ
				// from the number of tweets returned; for example, 10 nodes with one blank id give
				// 9 tweets.
				tweets.add(tweet);
			}
		}
		
		// Both counts come from the root elements, not from the size of the parsed list.
		tweetsList.setTweetCount(tweetCount);
		tweetsList.setPagesize(pagesize);
		tweetsList.setTweetslist(tweets);
		return tweetsList;
    }
    
    /**
     * Reads the same XML layout as getTweetList, with the same requirements: a tweets element, and
     * a numeric id and likeCount on each kept node. It fills Moment objects and a MomentsList
     * instead of tweets.
     */
    public static MomentsList getMomentsList(InputStream is) throws DocumentException,
    ParserConfigurationException, IOException, SAXException {
		MomentsList momentsList = new MomentsList();
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE, 防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = saxReader.read(is);
		
		//获取根节点
		Element root = document.getRootElement();
		//获取总条数
		int tweetCount = Integer.valueOf(root.element("tweetCount") == null ? "0" : root.element("tweetCount").getStringValue());
		int pagesize = Integer.valueOf(root.element("pagesize")==null?"0":root.element("pagesize").getStringValue());
		
		// 获取子节点tweets<tweets>
		Element element = root.element("tweets");
		List<Element> childList = element.elements("tweet");
		List<Moment> moments = new ArrayList<Moment>();
		Iterator iter = childList.listIterator();
		while (iter.hasNext()) { // 遍历tweet节点
			Element e = (Element) iter.next();
			Moment moment = new Moment();
			
			String id = e.elementText("id");
			// Moment nodes without an id are dropped, so the list may be shorter than the number
			// of tweet nodes.
			if(!StringUtils.isEmpty(id)){
				moment.setId(Integer.valueOf(id));
				String portrait = e.elementText("portrait");
				moment.setPortrait(portrait);
				String author = e.elementText("author");
				moment.setAuthor(author);
				String authorid = e.elementText("authorid");
				if(!StringUtils.isEmpty(authorid)){
					// An empty authorid or appclient becomes -1, matching the tweet parser so both
					// kinds of item read the same way downstream.
					moment.setAuthorid(Integer.valueOf(authorid));
				}else{
					moment.setAuthorid(-1);
				}
				String body = e.elementText("body");
				moment.setBody(body);
				String appclient = e.elementText("appclient");
				if(!StringUtils.isEmpty(appclient)){
					moment.setAppclient(Integer.valueOf(appclient));
				}else{
					moment.setAppclient(-1);
				}
				
				
				String commentCount = e.elementText("commentCount");
				moment.setCommentCount(commentCount);
				String pubDate = e.elementText("pubDate");
				moment.setPubDate(pubDate);
				String imgSmall = e.elementText("imgSmall");
				moment.setImgSmall(imgSmall);
				String imgBig = e.elementText("imgBig");
				moment.setImgBig(imgBig);
				
				String likeCount = e.elementText("likeCount");
				// likeCount has no empty check here either; a missing element throws
				// NumberFormatException out of this method.
				moment.setLikeCount(Integer.valueOf(likeCount));
				String isLike = e.elementText("isLike");
				if(StringUtils.isEmpty(isLike)){
					moment.setIsLike(0);
				}else{
					moment.setIsLike(Integer.valueOf(isLike));
				}
				
				// As in getTweetList, each likeList child is read as one user entry. A child
				// without a uid contributes nothing.
				List<Element> likeList = e.elements("likeList");
				List<User> users = new ArrayList<User>();
				Iterator iter2 = likeList.listIterator();
				while(iter2.hasNext()){
					Element e2 = (Element) iter2.next();
					String name = e2.elementText("name");
					String uid = e2.elementText("uid");
					if(!StringUtils.isEmpty(uid)){
						String portrait2 = e2.elementText("portrait");
						User user = new User();
						user.setUserName(name);
						user.setId(Integer.valueOf(uid));
						user.setPortrait(portrait2);
						users.add(user);
					}
				}
				// The likers list is always set, so callers never see a null list from this
				// parser.
				moment.setLikeUser(users);
				
				moments.add(moment);
			}
		}
		
		// tweetCount and pagesize come from the root even though the items are moments, and
		// default to 0 when their elements are missing.
		momentsList.setTweetCount(tweetCount);
		momentsList.setPagesize(pagesize);
		momentsList.setMomentslist(moments);
		return momentsList;
}
    
    /**
     * Parses one tweet from the root's tweet element into a TweetDetail. Returns null, not an
     * empty detail, when that tweet has no id, so callers must check for null. The root must
     * contain a tweet element, and the tweet must contain a likeList element, because element(...)
     * is dereferenced directly in both places.
     */
    public static TweetDetail getTweetDetail(InputStream is) throws DocumentException,
            ParserConfigurationException, IOException, SAXException {
        TweetDetail tweetDetail = new TweetDetail();
        // The Tweet is built on its own and attached only once every field has been read.
        Tweet tweet = new Tweet();
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE, 防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = saxReader.read(is);
		
		//获取根节点
		Element root = document.getRootElement();
		// 获取子节点tweet<tweet>
		Element e = root.element("tweet");
			
		String id = e.elementText("id");
		if(StringUtils.isEmpty(id)){
			// The returned value becomes null, and the Tweet built above is thrown away.
			tweetDetail = null;
		}else{
			// From here on, the field rules match getTweetList: -1 for an empty authorid or
			// appclient, 0 for an empty isLike, and a required numeric likeCount.
			tweet.setId(Integer.valueOf(id));
			String portrait = e.elementText("portrait");
			tweet.setPortrait(portrait);
			String author = e.elementText("author");
			tweet.setAuthor(author);
			String authorid = e.elementText("authorid");
			if(!StringUtils.isEmpty(authorid)){
				tweet.setAuthorid(Integer.valueOf(authorid));
			}else{ 
				tweet.setAuthorid(-1);
			}
			String body = e.elementText("body");
			tweet.setBody(body);
			String appclient = e.elementText("appclient");
			if(!StringUtils.isEmpty(appclient)){
				tweet.setAppclient(Integer.valueOf(appclient));
			}else{
				tweet.setAppclient(-1);
			}
			
			String commentCount = e.elementText("commentCount");
			tweet.setCommentCount(commentCount);
			String pubDate = e.elementText("pubDate");
			tweet.setPubDate(pubDate);
			String imgSmall = e.elementText("imgSmall");
			tweet.setImgSmall(imgSmall);
			String imgBig = e.elementText("imgBig");
			tweet.setImgBig(imgBig);
			String likeCount = e.elementText("likeCount");
			tweet.setLikeCount(Integer.valueOf(likeCount));
			String isLike = e.elementText("isLike");
			if(StringUtils.isEmpty(isLike)){
				tweet.setIsLike(0);
			}else{
				tweet.setIsLike(Integer.valueOf(isLike));
			}
			
			// Here the likers are the user children of one likeList element, each one a User, so
			// three user children give up to three likers.
			List<Element> likeList = e.element("likeList").elements("user");
			List<User> users = new ArrayList<User>();
			Iterator iter2 = likeList.listIterator();
			while(iter2.hasNext()){
				Element e2 = (Element) iter2.next();
				String name = e2.elementText("name");
				String uid = e2.elementText("uid");
				// Users without a uid are left out, in the same way as the list parsers.
				if(!StringUtils.isEmpty(uid)){
					String portrait2 = e2.elementText("portrait");
					User user = new User();
					user.setUserName(name);
					user.setId(Integer.valueOf(uid));
					user.setPortrait(portrait2);
					users.add(user);
				}
			}
			tweet.setLikeUser(users);
			
			// Attached only on the path where an id was present; the other path returns null.
			tweetDetail.setTweet(tweet);
		}
			
		return tweetDetail;
    }
    
    /**
     * Turns a JSON page of moments into a MomentsList without checking any status field.
     * StringUtils.toConvertString supplies the text, and a null result skips parsing, which gives
     * an empty list. Missing or JSON-null keys default to 0 for counts and "" for strings. The
     * count and page size fields of MomentsList are never set here.
     */
    public static MomentsList getMomentList(InputStream is) {
    	MomentsList momentsList = new MomentsList();
        List<Moment> moments = new ArrayList<Moment>();
        String json = StringUtils.toConvertString(is);
        if (json != null) {
            try {
            	JSONObject jobj = new JSONObject(json);
                // optJSONArray returns null when data is missing or is not an array, such as in an
                // error reply; the loop is then skipped and the list stays empty.
                JSONArray datasJson = jobj.optJSONArray("data");
                
                	 for (int i = 0; datasJson != null && i < datasJson.length(); i++) {
                         // getJSONObject throws JSONException for an item that is not an object.
                         // That is caught, and the moments already added are kept.
                         JSONObject momentObject = datasJson.getJSONObject(i);
                         int commentsCount = 0;
                         int viewCount = 0;
                         int likeCount = 0;
                         long publishTime = 0L;
                         // isNull is true for a missing key as well as for a JSON null, so both
                         // cases leave the count at 0. getInt throws JSONException for a value
                         // such as "abc", which ends the loop.
                         if (!momentObject.isNull("commentsCount")) {
                             commentsCount = momentObject.getInt("commentsCount");
                         }
                         if (!momentObject.isNull("viewCount")) {
                             viewCount = momentObject.getInt("viewCount");
                         }
                         // The server's zanCount key supplies the like count.
                         if (!momentObject.isNull("zanCount")) {
                             likeCount = momentObject.getInt("zanCount");
                         }
                         // publishTime stays 0 when it is absent, and that 0 is still passed to
                         // the formatter below.
                         if (!momentObject.isNull("publishTime")) {
                             publishTime = momentObject.optLong("publishTime");
                         }
                         Moment moment = new Moment();
                         // setID and setId both receive momentsID. optInt returns 0 when the value
                         // cannot be converted, so an unusable id becomes 0 instead of throwing.
                         moment.setID(momentObject.isNull("momentsID") ? 0 : momentObject.optInt("momentsID"));
                         moment.setId(momentObject.isNull("momentsID") ? 0 : momentObject.optInt("momentsID"));
                         moment.setAuthorid(momentObject.isNull("userID") ? 0 : momentObject.optInt("userID"));
                         // The long is handed to TimeUtil.longToString unchanged, together with a
                         // year-month-day hour:minute:second pattern.
                         moment.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                         moment.setPortrait((momentObject.isNull("userPhoto") ? ""
                                 : momentObject.optString("userPhoto")));
                         // img fills Isrc and minImg fills ImgSmall. Content goes to Msg, not to
                         // Body as it does in the XML parsers.
                         moment.setIsrc(momentObject.isNull("img") ? ""
                                 : momentObject.getString("img"));
                         moment.setImgSmall(momentObject.isNull("minImg") ? ""
                                 : momentObject.getString("minImg"));
                         moment.setMsg(momentObject.isNull("content") ? ""
                                 : momentObject.getString("content"));
                         moment.setAuthor((momentObject.isNull("nickName") ? ""
                                 : momentObject.getString("nickName")));
                         moment.setCommentsCount(commentsCount);
                         moment.setViewCount(viewCount);
                         moment.setLikeCount(likeCount);
                         moments.add(moment);
                     }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the catch, so the list is always attached, even when it is empty.
        momentsList.setMomentslist(moments);
        return momentsList;
    }
    
    
    /**
     * Byte-array variant that returns a plain list. It has the same field mapping and no status
     * check, and also reads positionName and univName. new String(byte[]) decodes with the
     * platform's default charset.
     */
    public static List<Moment> getMomentListWithByte(byte[] input) {
    	List<Moment> list = new ArrayList<Moment>();
        String json = new String(input);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray datasJson = jsonObject.optJSONArray("data");
                    // As above, a missing data array gives an empty list.
                    for (int i = 0; datasJson != null && i < datasJson.length(); i++) {
                        JSONObject momentObject = datasJson.getJSONObject(i);
                        int commentsCount = 0;
                        int viewCount = 0;
                        int likeCount = 0;
                        long publishTime = 0L;
                        if (!momentObject.isNull("commentsCount")) {
                            commentsCount = momentObject.getInt("commentsCount");
                        }
                        if (!momentObject.isNull("viewCount")) {
                            viewCount = momentObject.getInt("viewCount");
                        }
                        if (!momentObject.isNull("zanCount")) {
                            likeCount = momentObject.getInt("zanCount");
                        }
                        if (!momentObject.isNull("publishTime")) {
                            publishTime = momentObject.optLong("publishTime");
                        }
                        Moment moment = new Moment();
                        // Both id setters get momentsID, and a missing userID gives author id 0
                        // here, not the -1 used by the XML parsers.
                        moment.setID(momentObject.isNull("momentsID") ? 0 : momentObject.optInt("momentsID"));
                        moment.setId(momentObject.isNull("momentsID") ? 0 : momentObject.optInt("momentsID"));
                        moment.setAuthorid(momentObject.isNull("userID") ? 0 : momentObject.optInt("userID"));
                        moment.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                        moment.setPortrait((momentObject.isNull("userPhoto") ? ""
                                : momentObject.optString("userPhoto")));
                        moment.setIsrc(momentObject.isNull("img") ? ""
                                : momentObject.getString("img"));
                        moment.setImgSmall(momentObject.isNull("minImg") ? ""
                                : momentObject.getString("minImg"));
                        moment.setMsg(momentObject.isNull("content") ? ""
                                : momentObject.getString("content"));
                        moment.setAuthor((momentObject.isNull("nickName") ? ""
                                : momentObject.getString("nickName")));
                        moment.setCommentsCount(commentsCount);
                        moment.setViewCount(viewCount);
                        moment.setLikeCount(likeCount);
                        // positionName and univName each default to "" when the key is absent or
                        // JSON null.
                        moment.setLocationName((momentObject.isNull("positionName") ? ""
                                : momentObject.getString("positionName")));
                        moment.setBelongingSchool((momentObject.isNull("univName") ? ""
                                : momentObject.getString("univName")));
                        list.add(moment);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * Maps each item of the data array to a MomentTopic, with no status check. Every field is read
     * with an opt getter, so a missing key becomes 0, 0L or "" and never throws. A non-object item
     * does throw, and a missing data array gives an empty list as in the moment parsers.
     */
    public static List<MomentTopic> getMomentTopicListWithByte(byte[] input) {
    	List<MomentTopic> list = new ArrayList<MomentTopic>();
        String json = new String(input);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray datasJson = jsonObject.optJSONArray("data");
                for (int i = 0; datasJson != null && i < datasJson.length(); i++) {
                    JSONObject object = datasJson.getJSONObject(i);
                    MomentTopic topic = new MomentTopic();
                    // The upper-case ID key supplies the topic id.
                    topic.setTopicId(object.optInt("ID"));
                    // The begin, create and end dates are kept as raw longs, unlike the moment
                    // parsers, which format publishTime into text.
                    topic.setBeginDate(object.optLong("beginDate"));
                    topic.setCreateDate(object.optLong("createDate"));
                    topic.setEndDate(object.optLong("endDate"));
                    topic.setImgPath(object.optString("imgPath"));
                    // pubCount, themeDate and themeNum are read as strings. optString turns a JSON
                    // number into its text, so 12 becomes "12".
                    topic.setPubCount(object.optString("pubCount"));
                    topic.setStatus(object.optInt("status"));
                    topic.setSummary(object.optString("summary"));
                    topic.setThemeDate(object.optString("themeDate"));
                    topic.setThemeNum(object.optString("themeNum"));
                    topic.setShareWXUrl(object.optString("shareWXUrl"));
                    topic.setName(object.optString("name"));
                    list.add(topic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    
    /**
     * Parses the response for a single moment. Always returns a MomentDetail holding a non-null
     * Moment, but that Moment is filled only when status is 1 and data is present; otherwise it
     * stays freshly constructed. status and statusDesc are copied only when the try block finishes
     * without a JSONException.
     */
    public static MomentDetail getMomentDetail(InputStream is) {
    	MomentDetail momentDetail = new MomentDetail();
    	Moment moment = new Moment();
        String src = StringUtils.toConvertString(is) ;
        try {
        	JSONObject reply = new JSONObject(src);
        	int status = 0;
        	// A missing status reads as 0, which takes the failure path below.
        	if (!reply.isNull("status")) {
                status = reply.getInt("status");
            }
        	
        	// This fixed text is kept as the status description when status_desc is missing or
        	// JSON null.
        	String statusDesc = "无法操作";
        	if (!reply.isNull("status_desc")) {
        		statusDesc = reply.getString("status_desc");
            }
        	
            // Any other status, for example 0 or 2, skips all field parsing but still records
            // status and statusDesc.
            if (1 == status) {
            	if(!reply.isNull("data")){
            		// optJSONObject returns null when data is not an object, and the isNull calls
            		// below would then throw NullPointerException, so data must be an object
            		// whenever it is not null.
            		JSONObject jsonObject = reply
                            .optJSONObject("data");
            		// The detail parser uses -1 when the id, userID or publishTime is missing,
            		// while the list parsers use 0.
            		int id = -1;
                    if (!jsonObject.isNull("momentsID")) {
                    	id = jsonObject.getInt("momentsID");
                    }
                    
                    String userPhoto = "";
                    if (!jsonObject.isNull("userPhoto")) {
                        userPhoto = jsonObject.getString("userPhoto");
                    }
                    
                    String nickName = "";
                    if (!jsonObject.isNull("nickName")) {
                        nickName = jsonObject.getString("nickName");
                    }
                    
                    String content = "";
                    if (!jsonObject.isNull("content")) {
                        content = jsonObject.getString("content");
                    }
                    
                    int userID = -1;
                    if (!jsonObject.isNull("userID")) {
                    	userID = jsonObject.getInt("userID");
                    }
                    
                    int commentsCount = 0;
                    if (!jsonObject.isNull("commentsCount")) {
                    	commentsCount = jsonObject.getInt("commentsCount");
                    }
                    
                    int viewCount = 0;
                    if (!jsonObject.isNull("viewCount")) {
                    	viewCount = jsonObject.getInt("viewCount");
                    }
                    
                    long publishTime = -1L;
                    if (!jsonObject.isNull("publishTime")) {
                    	publishTime = jsonObject.getLong("publishTime");
                    }
                    
                    int collectStatus = 0;
                    if (!jsonObject.isNull("collectStatus")) {
                    	collectStatus = jsonObject.getInt("collectStatus");
                    }
                    
                    // Both arrays are fetched first and used only when their key is present and
                    // not JSON null.
                    JSONArray imgs = jsonObject.optJSONArray("imgs");
                    JSONArray minImgs = jsonObject.optJSONArray("minImgs");
                    List<String> imgPaths = null;
                    
                    // With imgs present, each element becomes one entry in the same order, read
                    // with optString; a two-element array gives an array of length 2.
                    if (!jsonObject.isNull("imgs")) {
                    	imgPaths = new ArrayList<String>();
                    	String[] imgArray = new String[imgs.length()];
                    	for(int i=0;i<imgs.length();i++){
                    		imgPaths.add(imgs.optString(i));
                    		imgArray[i] = imgs.optString(i);
                    	}
                    	// The image array stays unset when imgs is missing, so readers of the
                    	// Moment must allow for that.
                    	moment.setImgArray(imgArray);
                    }
                    
                    List<String> miniImgPaths = null;
                    if (!jsonObject.isNull("minImgs")) {
                    	miniImgPaths = new ArrayList<String>();
                        String[] miniImgArray = new String[minImgs.length()];
                    	for(int i=0;i<minImgs.length();i++){
                    		miniImgPaths.add(minImgs.optString(i));
                    		miniImgArray[i] = minImgs.optString(i);
                    	}
                    	moment.setMiniImgArray(miniImgArray);
                    }
                    
                    int likeCount = 0;
                    if (!jsonObject.isNull("zanCount")) {
                    	likeCount = jsonObject.getInt("zanCount");
                    }
                    
                    // A missing zanUsers array, as for a moment nobody liked, leaves the likers
                    // empty. Each liker's id is read with optLong, so a missing userID becomes 0.
                    JSONArray zanUsers = jsonObject.optJSONArray("zanUsers");
                    List<User> likeUsers = new ArrayList<User>();
                    for(int i=0;zanUsers!=null && i<zanUsers.length();i++){
                    	JSONObject zanUser = zanUsers.optJSONObject(i);
                    	User user = new User();
                    	user.setId(zanUser.optLong("userID"));
                    	user.setNickName(zanUser.optString("nickName"));
                    	user.setPortrait(zanUser.optString("userPhoto"));
                    	likeUsers.add(user);
                    }
                    
                    // zan defaults to 0 through optInt and becomes the moment's isLike flag.
                    int zan = jsonObject.optInt("zan");
                    
                   
                    moment.setLikeCount(likeCount);
                    moment.setIsLike(zan);
                    moment.setLikeUser(likeUsers);
                    
                    moment.setId(id);
                    moment.setPortrait(userPhoto);
                    moment.setAuthorid(userID);
                    moment.setAuthor(nickName);
                    moment.setBody(content);
                    // publishTime is formatted even when it kept its -1L default.
                    moment.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                    moment.setCommentsCount(commentsCount);
                    moment.setViewCount(viewCount);
                    // positionName and univName default to "" when missing, as in
                    // getMomentListWithByte.
                    moment.setLocationName((jsonObject.isNull("positionName") ? ""
                            : jsonObject.getString("positionName")));
                    // collectStatus becomes the favourite flag, and is 0 when absent.
                    moment.setIsFavorite(collectStatus);
                    moment.setBelongingSchool((jsonObject.isNull("univName") ? ""
                            : jsonObject.getString("univName")));
            	}
            }
            // Set for every status, so a caller can show statusDesc when status is not 1.
            momentDetail.setStatus(status);
            momentDetail.setStatusDesc(statusDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the Moment is always attached, even when it is empty or only
        // partly read.
        momentDetail.setMoment(moment);
        return momentDetail;
    }
    
    /**
     * Parses the response to one moment comment. Returns null unless status is 1 and data is
     * present, and also returns null after a JSONException, because the result is assigned only
     * after every field has been read.
     */
    public static MomentComment getMomentComment(byte[] input) {
    	MomentComment momentComment = null;
    	String result = new String(input);
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	// data must be an object when it is not JSON null; otherwise dataObject is null
            	// and the isNull call below throws NullPointerException.
            	if(!jsonObject.isNull("data")){
            		JSONObject dataObject = jsonObject
                            .optJSONObject("data");
            		MomentComment comment = new MomentComment();
            		int momentsCommentsID = 0;
                    // The key starts with an upper-case M, unlike the other keys in this response.
                    if (!dataObject.isNull("MomentsCommentsID")) {
                    	momentsCommentsID = dataObject.getInt("MomentsCommentsID");
                    }
                    
                    int userID = 0;
                    if (!dataObject.isNull("userID")) {
                    	userID = dataObject.getInt("userID");
                    }
                    
                    String userPhoto = "";
                    if (!dataObject.isNull("userPhoto")) {
                    	userPhoto = dataObject.getString("userPhoto");
                    }
                    
                    String nickName = "";
                    if (!dataObject.isNull("nickName")) {
                        nickName = dataObject.getString("nickName");
                    }
                    
                    String content = "";
                    if (!dataObject.isNull("content")) {
                        content = dataObject.getString("content");
                    }
                    
                    // A missing publishTime stays -1L and is still formatted.
                    long publishTime = -1L;
                    if (!dataObject.isNull("publishTime")) {
                    	publishTime = dataObject.getLong("publishTime");
                    }
                    
                    comment.setId(momentsCommentsID);
                    comment.setPortrait(userPhoto);
                    comment.setAuthorId(userID);
                    comment.setAuthor(nickName);
                    comment.setContent(content);
                    comment.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                    // Assigned last, so a partly parsed comment is never returned.
                    momentComment = comment;
            	}
            }
         } catch (JSONException e) {
             e.printStackTrace();
         }
    	return momentComment;
    }
    
    /**
     * Parses a JSON list of moment comments into a MomentCommentList. Items are read only when
     * status is 1 and data is present, and each item gets the same defaults as in getMomentComment
     * except for publishTime.
     */
    public static MomentCommentList getMomentCommentList(InputStream is) {
    	MomentCommentList momentCommentList = new MomentCommentList();
    	List<MomentComment> list = new ArrayList<MomentComment>();
    	String result = StringUtils.toConvertString(is);
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		// Every element of data must be an object; optJSONObject returns null
            		// otherwise, and the isNull call on that null throws NullPointerException.
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
                		MomentComment momentComment = new MomentComment();
                		
                		int momentsCommentsID = 0;
                        if (!dataObject.isNull("MomentsCommentsID")) {
                        	momentsCommentsID = dataObject.getInt("MomentsCommentsID");
                        }
                        
                        int userID = 0;
                        if (!dataObject.isNull("userID")) {
                        	userID = dataObject.getInt("userID");
                        }
                        
                        String userPhoto = "";
                        if (!dataObject.isNull("userPhoto")) {
                        	userPhoto = dataObject.getString("userPhoto");
                        }
                        
                        String nickName = "";
                        if (!dataObject.isNull("nickName")) {
                            nickName = dataObject.getString("nickName");
                        }
                        
                        String content = "";
                        if (!dataObject.isNull("content")) {
                            content = dataObject.getString("content");
                        }
                        
                        // Here a missing publishTime defaults to 0L, while the single-comment
                        // parser uses -1L.
                        long publishTime = 0L;
                        if (!dataObject.isNull("publishTime")) {
                        	publishTime = dataObject.getLong("publishTime");
                        }
                        
                        momentComment.setId(momentsCommentsID);
                        momentComment.setPortrait(userPhoto);
                        momentComment.setAuthorId(userID);
                        momentComment.setAuthor(nickName);
                        momentComment.setContent(content);
                        momentComment.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                        // Items keep the server's order, and a JSONException stops the loop after
                        // the last complete item.
                        list.add(momentComment);
            		}
            	}
            }
            // Inside the try, so after a JSONException the parsed comments are never attached and
            // the result keeps whatever list MomentCommentList starts with.
            momentCommentList.setMomentCommentlist(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return momentCommentList;
    }
    
    /**
     * Maps a JSON list of questions onto Tweet objects inside a TweetsList, reading items only
     * when status is 1 and data is present. This overload never sets a title; the byte-array
     * overload does.
     */
    public static TweetsList getQuestionList(InputStream is) {
    	TweetsList tweetsList = new TweetsList();
    	List<Tweet> list = new ArrayList<Tweet>();
    	String result = StringUtils.toConvertString(is);
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
                		Tweet tweet = new Tweet();
                		
                		int questionID = 0;
                        if (!dataObject.isNull("questionID")) {
                        	questionID = dataObject.getInt("questionID");
                        }
                        
                        int userID = 0;
                        if (!dataObject.isNull("userID")) {
                        	userID = dataObject.getInt("userID");
                        }
                        int answerCount = 0;
                        if (!dataObject.isNull("answerCount")) {
                        	answerCount = dataObject.getInt("answerCount");
                        }
                        
                        int viewCount = 0;
                        if (!dataObject.isNull("viewCount")) {
                        	viewCount = dataObject.getInt("viewCount");
                        }
                        
                        int likeCount = 0;
                        if (!dataObject.isNull("zanCount")) {
                        	likeCount = dataObject.getInt("zanCount");
                        }
                        
                        String userPhoto = "";
                        if (!dataObject.isNull("userPhoto")) {
                        	userPhoto = dataObject.getString("userPhoto");
                        }
                        
                        String nickName = "";
                        if (!dataObject.isNull("nickName")) {
                            nickName = dataObject.getString("nickName");
                        }
                        
                        String content = "";
                        if (!dataObject.isNull("content")) {
                            content = dataObject.getString("content");
                        }
                        
                        long publishTime = 0L;
                        if (!dataObject.isNull("publishTime")) {
                        	publishTime = dataObject.getLong("publishTime");
                        }
                        
                        // setID and setId both get questionID, which is 0 when the key is missing.
                        tweet.setID(questionID);
                        tweet.setId(questionID);
                        tweet.setPortrait(userPhoto);
                        tweet.setAuthorid(userID);
                        tweet.setAuthor(nickName);
                        tweet.setBody(content);
                        tweet.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                        // The answer count is stored as text in the comment count, so 3 answers
                        // become "3".
                        tweet.setCommentCount(answerCount + "");
                        tweet.setViewCount(viewCount);
                        tweet.setLikeCount(likeCount);
                        list.add(tweet);
            		}
            	}
            }
            // Set only when the try block completes, just as in getMomentCommentList.
            tweetsList.setTweetslist(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return tweetsList;
    }
    
    /**
     * Byte-array overload that returns the list itself, so the questions read before a
     * JSONException are still returned. It maps the same fields as the stream overload and also
     * reads title.
     */
    public static ArrayList<Tweet> getQuestionList(byte[] input) {
    	ArrayList<Tweet> list = new ArrayList<Tweet>();
    	String result = new String(input);
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
                		Tweet tweet = new Tweet();
                		
                		int questionID = 0;
                        if (!dataObject.isNull("questionID")) {
                        	questionID = dataObject.getInt("questionID");
                        }
                        
                        int userID = 0;
                        if (!dataObject.isNull("userID")) {
                        	userID = dataObject.getInt("userID");
                        }
                        int answerCount = 0;
                        if (!dataObject.isNull("answerCount")) {
                        	answerCount = dataObject.getInt("answerCount");
                        }
                        
                        int viewCount = 0;
                        if (!dataObject.isNull("viewCount")) {
                        	viewCount = dataObject.getInt("viewCount");
                        }
                        
                        int likeCount = 0;
                        if (!dataObject.isNull("zanCount")) {
                        	likeCount = dataObject.getInt("zanCount");
                        }
                        
                        String userPhoto = "";
                        if (!dataObject.isNull("userPhoto")) {
                        	userPhoto = dataObject.getString("userPhoto");
                        }
                        
                        String nickName = "";
                        if (!dataObject.isNull("nickName")) {
                            nickName = dataObject.getString("nickName");
                        }
                        
                        // title defaults to "" when missing or JSON null.
                        String title = "";
                        if (!dataObject.isNull("title")) {
                            title = dataObject.getString("title");
                        }
                        
                        String content = "";
                        if (!dataObject.isNull("content")) {
                            content = dataObject.getString("content");
                        }
                        
                        long publishTime = 0L;
                        if (!dataObject.isNull("publishTime")) {
                        	publishTime = dataObject.getLong("publishTime");
                        }
                        
                        tweet.setID(questionID);
                        tweet.setId(questionID);
                        tweet.setPortrait(userPhoto);
                        tweet.setAuthorid(userID);
                        tweet.setAuthor(nickName);
                        tweet.setBody(content);
                        // Only this overload sets the title on list items.
                        tweet.setTitle(title);
                        tweet.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                        tweet.setCommentCount(answerCount + "");
                        tweet.setViewCount(viewCount);
                        tweet.setLikeCount(likeCount);
                        list.add(tweet);
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return list;
    }
    
    /**
     * Parses one question with its likers and tags into a TweetDetail. The Tweet is always
     * attached but is filled only when status is 1 and data is present. status and statusDesc are
     * copied only when no JSONException occurs.
     */
    public static TweetDetail getQADetail(InputStream is) {
    	TweetDetail tweetDetail = new TweetDetail();
    	Tweet tweet = new Tweet();
        String src = StringUtils.toConvertString(is) ;
        try {
        	JSONObject reply = new JSONObject(src);
        	int status = 0;
        	if (!reply.isNull("status")) {
                status = reply.getInt("status");
            }
        	
        	String statusDesc = "无法操作";
        	if (!reply.isNull("status_desc")) {
        		statusDesc = reply.getString("status_desc");
            }
        	
            if (1 == status) {
            	if(!reply.isNull("data")){
            		JSONObject jsonObject = reply
                            .optJSONObject("data");
            		// A missing questionID or userID gives -1, and a missing publishTime gives
            		// -1L, as in getMomentDetail.
            		int id = -1;
                    if (!jsonObject.isNull("questionID")) {
                    	id = jsonObject.getInt("questionID");
                    }
                    
                    String userPhoto = "";
                    if (!jsonObject.isNull("userPhoto")) {
                        userPhoto = jsonObject.getString("userPhoto");
                    }
                    
                    String nickName = "";
                    if (!jsonObject.isNull("nickName")) {
                        nickName = jsonObject.getString("nickName");
                    }
                    
                    String title = "";
                    if (!jsonObject.isNull("title")) {
                        title = jsonObject.getString("title");
                    }
                    
                    String content = "";
                    if (!jsonObject.isNull("content")) {
                        content = jsonObject.getString("content");
                    }
                    
                    int userID = -1;
                    if (!jsonObject.isNull("userID")) {
                    	userID = jsonObject.getInt("userID");
                    }
                    
                    int commentsCount = 0;
                    if (!jsonObject.isNull("commentsCount")) {
                    	commentsCount = jsonObject.getInt("commentsCount");
                    }
                    
                    int viewCount = 0;
                    if (!jsonObject.isNull("viewCount")) {
                    	viewCount = jsonObject.getInt("viewCount");
                    }
                    
                    long publishTime = -1L;
                    if (!jsonObject.isNull("publishTime")) {
                    	publishTime = jsonObject.getLong("publishTime");
                    }
                    
                    int likeCount = 0;
                    if (!jsonObject.isNull("zanCount")) {
                    	likeCount = jsonObject.getInt("zanCount");
                    }
                    
                    int collectStatus = 0;
                    if (!jsonObject.isNull("collectStatus")) {
                    	collectStatus = jsonObject.getInt("collectStatus");
                    }
                    
                    
                    // A missing zanUsers array leaves the likers empty. tags must be an array; if
                    // it is missing, optJSONArray returns null and length() throws
                    // NullPointerException.
                    JSONArray zanUsers = jsonObject.optJSONArray("zanUsers");
                    List<User> likeUsers = new ArrayList<User>();
                    for(int i=0;zanUsers!=null && i<zanUsers.length();i++){
                    	JSONObject zanUser = zanUsers.optJSONObject(i);
                    	User user = new User();
                    	user.setId(zanUser.optLong("userID"));
                    	user.setNickName(zanUser.optString("nickName"));
                    	user.setPortrait(zanUser.optString("userPhoto"));
                    	likeUsers.add(user);
                    }
                    
                    JSONArray tagArray = jsonObject.optJSONArray("tags");
                    List<QATags> tagsList = new ArrayList<QATags>();
                    // Every tag element must be an object. A missing ID gives tag id 0, and a
                    // missing name gives "".
                    for(int i=0;i<tagArray.length();i++){
                    	JSONObject tag = tagArray.optJSONObject(i);
                    	int tagId = tag.optInt("ID");
                    	String name = tag.optString("name");
                    	// Each tag gets "" as its third argument and false as its fourth, whatever
                    	// the server sends.
                    	QATags qaTags = new QATags(name,tagId,"",false);
                    	tagsList.add(qaTags);
                    }
                    
                    tweet.setQaTagsList(tagsList);
                    
                    // zan becomes isLike and defaults to 0.
                    int zan = jsonObject.optInt("zan");
                    
                   
                    tweet.setLikeCount(likeCount);
                    tweet.setIsLike(zan);
                    tweet.setLikeUser(likeUsers);
                    
                    tweet.setId(id);
                    tweet.setPortrait(userPhoto);
                    tweet.setAuthorid(userID);
                    tweet.setAuthor(nickName);
                    tweet.setBody(content);
                    tweet.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                    // The comment count is stored as text, so 7 becomes "7".
                    tweet.setCommentCount(commentsCount + "");
                    tweet.setTitle(title);
                    // collectStatus and univName are read only in this overload, not in the
                    // byte-array overload.
                    tweet.setIsFavorite(collectStatus);
                    tweet.setBelongingSchool((jsonObject.isNull("univName") ? ""
                            : jsonObject.getString("univName")));
            	}
            }
            tweetDetail.setStatus(status);
            tweetDetail.setStatusDesc(statusDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the Tweet is attached even on failure, possibly still empty.
        tweetDetail.setTweet(tweet);
        return tweetDetail;
    }
    
    /**
     * Byte-array overload with the same rules as the stream overload. It does not read
     * collectStatus or univName, so the favourite flag and school stay unset.
     */
    public static TweetDetail getQADetail(byte[] input) {
    	TweetDetail tweetDetail = new TweetDetail();
    	Tweet tweet = new Tweet();
        String src = new String(input) ;
        try {
        	JSONObject reply = new JSONObject(src);
        	int status = 0;
        	if (!reply.isNull("status")) {
                status = reply.getInt("status");
            }
        	
        	String statusDesc = "无法操作";
        	if (!reply.isNull("status_desc")) {
        		statusDesc = reply.getString("status_desc");
            }
        	
            if (1 == status) {
            	if(!reply.isNull("data")){
            		JSONObject jsonObject = reply
                            .optJSONObject("data");
            		int id = -1;
                    if (!jsonObject.isNull("questionID")) {
                    	id = jsonObject.getInt("questionID");
                    }
                    
                    String userPhoto = "";
                    if (!jsonObject.isNull("userPhoto")) {
                        userPhoto = jsonObject.getString("userPhoto");
                    }
                    
                    String nickName = "";
                    if (!jsonObject.isNull("nickName")) {
                        nickName = jsonObject.getString("nickName");
                    }
                    
                    String title = "";
                    if (!jsonObject.isNull("title")) {
                        title = jsonObject.getString("title");
                    }
                    
                    String content = "";
                    if (!jsonObject.isNull("content")) {
                        content = jsonObject.getString("content");
                    }
                    
                    int userID = -1;
                    if (!jsonObject.isNull("userID")) {
                    	userID = jsonObject.getInt("userID");
                    }
                    
                    int commentsCount = 0;
                    if (!jsonObject.isNull("commentsCount")) {
                    	commentsCount = jsonObject.getInt("commentsCount");
                    }
                    
                    int viewCount = 0;
                    if (!jsonObject.isNull("viewCount")) {
                    	viewCount = jsonObject.getInt("viewCount");
                    }
                    
                    long publishTime = -1L;
                    if (!jsonObject.isNull("publishTime")) {
                    	publishTime = jsonObject.getLong("publishTime");
                    }
                    
                    int likeCount = 0;
                    if (!jsonObject.isNull("zanCount")) {
                    	likeCount = jsonObject.getInt("zanCount");
                    }
                    
                    
                    // A missing zanUsers array leaves the likers empty here too; tags is a
                    // required array.
                    JSONArray zanUsers = jsonObject.optJSONArray("zanUsers");
                    List<User> likeUsers = new ArrayList<User>();
                    for(int i=0;zanUsers!=null && i<zanUsers.length();i++){
                    	JSONObject zanUser = zanUsers.optJSONObject(i);
                    	User user = new User();
                    	user.setId(zanUser.optLong("userID"));
                    	user.setNickName(zanUser.optString("nickName"));
                    	user.setPortrait(zanUser.optString("userPhoto"));
                    	likeUsers.add(user);
                    }
                    
                    JSONArray tagArray = jsonObject.optJSONArray("tags");
                    List<QATags> tagsList = new ArrayList<QATags>();
                    for(int i=0;i<tagArray.length();i++){
                    	JSONObject tag = tagArray.optJSONObject(i);
                    	int tagId = tag.optInt("ID");
                    	String name = tag.optString("name");
                    	// Tags get an empty third argument and false, in the same way as the
                    	// stream overload.
                    	QATags qaTags = new QATags(name,tagId,"",false);
                    	tagsList.add(qaTags);
                    }
                    
                    tweet.setQaTagsList(tagsList);
                    
                    int zan = jsonObject.optInt("zan");
                    
                   
                    tweet.setLikeCount(likeCount);
                    tweet.setIsLike(zan);
                    tweet.setLikeUser(likeUsers);
                    
                    tweet.setId(id);
                    tweet.setPortrait(userPhoto);
                    tweet.setAuthorid(userID);
                    tweet.setAuthor(nickName);
                    tweet.setBody(content);
                    tweet.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                    tweet.setCommentCount(commentsCount + "");
                    tweet.setTitle(title);
            	}
            }
            tweetDetail.setStatus(status);
            tweetDetail.setStatusDesc(statusDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always attached, even when status is not 1.
        tweetDetail.setTweet(tweet);
        return tweetDetail;
    }
    
    /**
     * Parses the response to one posted answer into a Comment. Returns null unless status is 1 and
     * data is present, and also returns null after a JSONException, because the result is assigned
     * only at the end.
     */
    public static Comment getQAAnswer(byte[] input) {
    	String result = new String(input);
    	Comment comment = null;
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONObject dataObject = jsonObject
                            .optJSONObject("data");
            		Comment answer = new Comment();
            		
            		// answerID supplies the Comment id and defaults to 0.
            		int answerID = 0;
                    if (!dataObject.isNull("answerID")) {
                    	answerID = dataObject.getInt("answerID");
                    }
                    
                    int userID = 0;
                    if (!dataObject.isNull("userID")) {
                    	userID = dataObject.getInt("userID");
                    }
                    
                    int likeCount = 0;
                    if (!dataObject.isNull("zanCount")) {
                    	likeCount = dataObject.getInt("zanCount");
                    }
                    
                    String userPhoto = "";
                    if (!dataObject.isNull("userPhoto")) {
                    	userPhoto = dataObject.getString("userPhoto");
                    }
                    
                    String nickName = "";
                    if (!dataObject.isNull("nickName")) {
                        nickName = dataObject.getString("nickName");
                    }
                    
                    String content = "";
                    if (!dataObject.isNull("content")) {
                        content = dataObject.getString("content");
                    }
                    
                    // replyContent defaults to "" when missing or JSON null.
                    String replyContent = "";
                    if (!dataObject.isNull("replyContent")) {
                    	replyContent = dataObject.getString("replyContent");
                    }
                    
                    // A missing publishTime stays -1L and is still formatted.
                    long publishTime = -1L;
                    if (!dataObject.isNull("publishTime")) {
                    	publishTime = dataObject.getLong("publishTime");
                    }
                    
                    
                    answer.setId(answerID);
                    answer.setPortrait(userPhoto);
                    answer.setAuthorId(userID);
                    answer.setAuthor(nickName);
                    answer.setContent(content);
                    answer.setReplyContent(replyContent);
                    answer.setLikeCount(likeCount);
                    answer.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                    // Assigned only after every field has been read, so a partial answer never
                    // escapes.
                    comment = answer;
            	}
            }
         } catch (JSONException e) {
             e.printStackTrace();
         }
    	return comment;
    }
    
    /**
     * Parses a JSON list of answers into a CommentList, reading items only when status is 1 and
     * data is present. Unlike getQAAnswer, it also reads zan as each answer's like flag.
     */
    public static CommentList getQAAnswerList(InputStream is) {
    	CommentList commentList = new CommentList();
    	List<Comment> list = new ArrayList<Comment>();
    	String result = StringUtils.toConvertString(is);
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
                		Comment answer = new Comment();
                		
                		int answerID = 0;
                        if (!dataObject.isNull("answerID")) {
                        	answerID = dataObject.getInt("answerID");
                        }
                        
                        int userID = 0;
                        if (!dataObject.isNull("userID")) {
                        	userID = dataObject.getInt("userID");
                        }
                        
                        String userPhoto = "";
                        if (!dataObject.isNull("userPhoto")) {
                        	userPhoto = dataObject.getString("userPhoto");
                        }
                        
                        String nickName = "";
                        if (!dataObject.isNull("nickName")) {
                            nickName = dataObject.getString("nickName");
                        }
                        
                        String content = "";
                        if (!dataObject.isNull("content")) {
                            content = dataObject.getString("content");
                        }
                        
                        // A missing publishTime is 0L here, not the -1L used by getQAAnswer.
                        long publishTime = 0L;
                        if (!dataObject.isNull("publishTime")) {
                        	publishTime = dataObject.getLong("publishTime");
                        }
                        
                        String replyContent = "";
                        if (!dataObject.isNull("replyContent")) {
                        	replyContent = dataObject.getString("replyContent");
                        }
                        
                        int likeCount = 0;
                        if (!dataObject.isNull("zanCount")) {
                        	likeCount = dataObject.getInt("zanCount");
                        }
                        
                        // zan defaults to 0 and becomes isLike.
                        int zan = 0;
                        if (!dataObject.isNull("zan")) {
                        	zan = dataObject.getInt("zan");
                        }
                        
                        answer.setId(answerID);
                        answer.setPortrait(userPhoto);
                        answer.setAuthorId(userID);
                        answer.setAuthor(nickName);
                        answer.setContent(content);
                        answer.setReplyContent(replyContent);
                        answer.setLikeCount(likeCount);
                        answer.setIsLike(zan);
                        answer.setPubDate(TimeUtil.longToString(publishTime, "yyyy-MM-dd HH:mm:ss"));
                        list.add(answer);
            		}
            	}
            }
            // Set only when the try block completes, so the answers parsed before a JSONException
            // are not attached.
            commentList.setCommentlist(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return commentList;
    }
    
    /**
     * Parses moment tags from JSON text. Items are read only when status is 1 and data is present,
     * and each becomes a MomentTags with its ID, name and tag defaulting to 0, "" and "". Tags
     * read before a JSONException are still returned.
     */
    public static ArrayList<MomentTags> getMomentTags(String result) {
    	ArrayList<MomentTags> list = new ArrayList<MomentTags>();
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
            			
                		int id = 0;
                        if (!dataObject.isNull("ID")) {
                        	id = dataObject.getInt("ID");
                        }
                        String name = "";
                        if (!dataObject.isNull("name")) {
                        	name = dataObject.getString("name");
                        }
                        String tag = "";
                        if (!dataObject.isNull("tag")) {
                        	tag = dataObject.getString("tag");
                        }
                        
                        // The last argument is always false, so every parsed tag starts with that
                        // flag cleared.
                        MomentTags momentTags = new MomentTags(name,id,tag,false);
                        list.add(momentTags);
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return list;
    }
    
    
    /**
     * Does the same work as getMomentTags, but takes an object that has already been parsed and
     * returns a List. A null argument throws NullPointerException, which is not caught here.
     */
    public static List<MomentTags> getMomentTagsFromJson(JSONObject jsonObject) {
    	List<MomentTags> list = new ArrayList<MomentTags>();
    	try {
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
            			
                		int id = 0;
                        if (!dataObject.isNull("ID")) {
                        	id = dataObject.getInt("ID");
                        }
                        String name = "";
                        if (!dataObject.isNull("name")) {
                        	name = dataObject.getString("name");
                        }
                        String tag = "";
                        if (!dataObject.isNull("tag")) {
                        	tag = dataObject.getString("tag");
                        }
                        
                        // Built exactly as in getMomentTags, so the two methods give equal tags
                        // for the same data.
                        MomentTags momentTags = new MomentTags(name,id,tag,false);
                        list.add(momentTags);
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return list;
    }
    
    /**
     * Parses question tags from JSON text with the same status, data and default rules as
     * getMomentTags. Each item becomes a QATags whose last argument is false.
     */
    public static ArrayList<QATags> getQATags(String result) {
    	ArrayList<QATags> list = new ArrayList<QATags>();
    	try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
            			
                		int id = 0;
                        if (!dataObject.isNull("ID")) {
                        	id = dataObject.getInt("ID");
                        }
                        String name = "";
                        if (!dataObject.isNull("name")) {
                        	name = dataObject.getString("name");
                        }
                        String tag = "";
                        if (!dataObject.isNull("tag")) {
                        	tag = dataObject.getString("tag");
                        }
                        
                        // Unlike the tags inside getQADetail, these QATags keep the server's tag
                        // text instead of "".
                        QATags qaTags = new QATags(name,id,tag,false);
                        list.add(qaTags);
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return list;
    }
    
    /**
     * Parses a JSON list of locations into Moment objects that carry only location and location
     * description; every other Moment field is left at its default. Items are read only when
     * status is 1 and data is present, and the items read before a JSONException are still
     * returned.
     */
    public static ArrayList<Moment> getMomentLocationList(byte[] input) {
    	ArrayList<Moment> list = new ArrayList<Moment>();
        String result = new String(input);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = 0;
            if (!jsonObject.isNull("status")) {
                status = jsonObject.getInt("status");
            }
            if (1 == status) {
            	if(!jsonObject.isNull("data")){
            		JSONArray jsonArray = jsonObject
                            .optJSONArray("data");
            		for(int i=0;i<jsonArray.length();i++){
            			JSONObject dataObject = jsonArray.optJSONObject(i);
                		
                	    Moment moment = new Moment();
                		
                		String location = "";
                		if (!dataObject.isNull("location")) {
                			location = dataObject.getString("location");
                        }
                		
                		String locationDesc = "";
                        // The key is spelled locationDes, and a missing value gives "".
                        if (!dataObject.isNull("locationDes")) {
                        	locationDesc = dataObject.getString("locationDes");
                        }
                        
                        
                        moment.setLocation(location);
                        moment.setLocationDesc(locationDesc);
                        // One Moment per data item, in array order.
                        list.add(moment);
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	return list;
	}
}
