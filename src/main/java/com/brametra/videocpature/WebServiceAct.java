/*
 * Screen that starts a background service when it opens, stops it when the screen is destroyed,
 * and shows the "ip" extra carried by LOCAL_UPDATE broadcasts. onCreate registers the receiver
 * before starting the service, and onDestroy unregisters it before stopping the service. The
 * action bar's up arrow just finishes the screen.
 */
package com.brametra.videocpature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.brametra.webserver.HTTPService;
import com.talmetro.screenrecord.R;

public class WebServiceAct extends Activity {

    /**
     * Written from the broadcast receiver's callback, which runs on the main thread for a receiver
     * registered this way.
     */
    protected TextView ipAddressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_server);
        setTitle(R.string.web_server_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ipAddressView = (TextView) this.findViewById(R.id.ip_address);
        // Registering before startService means a broadcast sent as soon as the service starts is
        // still received.
        registerReceiver(ipReceiver, new IntentFilter("LOCAL_UPDATE"));
        Intent i = new Intent(this, HTTPService.class);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ipReceiver != null) {
            // Unregistering balances the registration made in onCreate; a receiver left registered
            // after the activity is gone would leak it.
            unregisterReceiver(ipReceiver);
        }
        Intent stopServiceIntent = new Intent(getBaseContext(), HTTPService.class);
        // Stopping the service here ties the service's lifetime to this screen.
        stopService(stopServiceIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item id is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver ipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String ip = intent.getStringExtra("ip");
                // A missing or empty ip extra leaves the previously shown text unchanged.
                if (!TextUtils.isEmpty(ip)) {
                    ipAddressView.setText(ip);
                }

            }

        }
    };
}
