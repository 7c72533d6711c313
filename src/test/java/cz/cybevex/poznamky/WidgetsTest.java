/*
 * Tests the two widget providers as a host shows them. A widget is placed in the shadow
 * AppWidgetManager, which builds and keeps its view. The tests read that view's texts, colours,
 * background bitmap and list rows, and the intents its taps start. Language, brand colour, notes
 * and per-widget settings are stored before the placement or refresh that should show them, since
 * only then is the view rebuilt. Row checks bind the list through Launcher.fillList and lay it out
 * so the rows exist.
 */
package cz.cybevex.poznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widgets as a launcher places them, draws them and forwards their taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private int placeFull() {
        return widgets.createWidget(NotesWidget.class, R.layout.widget_layout);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the intent that the tap started. */
    private Intent tap(View view) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view is tappable. The intent it started is then taken off the queue.
        assertTrue(view.performClick());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Czech resources, so the layout's own texts match the widget's default language.
     */
    @Test
    @Config(qualifiers = "cs")
    public void fullWidgetDrawsTitleBackgroundButtonsAndEmptyMessage() {
        // The brand colour is stored before placement because the view is built when the widget is
        // placed.
        prefs.edit().putString("widget_brand_color", "#AA0000").commit();
        int id = placeFull();
        View v = widgets.getViewFor(id);

        TextView title = v.findViewById(R.id.widget_title);
        assertEquals("Poznámky", title.getText().toString());
        assertEquals(Color.parseColor("#AA0000"), title.getCurrentTextColor());
        assertEquals("Žádné připnuté poznámky", text(v, R.id.empty_view));

        Bitmap bg = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.widget_bg)).getDrawable()).getBitmap();
        // A point inside the background bitmap, compared with the default appearance: white at 85%
        // opacity.
        assertEquals(WidgetHelper.withOpacity("#FFFFFF", 85), bg.getPixel(450, 350));

        // Each button label occurs exactly once in the whole view.
        for (String word : new String[] {"Nová", "Nahrát", "Foto", "Nastavit"}) {
            ArrayList<View> found = new ArrayList<>();
            v.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(word, 1, found.size());
        }
        assertEquals("poznamky://home", tap(title).getDataString());
        assertEquals("poznamky://new", tap(v.findViewById(R.id.btn_new)).getDataString());
        assertEquals("poznamky://record", tap(v.findViewById(R.id.btn_record)).getDataString());
        assertEquals("poznamky://photo", tap(v.findViewById(R.id.btn_photo)).getDataString());
        // The settings button opens the configuration screen for this same widget id.
        Intent settings = tap(v.findViewById(R.id.btn_settings));
        assertEquals(WidgetConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void widgetTextsFollowTheStoredLanguageWhenResized() {
        int id = placeFull();
        prefs.edit().putString(WidgetHelper.KEY_LANG, "de").commit();
        WidgetHelper.saveFilter(app, id, WidgetHelper.MODE_RECENT, "");
        // The language is stored after placement, so only this options-changed redraw can show
        // German.
        new NotesWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        View v = widgets.getViewFor(id);

        assertEquals("Notizen", text(v, R.id.widget_title));
        assertEquals("Noch keine Notizen", text(v, R.id.empty_view));
        assertEquals("Widget-Einstellungen", v.findViewById(R.id.btn_settings).getContentDescription());
    }

    @Test
    public void compactWidgetHasButtonsButNoList() {
        int id = widgets.createWidget(NotesWidgetCompact.class, R.layout.widget_layout_compact);
        View v = widgets.getViewFor(id);

        // The widget counts as compact because it was placed through the compact provider.
        assertTrue(WidgetHelper.isCompactWidget(app, id));
        assertNull(v.findViewById(R.id.notes_list));
        assertEquals("Poznámky", text(v, R.id.widget_title));
        assertEquals("poznamky://photo", tap(v.findViewById(R.id.btn_photo)).getDataString());
        Intent settings = tap(v.findViewById(R.id.btn_settings));
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void noteRowsShowTheNotesOfTheModeAndOpenTheNote() throws Exception {
        // Note b is pinned with order 2, attachments and reminder status 2. Note x is unpinned.
        // Note a is pinned with order 1, a blank title, an unparseable colour and reminder status
        // 1.
        prefs.edit().putString("widget_notes", "["
                + "{\"id\":\"b\",\"title\":\"Second\",\"color\":\"#FF0000\",\"isPinned\":true,\"pinOrder\":2,"
                + "\"hasAttachments\":true,\"reminderStatus\":2},"
                + "{\"id\":\"x\",\"title\":\"Not pinned\",\"isPinned\":false},"
                + "{\"id\":\"a\",\"title\":\"  \",\"color\":\"bad\",\"isPinned\":true,\"pinOrder\":1,"
                + "\"reminderStatus\":1}]").commit();
        int id = placeFull();
        // Saved after placement but before fillList, so the rows are built with font 20 and text
        // colour #123456.
        WidgetHelper.saveAppearance(app, id, 20, "#FFFFFF", "#123456", 100);
        View widget = widgets.getViewFor(id);
        ListView list = widget.findViewById(R.id.notes_list);

        Launcher.fillList(list, id);
        // Only this layout creates the list's rows; the size is large enough for both.
        Launcher.layout(widget, 900, 700);
        // The unpinned note is left out, and the order follows pinOrder: a, then b.
        assertEquals(2, list.getChildCount());

        View first = list.getChildAt(0);
        // A whitespace-only title is shown as "Bez názvu".
        assertEquals("Bez názvu", text(first, R.id.note_title));
        assertEquals(Color.parseColor("#123456"), ((TextView) first.findViewById(R.id.note_title)).getCurrentTextColor());
        // The font size is in sp, so its pixel size is 20 times scaledDensity.
        assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) first.findViewById(R.id.note_title)).getTextSize(), 0.01f);
        // The unparseable colour hides the indicator, no attachments hides the clip, and reminder
        // status 1 still shows the bell.
        assertEquals(View.GONE, first.findViewById(R.id.note_indicator).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.note_clip).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.note_bell).getVisibility());

        View second = list.getChildAt(1);
        assertEquals("Second", text(second, R.id.note_title));
        assertEquals(View.VISIBLE, second.findViewById(R.id.note_indicator).getVisibility());
        assertEquals(Color.parseColor("#FF0000"), tint(second, R.id.note_indicator));
        assertEquals(View.VISIBLE, second.findViewById(R.id.note_clip).getVisibility());
        // The bell tint follows the reminder status: 2 gives #007BFF and 1 gives #94A3B8.
        assertEquals(Color.parseColor("#007BFF"), tint(second, R.id.note_bell));
        assertEquals(Color.parseColor("#94A3B8"), tint(first, R.id.note_bell));

        // Tapping row b opens its note through a VIEW link that carries the note id.
        assertTrue(list.performItemClick(second, 1, list.getItemIdAtPosition(1)));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("poznamky://note?id=b", open.getDataString());
    }

    private static int tint(View row, int id) {
        return ((PorterDuffColorFilter) ((ImageView) row.findViewById(id)).getColorFilter()).getColor();
    }

    @Test
    public void removingAWidgetRemovesItsSettings() {
        // Two widgets are placed so that deleting one can be seen to leave the other's settings
        // alone.
        int gone = placeFull();
        int kept = placeFull();
        WidgetHelper.saveAppearance(app, gone, 14, "#000000", "#FFFFFF", 50);
        WidgetHelper.saveFilter(app, gone, WidgetHelper.MODE_LABEL, "l1");
        WidgetHelper.saveAppearance(app, kept, 16, "#000000", "#FFFFFF", 50);

        // Deletion arrives as the broadcast a host sends when a widget is removed.
        new NotesWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));

        // Every stored key is scanned, and none may still end with the removed widget's "_" + id
        // suffix.
        for (String key : prefs.getAll().keySet()) assertFalse(key, key.endsWith("_" + gone));
        assertEquals(16, WidgetHelper.getFontSize(prefs, kept));
    }

    @Test
    public void appRefreshRedrawsEveryPlacedWidget() {
        int full = placeFull();
        int compact = widgets.createWidget(NotesWidgetCompact.class, R.layout.widget_layout_compact);

        // The language and brand colour change after both placements, so only updateAllWidgets can
        // bring them into the views.
        prefs.edit().putString(WidgetHelper.KEY_LANG, "en")
                .putString("widget_brand_color", "#00AA00").commit();
        WidgetHelper.updateAllWidgets(app);

        // Both the full and the compact widget are redrawn.
        for (int id : new int[] {full, compact}) {
            TextView title = widgets.getViewFor(id).findViewById(R.id.widget_title);
            assertEquals("Notes", title.getText().toString());
            assertEquals(Color.parseColor("#00AA00"), title.getCurrentTextColor());
        }
        // Only the full widget has a list and therefore an empty message.
        assertEquals("No pinned notes", text(widgets.getViewFor(full), R.id.empty_view));
    }
}
