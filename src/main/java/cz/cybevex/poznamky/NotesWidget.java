/*
 * Home screen widget provider that hands all rendering to WidgetHelper. Each update request and
 * each size or options change re-renders the affected instance, and deleted instances have their
 * stored per-instance preferences removed.
 */
package cz.cybevex.poznamky;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public class NotesWidget extends AppWidgetProvider {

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
