/*
 * Lets the user search question-and-answer tags by typed text, pick up to ten of them, and hand
 * the picks back to the calling screen. Each edit of the search box clears the shown results and,
 * for non-empty text, sends a request keyed by that text; the reply is parsed off the UI thread,
 * and handleResult fills the shared result list behind the adapter. Picked tag ids live in
 * mCheckedTagIds in pick order, and each pick also gets a chip in a horizontal strip whose view
 * tag is the tag id. The chips are what clickOk and handleResult read names and picked state from,
 * so the id list and the chips must be changed together.
 */
package com.obtetro.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.adapter.SearchQATagsAdapter;
import com.obtetro.app.api.remote.ObteTroApi;
import com.obtetro.app.base.BaseActivity;
import com.obtetro.app.bean.QATags;
import com.obtetro.app.cache.CacheManager;
import com.obtetro.app.ui.empty.EmptyLayout;
import com.obtetro.app.utils.ParseJson;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;
import com.obtetro.app.widget.IndexView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides searching, the screen keeps three things in step: the picked flag on each shown result,
 * the ordered id list, and the chip strip, all changed through itemClick, removeCheckedTag and the
 * chip helpers.
 */
public class QATagsActivity extends BaseActivity {

    /**
     * Caps how many tags can be picked; it is also sent as the first argument of every tag
     * request.
     */
    private static final int MAX_SELECTED_SIZE = 10;
    private static final String TAG = "SelectTagssActivity";
    private static final String CACHE_KEY_PREFIX = "tag_list_all";
    private static final int CACHE_TIME = 60 * 2;

    EmptyLayout mEmptyLayout;
    ListView mSearchListView;
    EditText mSearchEditText;
    TextView mFloatTextView;
    IndexView mIndexView;
    View topLayout;
    HorizontalScrollView mHorizontalScrollView;
    ViewGroup mSelectContainer;
    View mSearchLayout;
    View mSearchResultText;
    View mSearchIcon;
    View mDividerView1;
    View mDividerView2;

    /**
     * Theme colours for the search divider, the first for idle and the second while editing, read
     * once in initView.
     */
    private int lineColor;
    private int colorPrimary;

    private SearchQATagsAdapter mSearchAdapter;
    private CacheTask mCacheTask;

    /**
     * Ids in the order they were picked, which is also the order of the arrays returned by
     * clickOk; a typed tag that the server lacks has a negative id here.
     */
    private List<Integer> mCheckedTagIds = new ArrayList<>();
    private List<QATags> mSearchResultList = new ArrayList<>();
    private TextView mTopRightButton;
    /**
     * True from a touch on the search box until a list scroll or setEditMode(false) ends editing.
     */
    private boolean isEditMode = false;

