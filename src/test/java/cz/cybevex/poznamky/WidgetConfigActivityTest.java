/*
 * Drives the widget configuration activity end to end in Robolectric. Each test first stores
 * preferences and places its own widget in the shadow AppWidgetManager, then opens the screen
 * through Launcher. It reads and clicks the controls, and finally checks the shared preferences,
 * the redrawn widget view, the latest toast and the activity's result. The application,
 * preferences and manager fields all come from one Robolectric application, so whatever the screen
 * saves is readable through prefs.
 */
package cz.cybevex.poznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The configuration screen as a launcher opens it for a placed widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened under the helper's own name, so values written by WidgetHelper, by the screen and by
     * the tests share one store.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Reads a TextView or EditText as a plain String, so its content can be compared with
     * assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fill colour of a swatch whose background is a GradientDrawable; any other
     * background fails the test with a ClassCastException.
     */
    private static int swatch(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void opensWithSavedValuesChecksColoursAndSavesTheWidget() {
        // The second label's colour is white and has no leading '#', which the spinner checks
        // below rely on.
        prefs.edit().putString("widget_labels", "[{\"id\":\"l1\",\"name\":\"Work\",\"color\":\"#FF0000\"},"
                + "{\"id\":\"l2\",\"name\":\"Home\",\"color\":\"FFFFFF\"}]").commit();
        int id = widgets.createWidget(NotesWidget.class, R.layout.widget_layout);
        // Settings are saved before the screen opens because the screen shows the stored values as
        // soon as it is created.
        WidgetHelper.saveAppearance(app, id, 16, "#0F172A", "#F8FAFC", 60);
        WidgetHelper.saveFilter(app, id, WidgetHelper.MODE_LABEL, "l2");
        WidgetConfigActivity a = Launcher.openConfiguration(app, id);

        SeekBar font = a.findViewById(R.id.font_size_seek);
        // Size 16 shows as progress 4, and progress 8 later shows size 20, so both points fit size
        // = progress + 12.
        assertEquals(4, font.getProgress());
        assertEquals("Velikost písma: 16", text(a, R.id.font_size_label));
        assertEquals(60, ((SeekBar) a.findViewById(R.id.opacity_seek)).getProgress());
        assertEquals("#0F172A", text(a, R.id.bg_color_input));
        assertEquals(Color.parseColor("#F8FAFC"), swatch(a.findViewById(R.id.text_color_preview)));
        assertEquals(R.id.mode_label, ((RadioGroup) a.findViewById(R.id.display_mode_group)).getCheckedRadioButtonId());
        Spinner labels = a.findViewById(R.id.label_spinner);
        assertEquals(View.VISIBLE, labels.getVisibility());
        // Position 1 is "Home", the label l2 saved as the filter, not simply the first label.
        assertEquals(1, labels.getSelectedItemPosition());
        ViewGroup shown = (ViewGroup) labels.getSelectedView();
        // In the selected row, child 0 is the colour dot and child 1 the label name.
        assertEquals("Home", ((TextView) shown.getChildAt(1)).getText().toString());
        // A white label's dot is darkened so that it shows on the white list.
        assertNotEquals(Color.WHITE, swatch(shown.getChildAt(0)));

        // A preset swatch writes its hex into the field and recolours the preview at once.
        a.findViewById(R.id.color_mint).performClick();
        assertEquals("#ECFDF5", text(a, R.id.bg_color_input));
        assertEquals(Color.parseColor("#ECFDF5"), swatch(a.findViewById(R.id.color_preview)));
        font.setProgress(8);
        assertEquals("Velikost písma: 20", text(a, R.id.font_size_label));
        a.findViewById(R.id.mode_recent).performClick();
        // Leaving label mode hides the spinner.
        assertEquals(View.GONE, labels.getVisibility());

        // A bad colour keeps the screen open and saves nothing.
        EditText textColour = a.findViewById(R.id.text_color_input);
        // Non-hex characters make the whole save fail.
        textColour.setText("#12ZZ45");
        a.findViewById(R.id.save_config).performClick();
        assertEquals("Neplatná barva", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The font size is still 16 although the bar now reads 20, so a failed check writes
        // nothing, not even the valid fields.
        assertEquals(16, WidgetHelper.getFontSize(prefs, id));

        // A colour without '#' is accepted: the preview updates, and the saved value gets the '#'
        // prefix.
        textColour.setText("334455");
        assertEquals(Color.parseColor("#334455"), swatch(a.findViewById(R.id.text_color_preview)));
        a.findViewById(R.id.save_config).performClick();

        assertEquals(20, WidgetHelper.getFontSize(prefs, id));
        assertEquals("#ECFDF5", WidgetHelper.getBgColor(prefs, id));
        assertEquals("#334455", WidgetHelper.getTextColorHex(prefs, id));
        assertEquals(60, WidgetHelper.getBgOpacity(prefs, id));
        assertEquals(WidgetHelper.MODE_RECENT, WidgetHelper.getFilterMode(prefs, id));
        // After saving, the widget is redrawn with the new recent mode, whose empty message
        // differs from the pinned one.
        assertEquals("Zatím žádné poznámky",
                ((TextView) widgets.getViewFor(id).findViewById(R.id.empty_view)).getText().toString());
        assertTrue(a.isFinishing());
        // A launcher accepts a configured widget on RESULT_OK with the widget id in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void colourPickerPutsThePickedColourIntoTheFieldAndCancelChangesNothing() {
        int id = widgets.createWidget(NotesWidget.class, R.layout.widget_layout);
        WidgetHelper.saveAppearance(app, id, 18, "#FF0000", "#1E293B", 85);
        WidgetConfigActivity a = Launcher.openConfiguration(app, id);

        // The expected colour is HSV 180, 0.5, 0.5. Tapping the middle of the hue bar therefore
        // picks hue 180 of 360, and the middle of the panel picks half saturation and half value.
        AlertDialog picker = pickMiddle(a.findViewById(R.id.color_preview));
        String picked = WidgetHelper.colorToHex(Color.HSVToColor(new float[] {180f, 0.5f, 0.5f}));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the OK handler has updated the field before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(picked, text(a, R.id.bg_color_input));
        assertEquals(Color.parseColor(picked), swatch(a.findViewById(R.id.color_preview)));

        AlertDialog second = pickMiddle(a.findViewById(R.id.text_color_preview));
        // A second picker, for the text colour, is opened and cancelled; the field must keep its
        // saved "#1E293B".
        assertEquals("Zrušit", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#1E293B", text(a, R.id.text_color_input));
    }

    /** Opens the picker from a swatch and taps the middle of its panel and of its hue bar. */
    private static AlertDialog pickMiddle(View swatch) {
        // The click shows the dialog, and ShadowAlertDialog hands back the most recently shown
        // one.
        swatch.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog lay out, so the panels report real sizes and the taps land at
        // their centres rather than at 0,0.
        shadowOf(Looper.getMainLooper()).idle();
        // The custom content's first child holds the colour panel at index 0 and the hue bar at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < 2; i++) {
            View panel = root.getChildAt(i);
            // Only ACTION_DOWN is sent; the picked-colour asserts show that the press alone sets
            // the colour.
            MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    panel.getWidth() / 2f, panel.getHeight() / 2f, 0);
            panel.dispatchTouchEvent(e);
            e.recycle();
        }
        return picker;
    }

    @Test
    public void withoutAWidgetIdItClosesWithoutSaving() {
        // A null id sends no widget id extra at all.
        WidgetConfigActivity a = Launcher.openConfiguration(app, null);
        a.findViewById(R.id.save_config).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Nothing was written to the store, not even defaults.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void compactWidgetHidesTheDisplayModeAndSavesNoFilter() {
        // German is stored before the screen opens, so the Save button reads "Speichern".
        prefs.edit().putString(WidgetHelper.KEY_LANG, "de").commit();
        int id = widgets.createWidget(NotesWidgetCompact.class, R.layout.widget_layout_compact);
        WidgetConfigActivity a = Launcher.openConfiguration(app, id);
        assertEquals("Speichern", text(a, R.id.save_config));
        // A compact widget has no list, so the display mode section is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.display_mode_section).getVisibility());

        a.findViewById(R.id.save_config).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The compact widget still saves the default appearance, but it never writes a filter mode
        // key.
        assertEquals(WidgetHelper.DEFAULT_FONT_SIZE, WidgetHelper.getFontSize(prefs, id));
        assertNull(prefs.getString(WidgetHelper.keyed(WidgetHelper.KEY_FILTER_MODE, id), null));
    }
}
