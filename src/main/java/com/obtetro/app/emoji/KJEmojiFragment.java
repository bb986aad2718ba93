package com.obtetro.app.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtetro.R;
import com.obtetro.app.utils.TDevice;

/**
 * The comment bar: an edit box, the send button and the flag button back to the tool bar, both
 * handed to the host's OnSendClickListener.
 */
public class KJEmojiFragment extends Fragment implements View.OnClickListener {

    private EditText mEditText;
    private OnSendClickListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSendClickListener) {
            mListener = (OnSendClickListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_input_fragment, container, false);
        mEditText = (EditText) view.findViewById(R.id.emoji_input_edit);
        view.findViewById(R.id.emoji_input_send).setOnClickListener(this);
        view.findViewById(R.id.emoji_input_flag).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.emoji_input_send) {
            mListener.onClickSendButton(mEditText.getText());
        } else {
            hideAllKeyBoard();
            mListener.onClickFlagButton();
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** There is no emoji panel, so only the soft keyboard can be showing. */
    public boolean isShowEmojiKeyBoard() {
        return false;
    }

    public void hideAllKeyBoard() {
        if (mEditText != null) {
            TDevice.hideSoftKeyboard(mEditText);
        }
    }
}
