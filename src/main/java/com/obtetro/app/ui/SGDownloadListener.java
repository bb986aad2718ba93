/*
 * Handles downloads started in an HTML5WebView by handing the URL to an activity that can view it,
 * launched from the web view's context, instead of saving the file. When external storage is not
 * mounted, it shows a centered long toast saying an SD card is needed.
 */
package com.obtetro.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.widget.Toast;

public class SGDownloadListener implements DownloadListener
{

    SGDownloadListener(HTML5WebView webView){
        mWebView = webView;

    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength)
    {

        // Storage must be mounted before anything opens. A null URL then does nothing, and the
        // MIME type, length and other arguments are never used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            if (url != null)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mWebView.mContext.startActivity(intent);
            }
        }
        else
        {

            Toast toast = Toast.makeText(mWebView.mContext, "需要SD卡。", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    final HTML5WebView mWebView;
}