    /**
     * Only feeds getCacheKey, so the cache key for a given user is fixed while this stays at 1.
     */
    private int relation = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_tags;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Builds an empty row of the header height that initView puts at the top of the result list,
     * which is why click positions must be shifted by the header count.
     */
    private View createListHeaderView() {
        View view = new View(this);
        int height = getResources().getDimensionPixelOffset(R.dimen.select_friend_header_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void initView() {
        // Until a search returns rows, the empty layout shows its no-data state.
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        mSearchListView = (ListView) findViewById(R.id.search_list);
        mSearchEditText = (EditText) findViewById(R.id.et_search);
        mFloatTextView = (TextView) findViewById(R.id.float_text);
        mIndexView = (IndexView) findViewById(R.id.indexview);
        topLayout = findViewById(R.id.top_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_container);
        mSelectContainer = (ViewGroup) findViewById(R.id.select_container);
        mSearchLayout = findViewById(R.id.search_layout);
        mSearchResultText = findViewById(R.id.search_result_text);
        mSearchIcon = findViewById(R.id.iv_search);
        mDividerView1 = findViewById(R.id.divider1);
        mDividerView2 = findViewById(R.id.divider2);

        // The two values after the attribute reads are fallback colour ints, used when the theme
        // does not define the attribute; the array is recycled right after reading.
        TypedArray attrs = obtainStyledAttributes(new int[]{R.attr.lineColor, R.attr.colorPrimary});
        lineColor = attrs.getColor(0, -2434342);
        colorPrimary = attrs.getColor(1, -12539309);
        attrs.recycle();

        // The adapter wraps mSearchResultList itself, so every change to that list needs
        // notifyDataSetChanged to show.
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchQATagsAdapter(mSearchResultList);
        }
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.addHeaderView(createListHeaderView());
        mSearchListView.setOnScrollListener(scrollListener);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header row has position 0, so with one header a click at position 3 maps to
                // result index 2, and a click on the header gives -1 and is ignored.
                position -= mSearchListView.getHeaderViewsCount();

                if (position < 0) {
                    return;
                }

                QATags searchQATags = mSearchResultList.get(position);

                itemClick(searchQATags);
            }
        });

        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Delete on an empty box works on the chips instead of the text; both key down and
                // key up are consumed so the box does nothing else, but only key down acts, so one
                // press acts once.
                if (keyCode == KeyEvent.KEYCODE_DEL && mSearchEditText.length() == 0) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        handleDeleteKeyEvent();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down on the box enters edit mode; returning false lets the EditText
                // still handle the touch for focus and cursor.
                final int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setEditMode(true);
                        break;
                }
                return false;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Before and during each edit the old results are dropped and the list hidden, so
                // rows from the previous text never stay on screen while a new request is pending.
                mSearchResultText.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                mSearchResultList.clear();
                mSearchAdapter.notifyDataSetChanged();
                mSearchListView.setVisibility(View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                mSearchResultText.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                mSearchResultList.clear();
                mSearchAdapter.notifyDataSetChanged();
                mSearchListView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing clears a chip that a first delete press had marked for removal.
                resetLastSelectView();
                // Empty text hides the whole search area; any other text shows it and starts a
                // request for the full text, and the list becomes visible again only in
                // handleResult.
                if (mSearchEditText.length() == 0) {
                    mSearchLayout.setVisibility(View.GONE);
                    mSearchResultText.setVisibility(View.GONE);
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    mSearchResultList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    mSearchListView.setVisibility(View.GONE);
                } else {
                    mSearchLayout.setVisibility(View.VISIBLE);
                    mSearchResultText.setVisibility(View.GONE);
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    mSearchResultList.clear();
                    mSearchAdapter.notifyDataSetChanged();
                    searchKey(mSearchEditText.getText().toString());
                }
            }
        });
        // Alpha 238 of 255 makes the selection bar background slightly see-through.
        View view = findViewById(R.id.select_layout);
        Drawable background = view.getBackground();
        if (background != null) {
            background.setAlpha(238);
        }

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The OK button sits at the right of the action bar and starts disabled; updateTopButton
        // enables it once at least one tag is picked.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            View actionBarLayout = getLayoutInflater().inflate(R.layout.actionbar_green_button_layout, null);
            mTopRightButton = (TextView) actionBarLayout.findViewById(R.id.button);
            mTopRightButton.setText(R.string.ok);
            mTopRightButton.setEnabled(false);
            mTopRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickOk();
                }
            });
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            bar.setCustomView(actionBarLayout, params);
            setActionBarTitle("请搜索选择问答标签");
        }
    }

    /**
     * Toggles the tapped row: picking adds the id, flag and chip only while fewer than ten are
     * picked and the id is not already in the list, otherwise a toast names the maximum; unpicking
     * removes every copy of the id and its chip. The button text is refreshed in both cases.
     */
    private void itemClick(QATags searchQATags) {
        boolean isSelected = !searchQATags.isSelected();
        int tagId = searchQATags.getId();
        boolean contains = mCheckedTagIds.contains(tagId);
        // isSelected is the state the row is moving to, the flip of its current flag.
        if (isSelected) {
            // With ten already picked, the eleventh tap changes nothing but shows the toast.
            if (mCheckedTagIds.size() < MAX_SELECTED_SIZE) {
                if (!contains) {
                    mCheckedTagIds.add(tagId);
                    searchQATags.setSelected(isSelected);
                    mSearchAdapter.notifyDataSetChanged();
                    addHeaderSelectView(searchQATags);
                }
            } else {
                AppContext.showToast(getString(R.string.select_friends_max_tips, MAX_SELECTED_SIZE));
            }
        } else {
            // The iterator removes every matching entry, not just the first; comparing an Integer
            // to an int unboxes it, so values are compared, not references.
            if (contains) {
                Iterator<Integer> iterator = mCheckedTagIds.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == tagId) {
                        iterator.remove();
                    }
                }
                searchQATags.setSelected(isSelected);
                mSearchAdapter.notifyDataSetChanged();
                removeHeaderSelectView(tagId);
            }
        }
        updateTopButton();
    }

    /**
     * Disables the button with plain text when nothing is picked, else enables it and shows the
     * count out of the maximum.
     */
    private void updateTopButton() {
        String ok = getString(R.string.ok);
        if (mCheckedTagIds.isEmpty()) {
            mTopRightButton.setEnabled(false);
            mTopRightButton.setText(ok);
        } else {
            mTopRightButton.setEnabled(true);
            // For example, with three selected the button reads ok + "(3/10)".
            mTopRightButton.setText(ok + "(" + mCheckedTagIds.size() + "/" + MAX_SELECTED_SIZE + ")");
        }
    }

    /**
     * Ends the screen and reports the picks: nothing picked gives RESULT_CANCELED, otherwise
     * RESULT_OK with three extras built in pick order. The activity is finished in both cases.
     */
    private void clickOk() {
        Intent intent = new Intent(QATagsActivity.this, AnsweringPubActivity.class);
        // The intent names AnsweringPubActivity but is only used as result data here, not started.
        if (mCheckedTagIds.isEmpty()) {
            setResult(RESULT_CANCELED, intent);
        } else {
            final int[] userIds = new int[mCheckedTagIds.size()];
            final String[] names = new String[mCheckedTagIds.size()];

            // Each picked tag becomes one object with the keys ID and name; if put throws, the
            // loop stops and the array holds only the tags added before it.
            JSONArray tagJsonArray=new JSONArray();
            try {
                for (int i = 0; i < mCheckedTagIds.size(); ++i) {
                    int id = mCheckedTagIds.get(i);
                    // a typed tag's own negative id goes out as 0, a tag the server does not have yet
                    userIds[i] = Math.max(id, 0);

                    JSONObject knowTagJson=new JSONObject();

                    // The name comes from the tag's chip, which stays for every picked tag, also
                    // one picked in an earlier search.
                    names[i] = ((TextView) mSelectContainer.findViewWithTag(id)).getText().toString();
                    knowTagJson.put("ID",userIds[i]);
                    knowTagJson.put("name",names[i]);
                    tagJsonArray.put(knowTagJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same picks go out three ways: an int array under userIds, a String array under
            // names, and the JSON array as a string under tagJson.
            intent.putExtra("userIds", userIds);
            intent.putExtra("names", names);
            intent.putExtra("tagJson",tagJsonArray.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void resetSearchResult() {
        mSearchResultList.clear();
    }

    /**
     * Empty text sends nothing; otherwise the list is cleared and the text itself is used as the
     * request's cache key, which the reply handler later compares with the box.
     */
    private void searchKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            resetSearchResult();
            sendRequestData(key);
        }
    }

    /**
     * Leaving edit mode hides the keyboard, clears any pending chip delete mark, hides the cursor
     * and sets the idle divider colour; entering shows the cursor and the accent colour.
     */
    private void setEditMode(boolean editMode) {
        if (!editMode) {
            TDevice.hideSoftKeyboard(mSearchEditText);
            resetLastSelectView();
            mSearchEditText.setCursorVisible(false);
            mDividerView1.setBackgroundColor(lineColor);
        } else {
            mDividerView1.setBackgroundColor(colorPrimary);
            mSearchEditText.setCursorVisible(true);
        }
        isEditMode = editMode;
    }

    /**
     * Shared list listener: starting to scroll ends editing, and the second divider tracks whether
     * the list is scrolled away from its top.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Any state other than idle, such as touch scroll or fling, counts as scrolling.
            boolean scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            if (scrolling && isEditMode) {
                setEditMode(false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A direction of -1 asks whether the list can still scroll up, which is true once the
            // first row has moved off the top.
            if (ViewCompat.canScrollVertically(absListView, -1)) {
                mDividerView2.setVisibility(View.VISIBLE);
            } else {
                mDividerView2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Adds a chip for a newly picked tag at the end of the strip, sized as a square of the avatar
     * dimension, and scrolls the strip so the new chip is in view.
     */
    private void addHeaderSelectView(QATags searchQATags) {
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        final int tagId = searchQATags.getId();
        final TextView tv = new TextView(this);
        tv.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setText(searchQATags.getName());
        // The Integer tag id is what findViewWithTag matches on in clickOk, handleResult,
        // removeHeaderSelectView and handleDeleteKeyEvent.
        tv.setTag(tagId);
        tv.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_bg_border7));
        tv.setTextSize(12);
        // Tapping a chip unpicks its tag through the same path as a second delete press.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCheckedTag(tagId);
            }
        });
        // fixSpace is the width of the search hint text, kept free beside the strip.
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.select_friend_avatar_size);
        int fixSpace = (int) mSearchEditText.getPaint().measureText("搜 索");
        ViewGroup.LayoutParams layoutParams = mHorizontalScrollView.getLayoutParams();
        // While the strip still wraps its content, adding one more chip plus its two 5-pixel
        // margins past the free width freezes the strip at its current size, so later chips scroll
        // inside it instead of widening it.
        if ((avatarSize + 10 + mHorizontalScrollView.getWidth()) > (topLayout.getWidth() - fixSpace) && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = mHorizontalScrollView.getWidth();
            layoutParams.height = mHorizontalScrollView.getHeight();
            mHorizontalScrollView.setLayoutParams(layoutParams);
        }
        // Margins of 5 on each side give the 10 added to avatarSize in the width check above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        params.gravity = Gravity.CENTER;
        params.leftMargin = 5;
        params.rightMargin = 5;
        mSelectContainer.addView(tv, params);
        // The scroll has to wait until the new chip has been laid out, so it runs in a one-shot
        // pre-draw callback.
        tv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it fires once; returning false skips this frame,
                // which is drawn again after the scroll.
                tv.getViewTreeObserver().removeOnPreDrawListener(this);
                mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                return false;
            }
        });
    }

    /**
     * Removes the chip for tagId, if one exists, and hides the strip once no chip is left.
     */
    private void removeHeaderSelectView(int tagId) {
        View view = mSelectContainer.findViewWithTag(tagId);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = mHorizontalScrollView.getLayoutParams();
            // For a frozen strip, if the chips minus the one being removed would fit in the free
            // width, the strip goes back to wrapping its content; the params are set again either
            // way.
            if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                int fixSpace = (int) mSearchEditText.getPaint().measureText("搜 索");
                if ((mSelectContainer.getWidth() - view.getWidth()) <= (topLayout.getWidth() - fixSpace)) {
                    layoutParams.width = ActionBar.LayoutParams.WRAP_CONTENT;
                }
                mHorizontalScrollView.setLayoutParams(layoutParams);
            }
            mSelectContainer.removeView(view);
        }
        // With the last chip gone the strip is hidden and the search icon shown.
        if (mSelectContainer.getChildCount() == 0) {
            mSearchIcon.setVisibility(View.VISIBLE);
            mHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the delete mark, stored under the select_container key, and restores full opacity on
     * the last chip; alpha is only set from API 11, where setAlpha exists.
     */
    private void resetLastSelectView() {
        if (mSelectContainer.getChildCount() == 0) {
            return;
        }
        View view = mSelectContainer.getChildAt(mSelectContainer.getChildCount() - 1);
        view.setTag(R.id.select_container, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(1);
        }
    }

    /**
     * Works only on the last chip: an unmarked chip is marked and dimmed, a marked one is removed.
     */
    private void handleDeleteKeyEvent() {
        if (mSelectContainer.getChildCount() == 0) {
            return;
        }
        View view = mSelectContainer.getChildAt(mSelectContainer.getChildCount() - 1);
        // The chip's plain tag is the tag id set in addHeaderSelectView, unboxed here.
        int tagId = (int) view.getTag();
        Integer selected = (Integer) view.getTag(R.id.select_container);
        if (selected == null || selected == 0) {
            // first delete press only marks the last tag, the second one removes it
            view.setTag(R.id.select_container, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(0.5f);
            }
        } else {
            removeCheckedTag(tagId);
        }
    }

    /**
     * Unpicks a tag from outside the list: drops every copy of its id, clears the picked flag on
     * the first matching shown row, removes its chip and refreshes the button.
     */
    private void removeCheckedTag(int tagId) {
        Iterator<Integer> iterator = mCheckedTagIds.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == tagId) {
                iterator.remove();
            }
        }
        // The tag may not be among the current results if it was picked in an earlier search, in
        // which case only the id and chip change.
        for (QATags qaTags : mSearchResultList) {
            if (qaTags.getId() == tagId) {
                qaTags.setSelected(false);
                break;
            }
        }
        mSearchAdapter.notifyDataSetChanged();
        removeHeaderSelectView(tagId);
        updateTopButton();
    }

    /**
     * With relation 1 and user id 42 the key is tag_list_all_1_42.
     */
    private String getCacheKey(int uid) {
        return CACHE_KEY_PREFIX + "_" + relation + "_" + uid;
    }

    /**
     * A refresh always goes to the network; otherwise a stored cache for the user's key is read in
     * the background, and the network is used only when none exists.
     */
    private void requestData(boolean isRefresh) {
        int uid = (int) AppContext.getInstance().getLoginUser().getId();
        String key = getCacheKey(uid);
        if (isRefresh) {
            sendRequestData(key);
        } else {
            // A cache read that comes back empty or null calls this again with refresh set, so it
            // falls through to the network.
            boolean isReadCache = CacheManager.isExistDataCache(this, key);
            if (isReadCache) {
                readCacheData(key);
            } else {
                sendRequestData(key);
            }
        }
    }

    private void sendRequestData(int uid, String cacheKey) {
        if (uid == 0) {
            mEmptyLayout.setNoDataContent(getString(R.string.select_tags_empty));
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        } else {
            if (TDevice.hasInternet()) {
                if (mSearchResultList.isEmpty()) {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                }
                ObteTroApi.getAllQATagsList(MAX_SELECTED_SIZE, cacheKey, new ResponseHandler(this, cacheKey));
            } else if (mSearchResultList.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        }
    }

    /**
     * Online, the loading state shows only when no rows are on screen, so a repeat search does not
     * hide rows already shown; offline, the error state likewise shows only over an empty list.
     */
    private void sendRequestData(String cacheKey) {
        if (TDevice.hasInternet()) {
            if (mSearchResultList.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
            // The handler is given the same key, so its reply can be matched against the text in
            // the search box.
            ObteTroApi.getAllQATagsList(MAX_SELECTED_SIZE, cacheKey, new ResponseHandler(this, cacheKey));
        } else if (mSearchResultList.isEmpty()) {
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    /**
     * Only one cache read runs at a time; cancelling the earlier AsyncTask keeps its onPostExecute
     * from running, so a stale read cannot overwrite newer results.
     */
    private void readCacheData(String cacheKey) {
        if (mCacheTask != null) {
            mCacheTask.cancel(true);
            mCacheTask = null;
        }
        mCacheTask = new CacheTask(this, cacheKey);
        mCacheTask.execute();
    }

    /**
     * An empty list only switches to the no-data state and leaves the shown rows as they are; a
     * non-empty one replaces the rows, hides the empty layout and shows the list.
     */
    private void handleResult(String cacheKey, boolean isCache, List<QATags> list) {

        if (list.isEmpty()) {
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        } else {
            mSearchResultText.setVisibility(View.GONE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mSearchResultList.clear();
            mSearchResultList.addAll(list);
            // tags picked in an earlier search show as picked
            for (QATags qaTags : mSearchResultList) {
                View chip = mSelectContainer.findViewWithTag(qaTags.getId());
                qaTags.setSelected(chip != null && ((TextView) chip).getText().toString().equals(qaTags.getName()));
            }
            mSearchAdapter.notifyDataSetChanged();
            mSearchListView.setVisibility(ListView.VISIBLE);
        }
    }

    /**
     * A failed request shows the empty message only when no rows are on screen, so earlier results
     * stay visible.
     */
    private void handleFail() {
        if (mSearchResultList.isEmpty()) {
            mEmptyLayout.setNoDataContent(getString(R.string.select_tags_empty));
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 集合中首个QATags的名称是否与key相同（key为空时也视为相同）
     *
     * @param key  要匹配的名称
     * @param list 指定的QATags集合
     * @return 相同则返回true，集合为空则返回false
     */
    public boolean isContain(String key, List<QATags> list) {
        // Only the first element is read: for key java a list starting with java gives true, a
        // list starting with android gives false, and a null or empty list also gives false.
        boolean matches = false;
        if (list != null && list.size() != 0) {
            Iterator<QATags> iterator = list.iterator();
            if (iterator.hasNext()) {
                QATags qaTags = iterator.next();
                String name = qaTags.getName();
                if (StringUtils.isEmpty(key) || key.equals(name)) {
                    matches = true;
                }
            } else {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Reads a cached tag list off the UI thread and passes it to the activity; the weak reference
     * does not stop a finished activity from being collected while the read runs.
     */
    private static class CacheTask extends AsyncTask<Void, Void, List<QATags>> {

        /**
         * Holds the activity weakly; each callback checks get() for null before use.
         */
        private final WeakReference<QATagsActivity> mActivity;
        private final String cacheKey;

        private CacheTask(QATagsActivity activity, String cacheKey) {
            mActivity = new WeakReference<>(activity);
            this.cacheKey = cacheKey;
        }

        /**
         * Runs on a background thread, so it only reads from the cache through the application
         * context.
         */
        @Override
        protected List<QATags> doInBackground(Void... params) {
            QATagsActivity activity = mActivity.get();
            if (activity == null) {
                return null;
            }
            return (List<QATags>) CacheManager.readObject(activity.getApplicationContext(), cacheKey);
        }

        /**
         * Runs on the UI thread; a gone or finishing activity gets nothing, and an empty or null
         * cache leads to a network request instead.
         */
        @Override
        protected void onPostExecute(List<QATags> list) {
            final QATagsActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A non-empty cached list is shown as is, passing true for the cache flag.
            if (list != null && !list.isEmpty()) {
                activity.handleResult(cacheKey, true, list);
            } else {
                activity.requestData(true);
            }
        }
    }

    /**
     * Receives the reply for one search text, holding that text as cacheKey and the activity only
     * weakly.
     */
    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final WeakReference<QATagsActivity> mActivity;
        private final Context applicationContext;
        private final String cacheKey;

        private ResponseHandler(QATagsActivity activity, String cacheKey) {
            mActivity = new WeakReference<>(activity);
            this.applicationContext = activity.getApplicationContext();
            this.cacheKey = cacheKey;
        }

        /**
         * Parsing runs in its own AsyncTask so the body is decoded off the UI thread, and the
         * result is applied in onPostExecute on the UI thread.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
            (new AsyncTask<Void, Void, List<QATags>>() {

                @Override
                protected List<QATags> doInBackground(Void... voids) {
                    // Any parse exception turns into a null list, which the post step treats like
                    // an empty reply and answers with the typed tag alone.
                    List<QATags> list;
                    try {
                        list = ParseJson.getQATags(new String(responseBody));
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = null;
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<QATags> list) {
                    QATagsActivity activity = mActivity.get();
                    // a reply for text that has changed since is dropped
                    if (activity == null || activity.isFinishing()
                            || !cacheKey.equals(activity.mSearchEditText.getText().toString())) {
                        return;
                    }
                    // each typed text gets its own negative id, so several typed tags can be picked
                    int typedId = -1 - (cacheKey.hashCode() & Integer.MAX_VALUE);
                    // With no usable list the typed text alone is offered as a tag, so something
                    // can still be picked.
                    if (list == null) {
                        List<QATags> typedTagList;
                        typedTagList = new ArrayList<>();

                        QATags searchQATags = new QATags(cacheKey, typedId, "", false);
                        typedTagList.add(searchQATags);
                        activity.handleResult(cacheKey, false, typedTagList);
                    } else {
                        // offer the typed key itself as a tag when the result does not start with it
                        if (!activity.isContain(cacheKey, list)) {
                            QATags searchQATags = new QATags(cacheKey, typedId, "", false);
                            list.add(0,searchQATags);
                        }

                        // The cache flag is false here since the rows came from the network.
                        activity.handleResult(cacheKey, false, list);
                    }
                }
            }).execute();
        }

        /**
         * A failed request leaves the empty-list message to handleFail, unless the activity has
         * already been collected.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            QATagsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.handleFail();
        }
    }
}
