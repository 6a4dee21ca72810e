/*
 * Full-screen Activity that shows a terms layout and returns RESULT_OK to its caller when the OK
 * button handler runs.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welberex.R;

public class FacebookTermsActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.facebook_terms);
    }
    
    /**
     * Its public View-parameter signature suits a layout onClick handler.
     */
    public void onBtnOK(View view) {
        setResult(RESULT_OK);
        finish();
    }

}
