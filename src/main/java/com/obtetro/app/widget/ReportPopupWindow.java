/*
 * Shows a full-width report menu whose four reason items, other-reason entry and confirm button
 * all forward clicks to the one listener given to the constructor. That listener tells them apart
 * by the clicked view. A touch listener on the root view dismisses the popup when a finger lifts
 * above the pop_layout container, that is, in the translucent area above the menu.
 */
package com.obtetro.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtetro.R;

/**
 * Full-width report menu with a translucent 0xb0000000 backdrop. The item click listener passed to
 * the constructor handles taps on the report items and the confirm button.
 */
public class ReportPopupWindow extends PopupWindow {

    /**
     * Root of the inflated layout, kept as a field so the touch listener can find pop_layout when
     * a touch arrives.
     */
    private View menuView;
    private TextView item_spam;
    private TextView item_unfriendliness;
    private TextView item_violate_law;
    private TextView item_disharmony;
    private TextView another_reason_tv;
    private TextView confirm_tv;

    public ReportPopupWindow(Activity context, View.OnClickListener itemsOnclick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.popup_window_report, null);
        item_spam = (TextView) menuView.findViewById(R.id.item_spam);
        item_unfriendliness = (TextView) menuView.findViewById(R.id.item_unfriendliness);
        item_violate_law = (TextView) menuView.findViewById(R.id.item_violate_law);
        item_disharmony = (TextView) menuView.findViewById(R.id.item_disharmony);
        another_reason_tv = (TextView) menuView.findViewById(R.id.another_reason_tv);
        confirm_tv = (TextView) menuView.findViewById(R.id.confirm_tv);
        // The same listener is set on all six views, so the caller must branch on the clicked
        // view's id.
        item_spam.setOnClickListener(itemsOnclick);
        item_unfriendliness.setOnClickListener(itemsOnclick);
        item_violate_law.setOnClickListener(itemsOnclick);
        item_disharmony.setOnClickListener(itemsOnclick);
        another_reason_tv.setOnClickListener(itemsOnclick);
        confirm_tv.setOnClickListener(itemsOnclick);

        // 设置ReportPopupWindow的View
        this.setContentView(menuView);
        // 设置ReportPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置ReportPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置ReportPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置ReportPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation2);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置ReportPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {

            // getTop of pop_layout is its offset inside menuView, the same frame as event.getY.
            // For example, with a top of 600 px a lift at y 200 dismisses the popup while a lift
            // at y 700 does not.
            public boolean onTouch(View v, MotionEvent event) {

                int height = menuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so menuView consumes every touch it receives. Only
                // ACTION_UP is checked, so a drag that ends above the menu also dismisses it.
                return true;
            }
        });

    }
}
