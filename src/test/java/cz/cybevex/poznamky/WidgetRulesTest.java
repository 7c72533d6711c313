/*
 * Checks the rules in WidgetHelper without drawing anything. It covers filtering the notes JSON by
 * mode and label, building a widget's list from stored notes, contrast and opacity colours,
 * clamping and parsing of stored settings, and the language fallback. The tests use the same
 * preferences file the helper reads, so what they store is exactly what the helper parses.
 */
package cz.cybevex.poznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the widgets and their screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Index 3 holds a bare number rather than an object. Note 3 has no pinOrder, note 4 has no
     * labelId, and only note 2 is unpinned.
     */
    private static final String NOTES = "["
            + "{\"id\":\"1\",\"isPinned\":true,\"pinOrder\":3,\"labelId\":\"work\"},"
            + "{\"id\":\"2\",\"isPinned\":false,\"labelId\":\"home\"},"
            + "{\"id\":\"3\",\"isPinned\":true,\"labelId\":\"work\"},"
            + "7,"
            + "{\"id\":\"4\",\"isPinned\":true,\"pinOrder\":1}]";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences(WidgetHelper.PREFS_NAME, Context.MODE_PRIVATE);

    private static List<String> ids(JSONArray notes) {
        List<String> ids = new ArrayList<>();
        // optJSONObject gives null for non-objects, so this helper is used only on filtered
        // output, which the asserts show holds objects only.
        for (int i = 0; i < notes.length(); i++) ids.add(notes.optJSONObject(i).optString("id"));
        return ids;
    }

    @Test
    public void filterModes() throws Exception {
        JSONArray notes = new JSONArray(NOTES);
        // Pinned: only pinned notes, by pinOrder, a missing one counting as 0.
        assertEquals(List.of("3", "4", "1"), ids(WidgetHelper.applyFilter(notes, "pinned", "")));
        assertEquals(List.of("3", "4", "1"), ids(WidgetHelper.applyFilter(notes, null, "")));
        // An unknown mode filters like pinned but keeps the stored order.
        assertEquals(List.of("1", "3", "4"), ids(WidgetHelper.applyFilter(notes, "other", "")));
        assertEquals(List.of("1", "3"), ids(WidgetHelper.applyFilter(notes, "label", "work")));
        // An empty label id matches nothing, not even note 4, which has no label.
        assertEquals(List.of(), ids(WidgetHelper.applyFilter(notes, "label", "")));
        // Every note object is kept in stored order, and the bare number is dropped.
        assertEquals(List.of("1", "2", "3", "4"), ids(WidgetHelper.applyFilter(notes, "recent", "")));
    }

    @Test
    public void filteredListUsesTheWidgetsModeAndSurvivesBadData() {
        prefs.edit().putString("widget_notes", NOTES).commit();
        // Widget 5 filters by label "home", which only note 2 carries.
        WidgetHelper.saveFilter(context, 5, WidgetHelper.MODE_LABEL, "home");
        assertEquals("2", WidgetHelper.getFilteredNotesList(context, 5).get(0).optString("id"));
        // Widget 6 has no saved filter, so it gets the pinned default: 3 notes.
        assertEquals(3, WidgetHelper.getFilteredNotesList(context, 6).size());

        prefs.edit().putString("widget_notes", "{not json").commit();
        // Unparseable stored notes give an empty list rather than an exception.
        assertTrue(WidgetHelper.getFilteredNotesList(context, 5).isEmpty());
    }

    @Test
    public void contrastTextColour() {
        int dark = Color.parseColor("#1E293B");
        int light = Color.parseColor("#F8FAFC");
        assertEquals(dark, WidgetHelper.getContrastTextColor("#FFFFFF", 85));
        assertEquals(light, WidgetHelper.getContrastTextColor("0F172A", 100));
        // Black at opacity 0 still gets dark text, so the opacity is weighed together with the
        // colour. An unparseable colour gives #333333.
        assertEquals(dark, WidgetHelper.getContrastTextColor("#000000", 0));
        assertEquals(Color.parseColor("#333333"), WidgetHelper.getContrastTextColor("#XYZ", 100));

        // Without a saved text colour the screen and the widget use the contrast colour.
        WidgetHelper.saveAppearance(context, 8, 18, "#0F172A", "", 100);
        assertEquals("#F8FAFC", WidgetHelper.getTextColorHex(prefs, 8));
        assertEquals(light, WidgetHelper.getAppearance(context, prefs, 8).textColor);
        WidgetHelper.saveAppearance(context, 8, 18, "#0F172A", "ABCDEF", 100);
        assertEquals("#ABCDEF", WidgetHelper.getTextColorHex(prefs, 8));
    }

    @Test
    public void opacityAndFontSizeParsing() {
        // Trace: 85% of 255 is 216.75, which rounds to 217.
        assertEquals(217, Color.alpha(WidgetHelper.withOpacity("#102030", 85)));
        // An unparseable colour falls back to white. Trace: 50% of 255 is 127.5, which gives alpha
        // 128.
        assertEquals(Color.argb(128, 255, 255, 255), WidgetHelper.withOpacity("nonsense", 50));

        // Values are stored as strings, as the helper reads them. Font size 20 stored as an int is
        // not read and yields the default, as is "big".
        prefs.edit().putString("widget_bg_opacity_1", "150").putString("widget_font_size_1", "big")
                .putString("widget_bg_opacity_2", "-5").putInt("widget_font_size_2", 20).commit();
        // Opacity is clamped to 0..100: 150 gives 100 and -5 gives 0.
        assertEquals(100, WidgetHelper.getBgOpacity(prefs, 1));
        assertEquals(0, WidgetHelper.getBgOpacity(prefs, 2));
        assertEquals(WidgetHelper.DEFAULT_BG_OPACITY, WidgetHelper.getBgOpacity(prefs, 3));
        assertEquals(WidgetHelper.DEFAULT_FONT_SIZE, WidgetHelper.getFontSize(prefs, 1));
        assertEquals(WidgetHelper.DEFAULT_FONT_SIZE, WidgetHelper.getFontSize(prefs, 2));
    }

    @Test
    public void unknownLanguageFallsBackToCzech() {
        // French has no texts, so Czech is used.
        prefs.edit().putString(WidgetHelper.KEY_LANG, "fr").commit();
        assertEquals("Poznámky", WidgetHelper.tr(context, "widget_app_name"));
    }
}
