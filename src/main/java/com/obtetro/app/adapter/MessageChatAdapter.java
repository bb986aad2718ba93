/*
 * Binds a list of chat messages (Msg) to list rows, choosing a layout per message and filling it
 * according to the kind of message. getItemViewType maps each message's type and send direction to
 * a view-type id, createViewByType inflates the matching layout when no recycled row is given, and
 * bindView fills the avatar, time label, send status and the body for that kind of message. Route,
 * weather and contact messages each get their own card, and only the last message in the list gets
 * the interactive parts: editable route fields, navigation and call actions, and correction
 * buttons that open a feedback dialog. Pictures load through Universal Image Loader, and route
 * corrections are posted to the chat server through a shared response handler that shows a toast.
 * addItem, removeItem and clear change the backing list and refresh the rows.
 */
package com.obtetro.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.base.BaseListAdapter;
import com.obtetro.app.adapter.base.ViewHolder;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.bean.Msg;
import com.obtetro.app.bean.WeatherData;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.interfaces.OnFeedBackDialogListener;
import com.obtetro.app.ui.BasicWalkNaviActivity;
import com.obtetro.app.ui.GPSNaviActivity;
import com.obtetro.app.ui.SettingsActivity;
import com.obtetro.app.ui.dialog.FeedBackDialog;
import com.obtetro.app.utils.FaceTextUtils;
import com.obtetro.app.utils.ImageLoadOptions;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.SwitchWeatherImageUtil;
import com.obtetro.app.utils.TimeUtil;
import com.obtetro.app.utils.UIHelper;
import com.obtetro.app.view.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Each Msg supplies both the data of a row and its view type, so every bind recomputes what is
 * shown from the Msg and its position in the list.
 */
public class MessageChatAdapter extends BaseListAdapter<Msg> {

    /**
     * The constants hold two kinds of ids: values compared with Msg.getMsgType (TYPE_MAP,
     * TYPE_WEATHER, TYPE_CALL, TYPE_IMAGE, TYPE_LOCATION, TYPE_VOICE, TYPE_TURING, TYPE_QA) and
     * row view-type ids from getItemViewType; 8, 9, 10 and 17 serve as both a message type and a
     * view type.
     */
    public static final int TYPE_RECEIVER_TXT = 0;
    public static final int TYPE_SEND_TXT = 1;
    public static final int TYPE_SEND_IMAGE = 2;
    public static final int TYPE_RECEIVER_IMAGE = 3;
    public static final int TYPE_SEND_LOCATION = 4;
    public static final int TYPE_RECEIVER_LOCATION = 5;
    public static final int TYPE_SEND_VOICE = 6;
    public static final int TYPE_RECEIVER_VOICE = 7;
    public static final int TYPE_MAP = 8;
    public static final int TYPE_WEATHER = 9;
    public static final int TYPE_CALL = 10;
    public static final int TYPE_IMAGE = 11;
    public static final int TYPE_LOCATION = 12;
    public static final int TYPE_VOICE = 13;
    public static final int TYPE_TURING = 14;
    public static final int TYPE_RECEIVER_TURING_TXT = 15;
    public static final int TYPE_SEND_TURING_TXT = 16;
    public static final int TYPE_QA = 17;
    private Context mContext;
    /**
     * Built once in the constructor and used only by dealWithImage, for pictures in received image
     * messages.
     */
    DisplayImageOptions options;

    /**
     * Shared by the avatar loads in bindView, so an avatar fades in only the first time its URI
     * finishes loading.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Passed to the feedback dialogs opened from the contact card's correction buttons; the route
     * card's correction button builds its own listener instead.
     */
    private OnFeedBackDialogListener onFeedBackDialogListener;

