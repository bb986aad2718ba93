/*
 * Shows a searchable, letter-indexed list of universities for one city and lets the user pick one.
 * Each onResume takes the city from intent extras or from the inherited preference helper, posts a
 * request for that city's universities, and wires the views. The response handler parses the JSON,
 * tags each school with the upper-cased first letter of its spelled name, sorts with
 * PinyinComparator and installs a SchoolSortAdapter. Typing narrows that list and the side bar
 * jumps to a letter. Choosing an open school saves it and moves to MainTabActivity while closing
 * this screen and QueryCityActivity.
 */
package com.obtetro.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.adapter.SchoolSortAdapter;
import com.obtetro.app.api.ApiHttpClient;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.SortModel;
import com.obtetro.app.config.AppConfig;
import com.obtetro.app.utils.CharacterParser;
import com.obtetro.app.utils.PinyinComparator;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.ToastUtil;
import com.obtetro.app.view.ClearEditText;
import com.obtetro.app.view.SideBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends BaseActivity
{
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SchoolSortAdapter adapter;
    private ClearEditText mClearEditText;
    private String school;
    private TextView main_school_tv;

    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private List<SortModel> sourceDataList;
    private ImageButton school_close_btn;

    /**
     * Runs on each successful reply and replaces sourceDataList, so filtering and the side bar
     * work on the newest list. The filter listener is attached only after adapter is assigned,
     * because filterData calls adapter.updateListView.
     */
    protected AsyncHttpResponseHandler mSchoolHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

            sourceDataList = filledData(executeParserSchools(responseBytes));
            sideBar.setVisibility(View.VISIBLE);
            Collections.sort(sourceDataList, pinyinComparator);
            adapter = new SchoolSortAdapter(SchoolActivity.this,
                    sourceDataList, true);
            sortListView.setAdapter(adapter);
            mClearEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filterData(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    filterData(s.toString());
                }
            });

        }

        // A failed request leaves the list, the adapter and the side bar's visibility as they
        // were.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        }
    };
    private String userUrl= "/voiceassistant/user.do";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        if (!hasActionBar())
        {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_school_layout;
    }



    /**
     * Hides the support action bar as a side effect and always returns true, so onCreate never
     * requests FEATURE_NO_TITLE. The bar is hidden rather than removed.
     */
    @Override
    protected boolean hasActionBar()
    {
        getSupportActionBar().hide();
        return true;
    }

    @Override
    public void onClick(View v) {
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // 城市列表选中的城市
        Bundle extras = getIntent().getExtras();
        // Extras are used only when they carry a non-empty cityID. Otherwise the inherited
        // getUniversityPrefInfo is called instead, and the request below sends whatever cityID is
        // then set.
        if (extras != null && !StringUtils.isEmpty(extras.getString("cityID"))) {
            city = extras.getString("city");
            cityID = extras.getString("cityID");
        } else {
            getUniversityPrefInfo();
        }
        //接口请求学校数据 保存数据
        requestSchoolData();
        init();
    }

    /**
     * Looks up the views that init and the response handler dereference, so it must have run
     * before onResume calls init. The header text view is labeled here, and its click listener in
     * init leads back to city selection.
     */
    public void initView()
    {
        sideBar = (SideBar) findViewById(R.id.school_sidrbar);
        dialog = (TextView) findViewById(R.id.school_dialog);
        sortListView = (ListView) findViewById(R.id.school_country_lvcountry);
        mClearEditText = (ClearEditText) findViewById(R.id.school_filter_edit);
        school_close_btn = (ImageButton) findViewById(R.id.school_close_btn);
        main_school_tv = (TextView) findViewById(R.id.main_school_tv);
        main_school_tv.setText("切换城市");
    }

    private void init()
    {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {

            @Override
            @SuppressLint("NewApi")
            public void onTouchingLetterChanged(String s)
            {
                //该字母首次出现的位置
                try
                {
                    // Finds the first row whose section letter matches the touched letter. A
                    // result of -1 means no school starts with that letter, so the list stays
                    // where it is. Any exception, such as adapter still being null before the
                    // first reply, is printed and ignored.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1)
                    {
                        sortListView.setSelection(position);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SortModel sm = (SortModel) adapter.getItem(position);
                // Status 1 marks a school that can be chosen. Its id and name are saved with
                // putToTmpCityPreferences before MainTabActivity starts. Both this screen and
                // QueryCityActivity are then finished, so back does not return to selection. Any
                // other status only shows a short toast.
                if (sm.getStatus() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(SchoolActivity.this, MainTabActivity.class);
                    universityID = sm.getId()+"";
                    university = sm.getName();
                    putToTmpCityPreferences();
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity(SchoolActivity.this);
                    AppManager.getAppManager().finishActivity(QueryCityActivity.class);
                } else {
                    ToastUtil.showToastShort(SchoolActivity.this, getResources().getString(R.string.school_not_open_service));
                }
            }
        });
        school_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Closing without a chosen school first tries the saved selection. Only when the
                // name or id is still empty does the user go back to city search, and that path
                // leaves this activity open.
                if (StringUtils.isEmpty(university) || StringUtils.isEmpty(universityID)) {
                    getUniversityPrefInfo();
                    if (StringUtils.isEmpty(university) || StringUtils.isEmpty(universityID)) {
                        intent.setClass(SchoolActivity.this, QueryCityActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(SchoolActivity.this, MainTabActivity.class);
                        putToTmpCityPreferences();
                        intent.setClass(SchoolActivity.this, MainTabActivity.class);
                        startActivity(intent);
                        AppManager.getAppManager().finishActivity(SchoolActivity.this);
                        AppManager.getAppManager().finishActivity(QueryCityActivity.class);
                    }
                } else {
                    // A school is already set, so it is saved again and the user returns to
                    // MainTabActivity just as after a normal pick.
                    intent.setClass(SchoolActivity.this, MainTabActivity.class);
                    putToTmpCityPreferences();
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity(SchoolActivity.this);
                    AppManager.getAppManager().finishActivity(QueryCityActivity.class);
                }
            }
        });

        // The header acts as a link to city search and does not finish this screen.
        main_school_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SchoolActivity.this, QueryCityActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取大学列表
     */

    private void requestSchoolData() {
        // Asks for up to 1000 universities in a single page for the current cityID. The reply goes
        // to mSchoolHandler.
        RequestParams params = new RequestParams();
        params.put("cmd", "univs");
        params.put("cityID",cityID);
        params.put("pageSize",1000);
        params.put("pageIndex",1);
        ApiHttpClient.postDirect(AppConfig.UNVIURL, params, mSchoolHandler);
    }
    /**
     * Returns an empty list on malformed JSON or a reply without a "data" array, such as an error
     * reply.
     */
    private List<SortModel> executeParserSchools(byte[] responseBytes) {
        List<SortModel> sortList = new ArrayList<SortModel>();
        // The bytes are decoded with the platform default charset.
        String temp = new String(responseBytes);
        try {
            JSONObject obj = new JSONObject(temp);
            JSONArray ja = obj.getJSONArray("data");

            for (int i = 0; i < ja.length(); i++) {
                // Missing fields fall back to optInt's 0 and optString's empty string. A school
                // without a status therefore counts as not selectable, since the item click
                // requires status 1.
                JSONObject jsonObject = ja.optJSONObject(i);
                SortModel sortModel = new SortModel();
                sortModel.setId(jsonObject.optInt("ID"));
                sortModel.setName(jsonObject.optString("name"));
                sortModel.setStatus(jsonObject.optInt("status"));
                sortList.add(sortModel);
            }
        } catch (JSONException e) {
        }
        return sortList;
    }


    private List<SortModel> filledData(List<SortModel> list)
    {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < list.size(); i++)
        {
            SortModel sortModel = list.get(i);

            // Sets each school's index letter in place and returns a new list holding the same
            // objects. The letter is the upper-cased first character of getSelling's result. A
            // result of "beijing" gives "B", while one starting with a digit or symbol, such as
            // "1st", gives "#".
            String pinyin = characterParser.getSelling(sortModel.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]"))
            {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else
            {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr)
    {
        List<SortModel> filterDateList = null;
        // An empty filter shows sourceDataList itself. Otherwise a school matches when its name
        // contains the text or its spelled form starts with it. Both comparisons are
        // case-sensitive.
        if (StringUtils.isEmpty(filterStr))
        {
            filterDateList = sourceDataList;
        } else
        {
            filterDateList = new ArrayList<SortModel>();
            filterDateList.clear();
            for (SortModel sortModel : sourceDataList)
            {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr))
                {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Sorting keeps the shown rows in the letter order the side bar relies on. With an empty
        // filter this re-sorts sourceDataList in place.
        adapter.updateListView(filterDateList);
    }
    /**
     * Sets the list's layout height to the sum of every row's measured height plus the dividers
     * between rows. For example, three rows of 50 px with 2 px dividers give 150 + 2 × 2 = 154 px.
     * Every row view is created and measured here, so the cost grows with the item count.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
