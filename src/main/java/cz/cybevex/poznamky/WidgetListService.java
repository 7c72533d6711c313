/*
 * Creates a WidgetListFactory for each binding intent, which carries the widget id the factory
 * reads.
 */
package cz.cybevex.poznamky;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent);
    }
}
