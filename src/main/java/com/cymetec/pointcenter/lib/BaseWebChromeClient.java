/*
 * Mirrors a WebView's page-load progress into an optional progress bar and an optional percentage
 * label, and hides each view once progress reaches 100. Either view may be null, in which case it
 * is skipped.
 */
package com.cymetec.pointcenter.lib;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BaseWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;
    private TextView textView;
    public BaseWebChromeClient(ProgressBar pb,TextView tv) {
        super();
        progressBar=pb;
        textView=tv;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        setProgressBarProgress(progress);
        setTextViewProgress(progress);
    }

    private void setProgressBarProgress(int progress){
        if(progressBar!=null){
            // Progress is scaled by 100, so 42 becomes 4200. The bar therefore fills completely
            // only if its max is 10000.
            progressBar.setProgress(progress*100);
            if(progress==100)
                progressBar.setVisibility(View.GONE);
        }
    }

    private void setTextViewProgress(int progress){
        if(textView!=null){
            textView.setText(progress+"%");
            if(progress==100){
                textView.setVisibility(View.GONE);
            }
        }
    }
}
