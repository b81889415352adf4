/*
 * Answers every broadcast it receives with a short fixed toast, whatever the intent carries.
 */
package com.dorrirel.cloudmoney.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RecordSummaryBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("name");

        Toast.makeText(context, "Got it!", Toast.LENGTH_SHORT).show();

    }

}
