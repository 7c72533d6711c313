/*
 * Runs the whole widget flow in one Robolectric pass and reports the result. System properties
 * choose the language, the labels and notes files, the display mode and the label. A full and a
 * compact widget are placed and configured through their screen, then filled with notes and drawn
 * to PNG files under target/. Each is then described on standard output, with every tap resolved
 * to the link or activity it started. The order matters: language and labels are stored before the
 * screens open, notes only after both screens have saved, and updateAllWidgets runs before the
 * views are read.
 */
package cz.cybevex.poznamky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The launcher's and the notes app's part, run by hand: README says how and what it prints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetHostExample {

    /** Robolectric's screen is mdpi: these are pixels and dp alike. */
    private static final int WIDTH = 360;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws IOException {
        // Without the property, the helper's default language is used.
        String lang = System.getProperty("widget.lang", WidgetHelper.DEFAULT_LANG);
        // The device speaks the app's language, so the layouts' words match the widget's texts.
        RuntimeEnvironment.setQualifiers("+" + lang);
        // Both files are read through read(), so widget.labels must be set here and widget.notes
        // further down.
        app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0).edit()
                .putString("widget_labels", read("widget.labels"))
                .putString(WidgetHelper.KEY_LANG, lang)
                .commit();

        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int full = host.createWidget(NotesWidget.class, R.layout.widget_layout);
        int compact = host.createWidget(NotesWidgetCompact.class, R.layout.widget_layout_compact);

        WidgetConfigActivity screen = Launcher.openConfiguration(app, full);
        chooseMode(screen);
        // Ends state-change animations so the picture shows checked controls in their final state,
        // not mid-transition.
        screen.getWindow().getDecorView().jumpDrawablesToCurrentState();
        draw(screen.getWindow().getDecorView(), WIDTH, 780, "widget-config.png");
        screen.findViewById(R.id.save_config).performClick();
        // The compact widget is saved with whatever its screen shows on opening.
        Launcher.openConfiguration(app, compact).findViewById(R.id.save_config).performClick();

        // The notes are stored only now, and updateAllWidgets redraws both widgets with them.
        app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0).edit()
                .putString("widget_notes", read("widget.notes")).commit();
        WidgetHelper.updateAllWidgets(app);

        View fullView = host.getViewFor(full);
        ListView list = fullView.findViewById(R.id.notes_list);
        // The list is bound before draw() lays the widget out. The rows counted below are
        // therefore those that fit in 420 pixels.
        Launcher.fillList(list, full);
        draw(fullView, WIDTH, 420, "widget-full.png");
        draw(host.getViewFor(compact), WIDTH, 64, "widget-compact.png");

        System.out.println("Full widget " + full + ":");
        describe(fullView);
        TextView empty = fullView.findViewById(R.id.empty_view);
        // The empty message is reported only when the widget shows it.
        if (empty.getVisibility() == View.VISIBLE) System.out.println("  empty: " + empty.getText());
        // Only the laid-out rows are described, not every note in the list.
        for (int i = 0; i < list.getChildCount(); i++) describeRow(list, i);
        System.out.println("Compact widget " + compact + ":");
        describe(host.getViewFor(compact));
    }

    /** Picks the display mode and label (by name) given by the properties, as a user would. */
    private static void chooseMode(WidgetConfigActivity screen) {
        String mode = System.getProperty("widget.mode", WidgetHelper.MODE_PINNED);
        // A missing or unknown mode clicks the pinned button.
        screen.findViewById(WidgetHelper.MODE_LABEL.equals(mode) ? R.id.mode_label
                : WidgetHelper.MODE_RECENT.equals(mode) ? R.id.mode_recent : R.id.mode_pinned).performClick();
        Spinner labels = screen.findViewById(R.id.label_spinner);
        // Each spinner item is compared to the widget.label property with equals. If the property
        // is missing, nothing matches and the selection stays. If several items match, the last
        // one wins.
        for (int i = 0; i < labels.getCount(); i++) {
            if (labels.getItemAtPosition(i).equals(System.getProperty("widget.label"))) labels.setSelection(i);
        }
    }

    private void describe(View widget) {
        // Each control is clicked in turn, and opened() takes the next started intent, so each
        // click is expected to start exactly one activity.
        for (int id : new int[] {R.id.widget_title, R.id.btn_settings, R.id.btn_new, R.id.btn_record, R.id.btn_photo}) {
            View view = widget.findViewById(id);
            view.performClick();
            // The resource entry name, such as btn_settings, labels each line; TextViews also show
            // their text.
            System.out.println("  " + app.getResources().getResourceEntryName(id)
                    + (view instanceof TextView ? " " + ((TextView) view).getText() : "") + " -> " + opened());
        }
    }

    private void describeRow(ListView list, int position) {
        View row = list.getChildAt(position);
        ImageView indicator = row.findViewById(R.id.note_indicator);
        // The item click goes through the list's click handling, and the started intent is read by
        // opened() below.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        System.out.println("  row: " + ((TextView) row.findViewById(R.id.note_title)).getText()
                + " | indicator " + (indicator.getVisibility() == View.VISIBLE
                        ? WidgetHelper.colorToHex(((PorterDuffColorFilter) indicator.getColorFilter()).getColor())
                        : "none")
                + " | clip " + shown(row, R.id.note_clip) + " | bell " + shown(row, R.id.note_bell)
                + " -> " + opened());
    }

    private static String shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? "yes" : "no";
    }

    private String opened() {
        // Takes the intent off the shadow's queue, so each call reports the next one.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Links are printed as their URI. Other intents print the target's short class name and
        // the widget id extra, or -1 when it is absent.
        if (started.getData() != null) return started.getDataString();
        return started.getComponent().getShortClassName() + " for widget "
                + started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    private static String read(String property) throws IOException {
        // Paths.get throws on a null path, so each property passed in must be set.
        return new String(Files.readAllBytes(Paths.get(System.getProperty(property))), "UTF-8");
    }

    /** Draws a view at width x height pixels into target/. */
    private static void draw(View view, int width, int height, String name) throws IOException {
        Launcher.layout(view, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An opaque fill under the view, so the see-through widget background is drawn over a
        // known colour instead of transparency.
        picture.eraseColor(0xFF9CA3AF);
        view.draw(new Canvas(picture));
        // The path is relative to the working directory, and a missing target directory makes
        // FileOutputStream throw.
        try (OutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
