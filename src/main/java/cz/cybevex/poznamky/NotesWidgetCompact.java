/*
 * Provider for the compact widget that delegates to WidgetHelper. Update requests and options
 * changes re-render each given instance id, and deletion clears that id's stored preferences, so
 * the two widget sizes keep settings separately per instance.
 */
package cz.cybevex.poznamky;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

/**
 * Compact home screen widget.
 * Uses the same WidgetHelper logic as NotesWidget.
 */
public class NotesWidgetCompact extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager wm, int[] ids) {
        for (int id : ids) {
            WidgetHelper.updateAppWidget(context, wm, id);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager wm,
                                          int appWidgetId, Bundle newOptions) {
        WidgetHelper.updateAppWidget(context, wm, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            WidgetHelper.deleteInstancePrefs(context, id);
        }
    }
}