    /**
     * The context is kept for starting activities, building spans and creating dialogs, and the
     * list goes to the base adapter; the list field read below is the data every method here works
     * on.
     */
    public MessageChatAdapter(Context context, List<Msg> list, OnFeedBackDialogListener onFeedBackDialogListener) {
        super(context, list);
        mContext = context;
        this.onFeedBackDialogListener = onFeedBackDialogListener;
        // The logo stands in for an empty or failed URI, the view is cleared before each load,
        // results are cached in memory and on disk, decoded as RGB_565 to halve memory per pixel
        // compared with ARGB_8888, and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.logo)
                .showImageOnFail(R.mipmap.logo)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Image, location and voice messages split by direction: an image message with isSend true
     * gives TYPE_SEND_IMAGE (2), otherwise TYPE_RECEIVER_IMAGE (3). Call, map, weather and QA
     * messages keep their own value for both directions.
     */
    @Override
    public int getItemViewType(int position) {
        Msg entity = list.get(position);
        if (entity.getMsgType() == TYPE_IMAGE) {
            return entity.isSend() ? TYPE_SEND_IMAGE : TYPE_RECEIVER_IMAGE;
        } else if (entity.getMsgType() == TYPE_LOCATION) {
            return entity.isSend() ? TYPE_SEND_LOCATION
                    : TYPE_RECEIVER_LOCATION;
        } else if (entity.getMsgType() == TYPE_VOICE) {
            return entity.isSend() ? TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE;
        } else if (entity.getMsgType() == TYPE_CALL) {
            return TYPE_CALL;
        } else if (entity.getMsgType() == TYPE_MAP) {
            return TYPE_MAP;
        } else if (entity.getMsgType() == TYPE_WEATHER) {
            return TYPE_WEATHER;
        } else if (entity.getMsgType() == TYPE_QA) {
            return TYPE_QA;
        } else if (entity.getMsgType() == TYPE_TURING) {
            return entity.isSend() ? TYPE_SEND_TURING_TXT : TYPE_RECEIVER_TURING_TXT;
        } else {
            return entity.isSend() ? TYPE_SEND_TURING_TXT : TYPE_RECEIVER_TURING_TXT;
        }
    }

    /**
     * A list adapter must return view types from 0 to getViewTypeCount() - 1; the largest id
     * getItemViewType returns is TYPE_QA (17), so the count is 18, and a smaller count would break
     * row recycling for QA rows.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * Map, weather, call and QA layouts are picked by the raw message type; everything else goes
     * by view type, where only received Turing text gets the received-message layout and every
     * other row, image, location and voice rows of either direction included, gets the
     * sent-message layout. Each view type thus maps to exactly one layout, which is what lets
     * bindView reuse a convertView of the same type. The null parent in inflate is why the
     * InflateParams lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private View createViewByType(Msg entity, int position) {
        int type = entity.getMsgType();
        return type == TYPE_MAP ? mInflater.inflate(
                R.layout.sg_vr_map_line, null)
                : type == TYPE_WEATHER ? mInflater.inflate(
                R.layout.item_weather, null)
                : type == TYPE_CALL ? mInflater.inflate(
                R.layout.sg_vr_call, null)
                : type == TYPE_QA ? mInflater.inflate(
                R.layout.item_chat_sent_message, null)
                : getItemViewType(position) == TYPE_RECEIVER_TURING_TXT ? mInflater.inflate(
                R.layout.item_chat_received_message, null)
                : mInflater.inflate(
                R.layout.item_chat_sent_message, null);

    }

    /**
     * Reuses convertView when the list passes one, otherwise inflates a new row, then sets the
     * avatar, time label and send status that all rows share before the switch fills the body for
     * the message type. Each type-specific block catches and drops its own exceptions, so a
     * failure there leaves that part of the row as it was and still returns the view.
     */
    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        final Msg item = list.get(position);
        if (convertView == null) {
            convertView = createViewByType(item, position);
        }
        CircleImageView iv_avatar = ViewHolder.get(convertView,
                R.id.iv_avatar);
        ImageView iv_fail_resend = ViewHolder.get(
                convertView, R.id.iv_fail_resend);
        TextView tv_send_status = ViewHolder.get(convertView,
                R.id.tv_send_status);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_message = ViewHolder.get(convertView,
                R.id.tv_message);
        ProgressBar progress_load = ViewHolder.get(
                convertView, R.id.progress_load);

        String avatar = item.getBelongAvatar();

        // The sender's avatar is requested first when its URL is non-empty; the branch below then
        // sets the avatar again by view type, using the logo for received Turing rows and the
        // logged-in user's portrait, or the logo when nobody is logged in, for the rest.
        if (avatar != null && !avatar.equals("")) {
            ImageLoader.getInstance().displayImage(
                    avatar, iv_avatar, ImageLoadOptions.getOptions(),
                    animateFirstListener);
        }
        if (getItemViewType(position) == TYPE_RECEIVER_TURING_TXT || getItemViewType(position) == TYPE_RECEIVER_TXT) {
            iv_avatar.setImageResource(R.mipmap.logo);
        } else {
            if (AppContext.getInstance().isLogin()) {
                ImageLoader.getInstance().displayImage(
                        AppContext.getInstance().getLoginUser()
                                .getPortrait(), iv_avatar, ImageLoadOptions.getOptions(),
                        animateFirstListener);
            } else {
                iv_avatar.setImageResource(R.mipmap.logo);
            }
        }
        // Received Turing, image, location and voice rows open SettingsActivity with from=other
        // and the sender's username; every other row passes from=me. The listener reads position
        // from the enclosing call, so it always refers to the row as it was last bound.
        iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingsActivity.class);
                if (getItemViewType(position) == TYPE_RECEIVER_TURING_TXT
                        || getItemViewType(position) == TYPE_RECEIVER_IMAGE
                        || getItemViewType(position) == TYPE_RECEIVER_LOCATION
                        || getItemViewType(position) == TYPE_RECEIVER_VOICE) {
                    intent.putExtra("from", "other");
                    intent.putExtra("username", item.getBelongUsername());
                } else {
                    intent.putExtra("from", "me");
                }
                mContext.startActivity(intent);

            }
        });

        // Formatted from the device clock at bind time in HH:mm, not from the message, so the
        // label shows the time of the latest bind.
        String thisTime = TimeUtil.getCurrentTime("HH:mm");


        // 15 is compared with the message type here and equals TYPE_RECEIVER_TURING_TXT; whatever
        // this branch sets, the check below decides the final visibility of the label.
        if (item.getMsgType() == 15) {

            tv_time.setVisibility(View.GONE);
        } else {

            tv_time.setText(thisTime);
        }

        // Only a row whose Msg equals the adapter's first item keeps the time label visible, all
        // others hide it; with five messages, position 0 shows the time and positions 1 to 4 do
        // not, unless one of them equals the first item.
        if (item.equals(getItem(0))) {
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        // Send-status widgets follow getStatus for sent text, call, map, weather, QA, sent
        // location and sent voice rows; sent image rows get the same treatment inside
        // dealWithImage, and received rows are left alone here. Status 0 shows the progress bar, 1
        // shows the sent label, 2 shows the resend icon and 3 shows the read label; any other
        // value changes nothing, so a recycled row keeps what its previous message set.
        if (getItemViewType(position) == TYPE_SEND_TURING_TXT || getItemViewType(position) == TYPE_CALL
                || getItemViewType(position) == TYPE_MAP
                || getItemViewType(position) == TYPE_WEATHER
                || getItemViewType(position) == TYPE_QA
                || getItemViewType(position) == TYPE_SEND_LOCATION
                || getItemViewType(position) == TYPE_SEND_VOICE) {
            if (item.getStatus() == 1) {

                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                // Voice messages hide the status label completely with GONE instead of showing the
                // sent text, and the same holds for the read state below.
                if (item.getMsgType() == TYPE_VOICE) {
                    tv_send_status.setVisibility(View.GONE);
                } else {
                    tv_send_status.setVisibility(View.VISIBLE);
                    tv_send_status.setText("已发送");
                }

            } else if (item.getStatus() == 2) {
                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.VISIBLE);
                tv_send_status.setVisibility(View.INVISIBLE);
            } else if (item.getStatus() == 3) {
                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                if (item.getMsgType() == TYPE_VOICE) {
                    tv_send_status.setVisibility(View.GONE);
                } else {
                    tv_send_status.setVisibility(View.VISIBLE);
                    tv_send_status.setText("已阅读");
                }
            } else if (item.getStatus() == 0) {
                progress_load.setVisibility(View.VISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                tv_send_status.setVisibility(View.INVISIBLE);
                if (item.getMsgType() == TYPE_VOICE) {
                }
            }
        }

        // The switch uses the raw message type, not the view type, so image messages of both
        // directions reach TYPE_IMAGE, while location and voice messages fall to default and show
        // only the shared parts set above.
        String text = item.getContent();
        switch (item.getMsgType()) {
            case TYPE_MAP:
                try {
                    // The route card is filled only when the message has content; an exception
                    // anywhere inside is caught by the outer try and stops the rest of the card
                    // from being filled.
                    if (text != null && !text.equals("")) {
                        final ImageView map_line_exchange_image = ViewHolder.get(convertView, R.id.map_line_exchange_image);

                        final EditText map_line_start = ViewHolder.get(convertView, R.id.map_line_start);
                        final ImageView map_line_start_delete = ViewHolder.get(convertView, R.id.map_line_start_delete);
                        final EditText map_line_destination = ViewHolder.get(convertView, R.id.map_line_destination);
                        final ImageView map_line_destination_delete = ViewHolder.get(convertView, R.id.map_line_destination_delete);
                        final TextView map_line_search = ViewHolder.get(convertView, R.id.map_line_search);

                        final LinearLayout map_line_drive_layout = ViewHolder.get(convertView, R.id.map_line_drive_layout);
                        final LinearLayout map_line_walk_layout = ViewHolder.get(convertView, R.id.map_line_walk_layout);

                        final ImageView map_line_walk_iv = ViewHolder.get(convertView, R.id.map_line_walk_iv);
                        final ImageView map_line_drive_iv = ViewHolder.get(convertView, R.id.map_line_drive_iv);

                        final LinearLayout map_line_edittext_total_ll = ViewHolder.get(convertView, R.id.map_line_edittext_total_ll);

                        final LinearLayout layout = ViewHolder.get(convertView,
                                R.id.map_line_desc_layout);
                        final TextView search_map_address_desc_tv = ViewHolder.get(convertView,
                                R.id.search_map_address_desc_tv);

                        final ImageView correction_map_desc_error_to_server = ViewHolder.get(convertView, R.id.correction_map_desc_error_to_server);

                        final String destination = item.getLineDestination();

                        final String lineStart = item.getLineStart();

                        search_map_address_desc_tv.setText(item.getDescription()
                        );

                        // Content is run through FaceTextUtils into a SpannableString for the
                        // message text; if that throws, the text view keeps its earlier content
                        // and the card is still filled.
                        try {
                            SpannableString spannableString = FaceTextUtils.toSpannableString(
                                    mContext, text);
                            tv_message.setText(spannableString);
                        } catch (Exception e) {
                        }

                        // Only the last message shows the editable start and destination, the
                        // navigation buttons and the correction button, and older route cards
                        // collapse those parts. Hiding them on every older row matters because a
                        // recycled view may have been the last row earlier and still show its
                        // fields and listeners. With six messages, position 5 is interactive and
                        // positions 0 to 4 are collapsed.
                        if (position < list.size() - 1) {

                            map_line_edittext_total_ll.setVisibility(View.GONE);

                            correction_map_desc_error_to_server.setVisibility(View.GONE);
                        } else if (position == list.size() - 1) {
                            map_line_edittext_total_ll.setVisibility(View.VISIBLE);

                            map_line_destination.setText(destination);

                            // An empty start point is shown as the fixed label for the user's own
                            // location.
                            if (StringUtils.isEmpty(lineStart)) {
                                map_line_start.setText("我的位置");
                            } else {
                                map_line_start.setText(lineStart);
                            }
                            // Swaps the texts of the two fields; an empty start is first replaced
                            // by the own-location label, so start "" and destination "Library"
                            // become start "Library" and destination the own-location label.
                            map_line_exchange_image.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    String tmp1 = StringUtils.isEmpty(map_line_start.getText().toString()) ? "我的位置" : map_line_start.getText().toString();
                                    String tmp2 = map_line_destination.getText().toString();
                                    map_line_start.setText(tmp2);
                                    map_line_destination.setText(tmp1);
                                }
                            });

                            // Driving navigation opens GPSNaviActivity with the city, the two
                            // place names and their coordinates; the bundle is built from the
                            // fields stored on the Msg, not from the text in the two edit fields.
                            map_line_drive_layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, GPSNaviActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("city", item.getMyLocationCity());
                                    bundle.putString("startLocName", item.getStartLocName());
                                    bundle.putDouble("startLatitude", item.getStartLatitude());
                                    bundle.putDouble("startLongitude", item.getStartLongitude());
                                    bundle.putString("endLocName", item.getEndLocName());
                                    bundle.putDouble("endLatitude", item.getEndLatitude());
                                    bundle.putDouble("endLongitude", item.getEndLongitude());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);


                                }
                            });

                            // Walking navigation opens BasicWalkNaviActivity with the same keys
                            // and the same values from the Msg.
                            map_line_walk_layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, BasicWalkNaviActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("city", item.getMyLocationCity());
                                    bundle.putString("startLocName", item.getStartLocName());
                                    bundle.putDouble("startLatitude", item.getStartLatitude());
                                    bundle.putDouble("startLongitude", item.getStartLongitude());
                                    bundle.putString("endLocName", item.getEndLocName());
                                    bundle.putDouble("endLatitude", item.getEndLatitude());
                                    bundle.putDouble("endLongitude", item.getEndLongitude());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);

                                }
                            });
                            correction_map_desc_error_to_server.setVisibility(View.VISIBLE);

                            // The dialog is given the correction title and the message's
                            // description; its callback posts the user's text, the route's start
                            // and destination, the ids from the Msg it hands back, starVal 1, the
                            // current time in milliseconds and cmd chatlog to AppConfig.CHATURL.
                            correction_map_desc_error_to_server.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FeedBackDialog feedBackDialog = new FeedBackDialog(mContext, R.style.feedbackdialog, "更正信息", item.getDescription(), item, new OnFeedBackDialogListener() {

                                        @Override
                                        public void callbackFeedback(String result, Msg entity) {
                                            String cmd = "chatlog";
                                            long createTime = System.currentTimeMillis();
                                            RequestParams params = new RequestParams();

                                            params.put("feedbackContent", result);
                                            params.put("lineStart", entity.getLineStart());
                                            params.put("lineDestination", entity.getLineDestination());
                                            params.put("univID", entity.getUnivsID());
                                            params.put("starVal", 1);
                                            params.put("createTime", createTime);
                                            params.put("cmd", cmd);
                                            params.put("chatlogID", entity.getChatlogID());

                                            // The reply goes to mStaticHandler, whose only effect
                                            // is a toast for success or failure.
                                            ApiHttpClient.postDirect(AppConfig.CHATURL, params, mStaticHandler);
                                        }
                                    });

                                    feedBackDialog.setCanceledOnTouchOutside(true);
                                    feedBackDialog.show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                break;
            case TYPE_WEATHER:
                try {
                    // The weather card needs non-empty content and a WeatherData; its today,
                    // tomorrow and day-after entries feed the fields, and a null entry throws
                    // inside the try, leaving the fields after that point unset.
                    if (text != null && !text.equals("")) {
                        WeatherData wd = item.getWeatherData();
                        if (wd != null) {
                            final LinearLayout main_weather_ll = ViewHolder.get(convertView,
                                    R.id.item_weather_ll);
                            final TextView main_weather_location_tv = ViewHolder.get(
                                    convertView, R.id.main_weather_location_tv);
                            final TextView main_weather_today_tv = ViewHolder.get(
                                    convertView, R.id.main_weather_today_tv);

                            final TextView main_today_weather_tv = ViewHolder.get(
                                    convertView, R.id.main_today_weather_tv);
                            final TextView main_today_weather_pm_num_tv = ViewHolder.get(
                                    convertView,
                                    R.id.main_today_weather_pm_num_tv);
                            final TextView main_today_wind_tv = ViewHolder.get(
                                    convertView, R.id.main_today_wind_tv);
                            final ImageView main_today_weather_iv = ViewHolder
                                    .get(convertView, R.id.main_today_weather_iv);
                            final TextView main_today_weather_cur_tem_tv = ViewHolder.get(
                                    convertView,
                                    R.id.main_today_weather_cur_tem_tv);
                            final TextView main_today_weather_tem_tv = ViewHolder.get(
                                    convertView, R.id.main_today_weather_tem_tv);
                            final ImageView main_tomorrow_weather_iv = ViewHolder.get(
                                    convertView, R.id.main_tomorrow_weather_iv);
                            final TextView main_tomorrow_weather_tem_tv = ViewHolder.get(
                                    convertView,
                                    R.id.main_tomorrow_weather_tem_tv);
                            final ImageView main_afterday_weather_iv = ViewHolder.get(
                                    convertView, R.id.main_afterday_weather_iv);
                            final TextView main_afterday_weather_tem_tv = ViewHolder.get(
                                    convertView,
                                    R.id.main_afterday_weather_tem_tv);

                            main_weather_ll.setVisibility(View.VISIBLE);

                            WeatherData todayWeather = wd.getTodayWeather();
                            WeatherData tomorrowWeather = wd.getTomorrowWeather();
                            WeatherData afterdayWeather = wd.getAfterdayWeather();

                            main_weather_location_tv.setText(todayWeather
                                    .getCurrentCity());
                            main_weather_today_tv.setText(todayWeather
                                    .getCurrentDate());
                            main_today_weather_tv.setText(todayWeather
                                    .getWeather());
                            main_today_weather_pm_num_tv.setText(todayWeather
                                    .getPm25());
                            main_today_wind_tv.setText(todayWeather.getWind());
                            SwitchWeatherImageUtil.setTodayWeatherImg(main_today_weather_iv,
                                    todayWeather.getWeather());
                            main_today_weather_cur_tem_tv.setText(todayWeather
                                    .getCurrentTemperature());
                            main_today_weather_tem_tv.setText(todayWeather
                                    .getTemperature());

                            // Tomorrow and the day after reuse setTodayWeatherImg, so their icons
                            // are picked from the weather text the same way as today's.
                            SwitchWeatherImageUtil.setTodayWeatherImg(main_tomorrow_weather_iv,
                                    tomorrowWeather.getWeather());
                            main_tomorrow_weather_tem_tv
                                    .setText(tomorrowWeather.getTemperature());

                            SwitchWeatherImageUtil.setTodayWeatherImg(main_afterday_weather_iv,
                                    afterdayWeather.getWeather());
                            main_afterday_weather_tem_tv
                                    .setText(afterdayWeather.getTemperature());


                        }
                    }
                } catch (Exception e) {
                }
                break;
            case TYPE_CALL:
                // The contact card needs non-empty content; like the route card, its body is
                // wrapped in a try that drops any exception.
                if (text != null && !text.equals("")) {
                    try {

                        final TextView search_contact_name_tv = ViewHolder.get(convertView,
                                R.id.search_contact_name_tv);
                        final TextView search_contact_number_tv = ViewHolder.get(convertView,
                                R.id.search_contact_number_tv);
                        final LinearLayout search_contact__total_layout = ViewHolder.get(convertView,
                                R.id.search_contact__total_layout);
                        final LinearLayout do_call_layout = ViewHolder.get(convertView,
                                R.id.do_call_layout);
                        final LinearLayout layout = ViewHolder.get(convertView,
                                R.id.search_contact_desc_layout);
                        final TextView search_contact_desc_title_tv = ViewHolder.get(convertView,
                                R.id.search_contact_desc_title_tv);
                        final TextView search_contact_desc_tv = ViewHolder.get(convertView,
                                R.id.search_contact_desc_tv);
                        final ImageView correction_contact_name_error_to_server = ViewHolder.get(convertView,
                                R.id.correction_contact_name_error_to_server);
                        final ImageView correction_contact_phone_error_to_server = ViewHolder.get(convertView,
                                R.id.correction_contact_phone_error_to_server);
                        final ImageView correction_contact_desc_error_to_server = ViewHolder.get(convertView,
                                R.id.correction_contact_desc_error_to_server);
                        final RelativeLayout search_contact_name_layout = ViewHolder.get(convertView,
                                R.id.search_contact_name_layout);

                        try {
                            SpannableString spannableString = FaceTextUtils.toSpannableString(
                                    mContext, text);
                            tv_message.setText(spannableString);
                        } catch (Exception e) {
                        }

                        // As with route cards, only the last row shows the contact details and the
                        // three correction buttons, which open dialogs prefilled with the
                        // description, the number and the name respectively and report through the
                        // adapter's listener; the name correction hangs on the whole name layout.
                        // Older rows hide the details container and the description button.
                        if (position < list.size() - 1) {
                            search_contact__total_layout.setVisibility(View.GONE);
                            correction_contact_desc_error_to_server.setVisibility(View.GONE);
                        } else if (position == list.size() - 1) {
                            search_contact__total_layout.setVisibility(View.VISIBLE);
                            correction_contact_name_error_to_server.setVisibility(View.VISIBLE);
                            correction_contact_desc_error_to_server.setVisibility(View.VISIBLE);
                            correction_contact_phone_error_to_server.setVisibility(View.VISIBLE);
                            correction_contact_desc_error_to_server.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FeedBackDialog feedBackDialog = new FeedBackDialog(mContext, R.style.feedbackdialog, "更正信息", item.getDescription(), item, onFeedBackDialogListener);

                                    feedBackDialog.setCanceledOnTouchOutside(true);
                                    feedBackDialog.show();
                                }
                            });
                            correction_contact_phone_error_to_server.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FeedBackDialog feedBackDialog = new FeedBackDialog(mContext, R.style.feedbackdialog, "更正信息", item.getSearchContactsNumber(), item, onFeedBackDialogListener);

                                    feedBackDialog.setCanceledOnTouchOutside(true);
                                    feedBackDialog.show();
                                }
                            });
                            search_contact_name_layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    FeedBackDialog feedBackDialog = new FeedBackDialog(mContext, R.style.feedbackdialog, "更正信息", item.getSearchContactsName(), item, onFeedBackDialogListener);

                                    feedBackDialog.setCanceledOnTouchOutside(true);
                                    feedBackDialog.show();
                                }
                            });
                        }

                        // Name, number and description are filled on every contact row, shown or
                        // collapsed, so expanding a recycled row never shows another message's
                        // data.
                        search_contact_desc_tv.setText(item.getDescription());
                        search_contact_name_tv.setText(item.getSearchContactsName());

                        search_contact_number_tv.setText(item
                                .getSearchContactsNumber());
                        // The call button works on every contact row, not only the last; it dials
                        // straight away through ACTION_CALL, which Android allows only with the
                        // CALL_PHONE permission, and does nothing unless the number is non-empty
                        // and passes StringUtils.isPhone.
                        do_call_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent call_intent;
                                if (!StringUtils.isEmpty(item.getSearchContactsNumber()) && StringUtils.isPhone(item.getSearchContactsNumber())) {
                                    call_intent = new Intent(
                                            Intent.ACTION_CALL,
                                            Uri.parse("tel:"
                                                    + item.getSearchContactsNumber()));
                                    mContext.startActivity(call_intent);
                                }

                            }
                        });
                    } catch (Exception e) {
                    }

                }

                break;
            // Image messages of either direction go to dealWithImage, which uses the view type to
            // choose the status handling and how the picture is loaded.
            case TYPE_IMAGE:
                try {
                    final ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
                    dealWithImage(position, progress_load, iv_fail_resend, tv_send_status, iv_picture, item);
                } catch (Exception e) {
                }
                break;
            case TYPE_TURING:
                // Turing text is converted by FaceTextUtils into a SpannableString; if that
                // throws, the text view keeps what it showed before.
                try {
                    SpannableString spannableString = FaceTextUtils.toSpannableString(
                            mContext, text);
                    tv_message.setText(spannableString);
                } catch (Exception e) {
                }
                break;
            case TYPE_QA:
                // QA text is converted the same way as Turing text, into the sent-message layout
                // that createViewByType picked for QA rows.
                try {
                    SpannableString spannableString = FaceTextUtils.toSpannableString(
                            mContext, text);
                    tv_message.setText(spannableString);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * For sent messages the content may carry more after an '&', and only the part before the
     * first '&' is kept, so "a.jpg&b" gives "a.jpg"; received content is returned unchanged. Sent
     * messages must have non-null content, since contains is called on it.
     */
    private String getImageUrl(Msg msg) {
        String text = msg.getContent();
        if (msg.isSend()) {
            if (text.contains("&")) {
                text = text.split("&")[0];
            }
        }

        return text;
    }

    /**
     * Sent images follow the same status rules as bindView (0 progress bar, 1 sent label, 2 resend
     * icon, 3 read label) without the voice exception, and load the part of the content before the
     * first '&' with the loader's default options, leaving the progress bar alone. Received images
     * load the whole content with the adapter's options and drive the progress bar from the loader
     * callbacks: shown when loading starts, hidden when it fails, completes or is cancelled.
     */
    private void dealWithImage(int position, final ProgressBar progress_load,
                               ImageView iv_fail_resend, TextView tv_send_status, ImageView iv_picture,
                               Msg msg) {
        String text = msg.getContent();
        if (getItemViewType(position) == TYPE_SEND_IMAGE) {
            if (msg.getStatus() == 0) {
                progress_load.setVisibility(View.VISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                tv_send_status.setVisibility(View.INVISIBLE);
            } else if (msg.getStatus() == 1) {
                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                tv_send_status.setVisibility(View.VISIBLE);
                tv_send_status.setText("已发送");
            } else if (msg.getStatus() == 2) {
                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.VISIBLE);
                tv_send_status.setVisibility(View.INVISIBLE);
            } else if (msg.getStatus() == 3) {
                progress_load.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.INVISIBLE);
                tv_send_status.setVisibility(View.VISIBLE);
                tv_send_status.setText("已阅读");
            }
            String showUrl = text;
            if (text.contains("&")) {
                showUrl = text.split("&")[0];
            }
            ImageLoader.getInstance().displayImage(
                    showUrl,
                    iv_picture);
        } else {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            text,
                            iv_picture,
                            options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    progress_load
                                            .setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    progress_load.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(
                                        String imageUri, View view,
                                        Bitmap loadedImage) {
                                    progress_load.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    progress_load.setVisibility(View.INVISIBLE);
                                }
                            });
        }
    }

    /**
     * pos must be between 0 and the list size inclusive, or List.add throws; with a null list the
     * insert is skipped but the refresh still runs.
     */
    public void addItem(int pos, Msg msg) {
        if (list != null) {
            list.add(pos, msg);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to result; because the parameter is an Object,
     * List.remove(Object) is chosen, so passing an Integer removes an equal element, not the
     * element at that index.
     */
    public void removeItem(Object result) {
        list.remove(result);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list in place and refreshes, leaving the adapter with no rows.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Fades an image in over 500 ms the first time a given URI finishes loading. The record of
     * seen URIs is a static synchronized list, so it is shared by every adapter instance, and
     * since entries are only added here, each URI fades in once for the life of the process.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is no animation and the URI is not
            // recorded, letting a later successful load still fade in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Handles replies to route corrections and only shows a toast: a success text when the request
     * succeeds and a server-request-failed text otherwise. As an instance field initializer it is
     * set during construction, before any click can post through it.
     */
    private final AsyncHttpResponseHandler mStaticHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            AppContext.showToast("发送成功！");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            AppContext.showToast("请求服务器失败");
        }
    };

}
