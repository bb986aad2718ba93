/*
 * A plain holder that pairs a drawable resource id with the caption shown under it on a guide
 * page.
 */
package com.obtetro.app.ui.guide;

/**
 * 引导页中的一个元素：一张图片及其文字
 */
public class SingleElement {
    /**
     * 图片资源id
     */
    public int mImageRes;
    /**
     * 图片下方的文字
     */
    public String mText;

    public SingleElement(int imageRes, String text) {
        mImageRes = imageRes;
        mText = text;
    }
}
