/*
 * A placeholder view over a list that switches between loading, error, no-data, empty-search and
 * hidden states through setErrorType, which sets the visibility, the spinner and the message
 * together. It listens to its own clicks and passes them on to the layout listener only in the
 * error and no-data states, so a caller can retry from there. Custom no-data text can be set
 * before or after that state is entered.
 */
package com.obtetro.app.ui.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtetro.R;

/**
 * Covers a list while it loads, when loading failed, when it is empty or before a search; the
 * error and no-data states pass a tap on to the layout click listener.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * These are the state codes that setErrorType accepts. Any other value shows the layout, hides
     * the spinner and leaves the text unchanged.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;
    public static final int NO_SEARCH = 7;

    private final ProgressBar mLoading;
    private final TextView mText;
    /**
     * The state starts as NETWORK_LOADING without a call to setErrorType, so the views show
     * whatever the inflated layout holds until the first call.
     */
    private int mErrorState;
    private String mNoDataContent;
    private OnClickListener mListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);
        mLoading = (ProgressBar) findViewById(R.id.empty_layout_loading);
        mText = (TextView) findViewById(R.id.empty_layout_text);
        setOnClickListener(this);
        mErrorState = NETWORK_LOADING;
    }

    public void setErrorType(int type) {
        mErrorState = type;
        // HIDE_LAYOUT collapses the whole view with GONE, and every other state makes it visible.
        setVisibility(type == HIDE_LAYOUT ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(type == NETWORK_LOADING ? View.VISIBLE : View.GONE);
        switch (type) {
            case NETWORK_ERROR:
                mText.setText(R.string.base_empty_error);
                break;
            case NETWORK_LOADING:
                mText.setText(R.string.base_empty_loading);
                break;
            case NODATA:
                // Once setNoDataContent has been given a non-null text, that text replaces the
                // default no-data string.
                if (mNoDataContent != null) {
                    mText.setText(mNoDataContent);
                } else {
                    mText.setText(R.string.base_empty_no_data);
                }
                break;
            case NO_SEARCH:
                mText.setText(R.string.base_empty_search);
                break;
            default:
                break;
        }
    }

    public int getErrorState() {
        return mErrorState;
    }

    public void setNoDataContent(String noDataContent) {
        mNoDataContent = noDataContent;
        // The text changes at once only while the state is NODATA; otherwise the new text is used
        // on the next switch to NODATA.
        if (mErrorState == NODATA) {
            mText.setText(noDataContent);
        }
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks in the loading, hidden or empty-search state are ignored, so a retry cannot start
        // while a load is running.
        if ((mErrorState == NETWORK_ERROR || mErrorState == NODATA) && mListener != null) {
            mListener.onClick(v);
        }
    }
}
