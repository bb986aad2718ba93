/*
 * Shows each speech-recognition candidate's title as one text row in the recognition choice
 * dialog.
 */
package com.obtetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetro.R;
import com.obtetro.app.adapter.base.BaseListAdapter;
import com.obtetro.app.adapter.base.ViewHolder;
import com.obtetro.app.bean.SpeakRecognizeBean;
import com.obtetro.app.interfaces.SpeakRecognizeDialogListener;
import com.obtetro.app.ui.dialog.SpeakRecognizeDialog;

import java.util.List;

/**
 * 识别结果选择框中的候选项
 */
public class SpeakRecognizeAdapter extends BaseListAdapter<SpeakRecognizeBean> {

    public SpeakRecognizeAdapter(Context context, List<SpeakRecognizeBean> list,
                                 SpeakRecognizeDialogListener listener, SpeakRecognizeDialog dialog) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when none is handed in for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_speak_recognize, parent, false);
        }
        // Looks up the title view inside the row through the shared ViewHolder helper.
        TextView title = ViewHolder.get(convertView, R.id.speak_recognize_item_tv);
        title.setText(list.get(position).getTitle());
        return convertView;
    }
}
