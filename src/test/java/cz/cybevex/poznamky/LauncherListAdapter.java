package cz.cybevex.poznamky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * The launcher's part for a widget's list: asks the factory for its rows, applies them as
 * collection items and lays them out in the widget's own list, so row taps reach its template.
 */
final class LauncherListAdapter extends BaseAdapter {
    private final RemoteViewsService.RemoteViewsFactory factory;

    private LauncherListAdapter(RemoteViewsService.RemoteViewsFactory factory) {
        this.factory = factory;
    }

    /** Loads the factory's rows into the list, sized width x height pixels. */
    static void fill(ListView list, RemoteViewsService.RemoteViewsFactory factory, int width, int height) {
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new LauncherListAdapter(factory));
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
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
