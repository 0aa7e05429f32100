/*
 * Background job that downloads the latest notifications as JSON, reduces each one to a small
 * record and stores the list in the "widget" shared preferences, then asks MeldingenWidget to
 * redraw. plan schedules a recurring run every 15 minutes while a network is connected, nu queues
 * one immediate run, and stop cancels only the recurring one. doWork fetches through haal and maps
 * fields with fallbacks. On any exception it sets only the error flag, so the previously stored
 * list stays in place.
 */
package nl.pririra.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Haalt de eigen meldingenlijst op en slaat hem op voor de widget.
 */
public class WidgetWerker extends Worker {

    /**
     * Used both as the limit sent to the server and as a cap on stored records, so a response with
     * more entries still yields at most five.
     */
    private static final int AANTAL = 5;
    private static final String PERIODIEK = "widget-periodiek";
    private static final String DIRECT = "widget-direct";

    public WidgetWerker(Context context, WorkerParameters params) {
        super(context, params);
    }

    static void plan(Context context) {
        PeriodicWorkRequest werk = new PeriodicWorkRequest.Builder(
                WidgetWerker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build();
        // KEEP leaves an already scheduled periodic run untouched, so calling plan repeatedly does
        // not restart its timing.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(PERIODIEK, ExistingPeriodicWorkPolicy.KEEP, werk);
    }

    static void nu(Context context) {
        OneTimeWorkRequest werk = new OneTimeWorkRequest.Builder(WidgetWerker.class).build();
        // REPLACE cancels a still pending immediate run of the same name and queues this one,
        // which carries no network constraint.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(DIRECT, ExistingWorkPolicy.REPLACE, werk);
    }

    static void stop(Context context) {
        // Only the periodic name is cancelled, so an immediate run that is already queued still
        // executes.
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIEK);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // All values are put on this one editor and applied together, so the list, timestamp and
        // flag are written as one update.
        SharedPreferences.Editor voorkeuren = context
                .getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
        try {
            JSONArray bron = new JSONArray(haal(context.getString(R.string.site)
                    + "/api/meldingen?limiet=" + AANTAL));
            JSONArray regels = new JSONArray();
            for (int i = 0; i < bron.length() && regels.length() < AANTAL; i++) {
                JSONObject m = bron.getJSONObject(i);
                JSONObject regel = new JSONObject();
                String titel = m.optString("leesbaar", "");
                // optString returns JSON null as the text "null", hence the explicit comparison
                // before falling back to bericht.
                if (titel.isEmpty() || "null".equals(titel)) {
                    titel = m.optString("bericht", "");
                }
                regel.put("titel", titel);
                regel.put("dienst", m.optString("dienst", "overig"));
                String plaats = m.optString("plaats", "");
                if (plaats.isEmpty() || "null".equals(plaats)) {
                    plaats = m.optString("gemeente", "");
                }
                // The gemeente fallback can itself be JSON null, which would otherwise be shown as
                // the text "null".
                if ("null".equals(plaats)) {
                    plaats = "";
                }
                regel.put("plaats", plaats);
                regel.put("tijd", m.optString("laatste_ontvangst", ""));
                regel.put("url", m.optString("url", "/"));
                regels.put(regel);
            }
            voorkeuren
                    .putString("meldingen", regels.toString())
                    .putLong("bijgewerkt", System.currentTimeMillis())
                    .putBoolean("fout", false)
                    .apply();
        } catch (Exception e) {
            // The list and timestamp from the last success are kept, and success is still
            // returned, so WorkManager does not retry before the next scheduled run.
            voorkeuren.putBoolean("fout", true).apply();
        }
        // Runs after both branches, so the widget is redrawn from whatever was just stored.
        MeldingenWidget.tekenAlle(context);
        return Result.success();
    }

    private static String haal(String adres) throws Exception {
        HttpURLConnection verbinding = (HttpURLConnection) new URL(adres).openConnection();
        verbinding.setConnectTimeout(10_000);
        verbinding.setReadTimeout(15_000);
        verbinding.setRequestProperty("Accept", "application/json");
        verbinding.setRequestProperty("User-Agent", "112hier-android/1.2.1");
        try {
            // Any status other than 200 throws, and doWork turns that into the error flag.
            if (verbinding.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + verbinding.getResponseCode());
            }
            try (InputStream stroom = verbinding.getInputStream();
                 ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                byte[] blok = new byte[8192];
                int aantal;
                // Reads until end of stream and decodes the whole body at once, so multi-byte
                // UTF-8 characters split across 8 KB blocks stay intact.
                while ((aantal = stroom.read(blok)) > 0) {
                    buffer.write(blok, 0, aantal);
                }
                return buffer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            verbinding.disconnect();
        }
    }
}
