/*
 * Stands in for a home-screen host in Robolectric tests. It opens the widget configuration
 * activity with the caller's app widget service, binds a widget's ListView to the
 * RemoteViewsFactory of WidgetListService, and lays views out at an exact size. Tests call
 * openConfiguration before touching the screen and fillList once the widget view exists. They call
 * layout before they read rows or draw, because a ListView creates its child rows only during
 * layout.
 */
package cz.cybevex.poznamky;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** The parts of a launcher that Android does for the widgets and that Robolectric leaves out. */
final class Launcher {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Launcher() {}

    /**
     * Opens the configuration screen for a widget (no extra when widgetId is null). A device has
     * one widget service; Robolectric has one per context, so the screen gets the launcher's.
     */
    static WidgetConfigActivity openConfiguration(Context context, Integer widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigActivity.class);
        if (widgetId != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<WidgetConfigActivity> screen =
                Robolectric.buildActivity(WidgetConfigActivity.class, intent);
        // The base context is reached and patched before setup(), since setup() runs the
        // activity's creation. Anything it looks up there then gets the launcher's manager, which
        // knows the placed widgets, instead of a per-context one that knows none.
        ShadowContextImpl base = Shadow.extract(screen.get().getBaseContext());
        base.setSystemService(Context.APPWIDGET_SERVICE, AppWidgetManager.getInstance(context));
        return screen.setup().get();
    }

    /** Fills a widget's list from WidgetListService; rows are collection items, as on a device. */
    static void fillList(ListView list, int widgetId) {
        Intent bind = new Intent(list.getContext(), WidgetListService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(WidgetListService.class).onGetViewFactory(bind);
        // Creation and then a data refresh run before any getCount or getViewAt, so the adapter
        // below sees the factory's loaded rows.
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            // Rows are read only through getView, and item ids come straight from the factory, so
            // no item object is needed.
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return factory.getItemId(position); }
            @Override public boolean hasStableIds() { return factory.hasStableIds(); }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews rv = factory.getViewAt(position);
                // Marks the row as a collection item, the way a host marks rows from a list
                // factory before applying them. The row's click settings are then handled as a
                // list item's.
                rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                // A new view is inflated on every call; convertView is never reused.
                return rv.apply(parent.getContext(), parent);
            }
        });
    }

    /** Lays a view out at width x height pixels, as a widget's cell or a screen. */
    static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the layout asks for. Placing the view at the
        // origin then makes a ListView create its visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
