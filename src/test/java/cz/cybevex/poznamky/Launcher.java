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

    private Launcher() {}

    /**
     * Opens the configuration screen as a launcher does for a placed widget (no extra when
     * widgetId is null). Android's widget service is one for the whole device, while Robolectric
     * keeps one per context: the screen is handed the launcher's.
     */
    static WidgetConfigActivity openConfiguration(Context context, Integer widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigActivity.class);
        if (widgetId != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<WidgetConfigActivity> screen =
                Robolectric.buildActivity(WidgetConfigActivity.class, intent);
        ShadowContextImpl base = Shadow.extract(screen.get().getBaseContext());
        base.setSystemService(Context.APPWIDGET_SERVICE, AppWidgetManager.getInstance(context));
        return screen.setup().get();
    }

    /**
     * Loads a factory's rows into the widget's own list, as a launcher's list adapter does: rows
     * are applied as collection items, so their taps reach the list's template.
     */
    static void fillList(ListView list, RemoteViewsService.RemoteViewsFactory factory) {
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new ListAdapter(factory));
    }

    /** Lays a widget out at width x height pixels, as its cell on the home screen. */
    static void layout(View widget, int width, int height) {
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
    }

    private static final class ListAdapter extends BaseAdapter {
        private final RemoteViewsService.RemoteViewsFactory factory;

        ListAdapter(RemoteViewsService.RemoteViewsFactory factory) {
            this.factory = factory;
        }

        @Override public int getCount() { return factory.getCount(); }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return factory.getItemId(position); }
        @Override public boolean hasStableIds() { return factory.hasStableIds(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteViews rv = factory.getViewAt(position);
            rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            return rv.apply(parent.getContext(), parent);
        }
    }
}
