/*
 * Renders the home-screen widget from the "widget" shared preferences: each notice in the JSON
 * array under "meldingen" becomes one clickable text row, followed by a status row built from
 * "bijgewerkt" and "fout". onUpdate and onDisabled only hand off to WidgetWerker. tekenAlle is
 * static and needs only a Context; it pushes one shared RemoteViews to every instance of this
 * widget, not just the ids passed to onUpdate.
 */
package nl.pririra.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toont de laatste meldingen op het startscherm; WidgetWerker houdt ze bij.
 */
public class MeldingenWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        WidgetWerker.plan(context);
        WidgetWerker.nu(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetWerker.stop(context);
    }

    static void tekenAlle(Context context) {
        SharedPreferences voorkeuren = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.meldingen_widget);
        // addView appends to the rows already shown, so those go first.
        widget.removeAllViews(R.id.meldingen);
        try {
            JSONArray regels = new JSONArray(voorkeuren.getString("meldingen", "[]"));
            for (int i = 0; i < regels.length(); i++) {
                // Each entry must hold the strings tijd, dienst, titel, plaats and url. If one is
                // missing, getString throws and the loop ends: rows already added stay, and the
                // rest are dropped.
                JSONObject regel = regels.getJSONObject(i);
                RemoteViews rij = rij(context, regel.getString("tijd") + " "
                        + regel.getString("dienst") + ": " + regel.getString("titel") + " "
                        + regel.getString("plaats"));
                // All rows share request code 0, but their intents differ in data URI, so each row
                // keeps its own link: the site prefix plus the entry's url.
                rij.setOnClickPendingIntent(R.id.melding, PendingIntent.getActivity(context, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.site)
                                + regel.getString("url"))), PendingIntent.FLAG_IMMUTABLE));
                widget.addView(R.id.meldingen, rij);
            }
        } catch (JSONException e) {
            // An unreadable list shows no rows.
        }
        // Zero means no time was ever stored, which leaves the time part empty.
        long bijgewerkt = voorkeuren.getLong("bijgewerkt", 0);
        String status = bijgewerkt == 0 ? ""
                : "Bijgewerkt om " + DateFormat.getTimeFormat(context).format(new Date(bijgewerkt));
        if (voorkeuren.getBoolean("fout", false)) {
            status += " (geen verbinding)";
        }
        // The status row is always added last. trim drops the leading space, so with no time but
        // fout set it reads "(geen verbinding)", and with neither it is an empty row.
        widget.addView(R.id.meldingen, rij(context, status.trim()));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(
                manager.getAppWidgetIds(new ComponentName(context, MeldingenWidget.class)), widget);
    }

    private static RemoteViews rij(Context context, String tekst) {
        RemoteViews rij = new RemoteViews(context.getPackageName(), R.layout.melding);
        rij.setTextViewText(R.id.melding, tekst);
        return rij;
    }
}
