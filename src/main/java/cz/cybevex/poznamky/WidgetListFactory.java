package cz.cybevex.poznamky;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;
    private final List<JSONObject> notes = new ArrayList<>();
    
    /**
     * These styling defaults apply only until the first onDataSetChanged replaces them.
     */
    private int fontSize = WidgetHelper.DEFAULT_FONT_SIZE;
    private int textColor = Color.parseColor("#333333");
    private int subIconColor = Color.parseColor("#64748B");
    /**
     * Stays 0 until onCreate runs or if the layout is not found, and getViewAt returns null while
     * it is 0.
     */
    private int itemLayoutId;

    public WidgetListFactory(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        // Without the extra this is INVALID_APPWIDGET_ID, which is still passed on to WidgetHelper
        // lookups.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        // Pre-cache layout ID to avoid repeated getIdentifier calls
        itemLayoutId = context.getResources().getIdentifier("widget_list_item", "layout", context.getPackageName());
    }

    @Override
    public void onDataSetChanged() {
        // Clearing first keeps rows from the previous reload from lingering alongside the new
        // list.
        notes.clear();
        notes.addAll(WidgetHelper.getFilteredNotesList(context, appWidgetId));
        
        // Load styling once per batch
        SharedPreferences prefs = context.getSharedPreferences(WidgetHelper.PREFS_NAME, Context.MODE_PRIVATE);
        WidgetHelper.WidgetAppearance styling = WidgetHelper.getAppearance(context, prefs, appWidgetId);
        this.fontSize = styling.fontSize;
        this.textColor = styling.textColor;
        this.subIconColor = styling.subIconColor;
    }

    @Override
    public void onDestroy() {
        notes.clear();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A null row is also returned when the position falls outside the list loaded by the last
        // onDataSetChanged.
        if (itemLayoutId == 0 || position < 0 || position >= notes.size()) return null;

        RemoteViews rv = new RemoteViews(context.getPackageName(), itemLayoutId);
        JSONObject note = notes.get(position);

        // Resolve view IDs by name from the item layout
        int idTitle = context.getResources().getIdentifier("note_title", "id", context.getPackageName());
        int idIndicator = context.getResources().getIdentifier("note_indicator", "id", context.getPackageName());
        int idClip = context.getResources().getIdentifier("note_clip", "id", context.getPackageName());
        int idBell = context.getResources().getIdentifier("note_bell", "id", context.getPackageName());
        int idRoot = context.getResources().getIdentifier("list_item_root", "id", context.getPackageName());

        if (idTitle != 0) {
            String title = note.optString("title", "").trim();
            if (title.isEmpty()) title = WidgetHelper.getUntitledTitle(context);
            rv.setTextViewText(idTitle, title);
            rv.setTextViewTextSize(idTitle, TypedValue.COMPLEX_UNIT_SP, fontSize);
            rv.setTextColor(idTitle, textColor);
        }

        if (idIndicator != 0) {
            try {
                // A note without a color key gets the gray default, while an unparsable string
                // makes parseColor throw and the catch hides the indicator.
                int noteColor = Color.parseColor(note.optString("color", "#CCCCCC"));
                rv.setInt(idIndicator, "setColorFilter", noteColor);
                rv.setViewVisibility(idIndicator, View.VISIBLE);
            } catch (Exception e) {
                rv.setViewVisibility(idIndicator, View.GONE);
            }
        }
        
        if (idClip != 0) {
            boolean hasAtt = note.optBoolean("hasAttachments");
            rv.setViewVisibility(idClip, hasAtt ? View.VISIBLE : View.GONE);
            // The tint is set even when the clip is hidden, so it is ready if a later reload shows
            // it.
            rv.setInt(idClip, "setColorFilter", subIconColor);
        }
        
        if (idBell != 0) {
            // A missing key counts as 0 and hides the bell, status 1 gets the first tint, and any
            // other nonzero value, such as 2, gets the second.
            int reminderStatus = note.optInt("reminderStatus", 0);
            if (reminderStatus == 0) {
                rv.setViewVisibility(idBell, View.GONE);
            } else {
                rv.setViewVisibility(idBell, View.VISIBLE);
                if (reminderStatus == 1) {
                    rv.setInt(idBell, "setColorFilter", Color.parseColor("#94A3B8"));
                } else {
                    rv.setInt(idBell, "setColorFilter", Color.parseColor("#007BFF"));
                }
            }
        }

        if (idRoot != 0) {
            Intent fillInIntent = new Intent();
            // The framework merges this data into the widget's click template, and a note without
            // an id yields a URI ending in "id=".
            fillInIntent.setData(Uri.parse("poznamky://note?id=" + note.optString("id", "")));
            rv.setOnClickFillInIntent(idRoot, fillInIntent);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null; // return null results in default loading view
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < notes.size()) {
            // A note with id "abc" always maps to "abc".hashCode(), while one lacking an id falls
            // back to the hash of its position string, such as "3".
            return notes.get(position).optString("id", String.valueOf(position)).hashCode();
        }
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from note ids rather than positions whenever a note has one, which lets the
        // host keep rows matched across reloads.
        return true;
    }
}
