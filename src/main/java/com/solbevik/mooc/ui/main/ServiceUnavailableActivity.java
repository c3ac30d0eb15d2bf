/*
 * Shows an error dialog over an empty layout for the code in the error extra. 503 shows the
 * maintenance message and 410 the expired API message. Any other code, including the default -1,
 * leaves the text null. Pressing OK finishes the activity.
 */
package com.solbevik.mooc.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.Util;

public class ServiceUnavailableActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));

        final int error = getIntent().getIntExtra("error", -1);
        String errorMsg = null;
        if (error == 503) {
            errorMsg = getString(R.string.server_under_maintenance);
        } else if (error == 410) {
            errorMsg = getString(R.string.api_expired);
        }

        TextView tv = new TextView(this);
        // Sizes are converted from dp: 10 for padding and 8 for text. The text size is set in
        // pixel units, so the converted value is used as is.
        final int padding =Util.dp2pixel(10);
        tv.setPadding(padding,padding,padding,padding);
        // Web addresses, emails, phone numbers and map addresses in the message become clickable
        // links.
        tv.setAutoLinkMask(Linkify.ALL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dp2pixel(8));
        tv.setLineSpacing(0,1.3f);
        // The message is shown as the dialog's custom title, not as its body.
        tv.setText(errorMsg);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setCustomTitle(tv)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ServiceUnavailableActivity.this.finish();
                        dialog.dismiss();
                    }
                }).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
