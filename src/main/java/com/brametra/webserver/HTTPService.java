package com.brametra.webserver;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Formatter;

import com.talmetro.screenrecord.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the recordings and screenshots over HTTP while it runs, and broadcasts "LOCAL_UPDATE"
 * with the address to open on the Wi-Fi network.
 */
public class HTTPService extends Service {

    private static final int PORT = 8080;

    private NanoHTTPD server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server == null) {
            final File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.save_dir));
            server = new NanoHTTPD(PORT) {
                @Override
                public Response serve(IHTTPSession session) {
                    Map<String, File> files = new LinkedHashMap<>();
                    addFiles(files, "/", dir, ".mp4");
                    addFiles(files, "/Screenshots/", new File(dir, "Screenshots"), ".png");
                    File file = files.get(session.getUri());
                    if (file != null) {
                        try {
                            Response response = newChunkedResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file));
                            response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                            return response;
                        } catch (IOException e) {
                            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
                        }
                    }
                    StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                    for (String uri : files.keySet()) {
                        page.append("<p><a href=\"").append(uri).append("\">").append(uri.substring(1)).append("</a></p>");
                    }
                    return newFixedLengthResponse(page.append("</body></html>").toString());
                }
            };
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
        sendBroadcast(new Intent("LOCAL_UPDATE").putExtra("ip", "http://" + ip + ":" + PORT));
        return START_NOT_STICKY;
    }

    private static void addFiles(Map<String, File> files, String prefix, File dir, String suffix) {
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.getName().endsWith(suffix)) {
                    files.put(prefix + file.getName(), file);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }
}
