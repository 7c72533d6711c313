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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part, run by hand (see README): the notes app writes its data, the launcher places a
 * full and a compact widget, opens their configuration screen and presses Save, the app refreshes
 * the widgets, and the launcher fills the list. Prints what each widget shows and writes pictures
 * into target/.
 *
 * Properties: widget.notes and widget.labels (JSON files), widget.lang (cs, en, de), and
 * optionally widget.mode (pinned, label, recent) with widget.label (a label id) for the full
 * widget's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetHostExample {

    /** Robolectric's screen is mdpi: these are pixels and dp alike. */
    private static final int WIDTH = 360;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws IOException, JSONException {
        String lang = System.getProperty("widget.lang", WidgetHelper.DEFAULT_LANG);
        // The device speaks the app's language, so the layouts' words match the widget's texts.
        RuntimeEnvironment.setQualifiers("+" + lang);
        String labels = read("widget.labels");
        app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0).edit()
                .putString("widget_labels", labels)
                .putString(WidgetHelper.KEY_LANG, lang)
                .commit();

        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int full = host.createWidget(NotesWidget.class, R.layout.widget_layout);
        int compact = host.createWidget(NotesWidgetCompact.class, R.layout.widget_layout_compact);

        WidgetConfigActivity screen = Launcher.openConfiguration(app, full);
        chooseMode(screen, labels);
        screen.getWindow().getDecorView().jumpDrawablesToCurrentState();
        draw(screen.getWindow().getDecorView(), WIDTH, 0, "widget-config.png");
        screen.findViewById(R.id.save_config).performClick();
        Launcher.openConfiguration(app, compact).findViewById(R.id.save_config).performClick();

        app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0).edit()
                .putString("widget_notes", read("widget.notes")).commit();
        WidgetHelper.updateAllWidgets(app);

        View fullView = host.getViewFor(full);
        ListView list = fullView.findViewById(R.id.notes_list);
        Intent bind = new Intent(app, WidgetListService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, full);
        Launcher.fillList(list, Robolectric.setupService(WidgetListService.class).onGetViewFactory(bind));
        draw(fullView, WIDTH, 420, "widget-full.png");
        draw(host.getViewFor(compact), WIDTH, 64, "widget-compact.png");

        System.out.println("Full widget " + full + " (" + WidgetHelper.getFilterMode(
                app.getSharedPreferences(WidgetHelper.PREFS_NAME, 0), full) + "):");
        describe(fullView);
        TextView empty = fullView.findViewById(R.id.empty_view);
        if (empty.getVisibility() == View.VISIBLE) System.out.println("  empty: " + empty.getText());
        for (int i = 0; i < list.getChildCount(); i++) describeRow(list, i);
        System.out.println("Compact widget " + compact + ":");
        describe(host.getViewFor(compact));
        System.out.println("Pictures: target/widget-config.png, target/widget-full.png, target/widget-compact.png");
    }

    /** Picks the display mode and label given by the properties, as a user would. */
    private static void chooseMode(WidgetConfigActivity screen, String labels) throws JSONException {
        String mode = System.getProperty("widget.mode", WidgetHelper.MODE_PINNED);
        int button = WidgetHelper.MODE_LABEL.equals(mode) ? R.id.mode_label
                : WidgetHelper.MODE_RECENT.equals(mode) ? R.id.mode_recent : R.id.mode_pinned;
        screen.findViewById(button).performClick();
        // The spinner lists the labels that are JSON objects, in their stored order.
        String wanted = System.getProperty("widget.label", "");
        JSONArray all = new JSONArray(labels);
        for (int i = 0, position = 0; i < all.length(); i++) {
            JSONObject label = all.optJSONObject(i);
            if (label == null) continue;
            if (wanted.equals(label.optString("id"))) {
                ((Spinner) screen.findViewById(R.id.label_spinner)).setSelection(position);
            }
            position++;
        }
    }

    private void describe(View widget) {
        System.out.println("  title: " + ((TextView) widget.findViewById(R.id.widget_title)).getText()
                + " -> " + tap(widget.findViewById(R.id.widget_title)));
        int[] buttons = {R.id.btn_settings, R.id.btn_new, R.id.btn_record, R.id.btn_photo};
        String[] names = {"settings", "new", "record", "photo"};
        for (int i = 0; i < buttons.length; i++) {
            System.out.println("  button " + names[i] + " -> " + tap(widget.findViewById(buttons[i])));
        }
    }

    private void describeRow(ListView list, int position) {
        View row = list.getChildAt(position);
        ImageView indicator = row.findViewById(R.id.note_indicator);
        String colour = indicator.getVisibility() == View.VISIBLE
                ? WidgetHelper.colorToHex(((PorterDuffColorFilter) indicator.getColorFilter()).getColor())
                : "none";
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        System.out.println("  row: " + ((TextView) row.findViewById(R.id.note_title)).getText()
                + " | indicator " + colour
                + " | clip " + shown(row, R.id.note_clip)
                + " | bell " + shown(row, R.id.note_bell)
                + " -> " + opened());
    }

    private static String shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? "yes" : "no";
    }

    private String tap(View view) {
        view.performClick();
        return opened();
    }

    private String opened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) return "nothing";
        if (started.getData() != null) return started.getDataString();
        return started.getComponent().getShortClassName() + " for widget "
                + started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    private static String read(String property) throws IOException {
        String file = System.getProperty(property);
        if (file == null) throw new IllegalArgumentException("Give -D" + property + "=<file>");
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }

    /** Draws a view at width x height pixels into target/; the screen as tall as its content. */
    private static void draw(View view, int width, int height, String name) throws IOException {
        if (height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        Launcher.layout(view, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF9CA3AF);
        view.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/" + name)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
