/*
 * Lets the user set the look of one home-screen widget instance (font size, background and text
 * colors, background opacity) and, for non-compact widgets, which notes it shows. It then stores
 * the choices through WidgetHelper and refreshes that widget. onCreate reads the saved values for
 * the widget id taken from the intent and fills the controls. It also wires seek bars, preset
 * swatches, hex text fields and picker dialogs so each change updates a preview at once. Nothing
 * is written until the save button runs saveAndFinish, and the result stays canceled unless that
 * save completes.
 */
package cz.cybevex.poznamky;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetConfigActivity extends Activity {

    /**
     * Stays invalid when the launching intent carries no widget id; saveAndFinish then closes
     * without storing anything once the colors pass validation.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private EditText colorInput;
    private EditText textColorInput;
    private View colorPreview;
    private View textColorPreview;
    private SeekBar fontSeek;
    private SeekBar opacitySeek;
    private TextView fontLabel;
    private TextView opacityLabel;
    private RadioGroup displayModeGroup;
    private Spinner labelSpinner;
    /**
     * Parallel to the spinner adapter's rows: the label id at index i belongs to the spinner item
     * at position i.
     */
    private final List<String> labelIds = new ArrayList<>();
    /**
     * Mirrors the raw trimmed text of the matching input, which may be invalid mid-edit; saving
     * reads the inputs themselves, not these fields.
     */
    private String selectedColor = WidgetHelper.DEFAULT_BG_COLOR;
    private String selectedTextColor = WidgetHelper.DEFAULT_TEXT_COLOR;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes the string resources used below resolve through
        // the context returned by WidgetHelper.wrapLocale.
        super.attachBaseContext(WidgetHelper.wrapLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by Back, or any return before saveAndFinish completes, reports
        // a canceled configuration to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        SharedPreferences prefs = getSharedPreferences(WidgetHelper.PREFS_NAME, MODE_PRIVATE);

        int fontSize = WidgetHelper.getFontSize(prefs, appWidgetId);
        int opacity = WidgetHelper.getBgOpacity(prefs, appWidgetId);
        selectedColor = WidgetHelper.getBgColor(prefs, appWidgetId);
        selectedTextColor = WidgetHelper.getTextColorHex(prefs, appWidgetId);

        fontSeek = findViewById(R.id.font_size_seek);
        opacitySeek = findViewById(R.id.opacity_seek);
        fontLabel = findViewById(R.id.font_size_label);
        opacityLabel = findViewById(R.id.opacity_label);
        colorInput = findViewById(R.id.bg_color_input);
        textColorInput = findViewById(R.id.text_color_input);
        colorPreview = findViewById(R.id.color_preview);
        textColorPreview = findViewById(R.id.text_color_preview);

        // The bar holds offsets from 12, giving font sizes 12 to 24; a stored size of 16 becomes
        // progress 4, and every reader adds 12 back.
        fontSeek.setMax(12);
        fontSeek.setProgress(fontSize - 12);
        opacitySeek.setProgress(opacity);
        // Text is set before bindColorInput attaches its watchers, so filling the fields here does
        // not trigger them.
        colorInput.setText(selectedColor);
        textColorInput.setText(selectedTextColor);

        updateColorPreview(colorPreview, selectedColor);
        updateColorPreview(textColorPreview, selectedTextColor);
        updateFontLabel(fontSize);
        updateOpacityLabel(opacity);

        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFontLabel(progress + 12);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateOpacityLabel(progress);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Background presets; each call colors one swatch view and makes a click put its value
        // into the background field.
        setupColorPreset(R.id.color_white, "#FFFFFF", true);
        setupColorPreset(R.id.color_lavender, "#F3E8FF", true);
        setupColorPreset(R.id.color_dark, "#0F172A", true);
        setupColorPreset(R.id.color_rose, "#FFE4E6", true);
        setupColorPreset(R.id.color_blue, "#E8F4FD", true);
        setupColorPreset(R.id.color_cream, "#FFF7ED", true);
        setupColorPreset(R.id.color_mint, "#ECFDF5", true);

        // Text color presets work the same way but target the text color field.
        setupColorPreset(R.id.text_color_dark, "#0F172A", false);
        setupColorPreset(R.id.text_color_slate, "#1E293B", false);
        setupColorPreset(R.id.text_color_gray, "#64748B", false);
        setupColorPreset(R.id.text_color_white, "#F8FAFC", false);
        setupColorPreset(R.id.text_color_blue, "#007BFF", false);
        setupColorPreset(R.id.text_color_rose, "#BE123C", false);
        setupColorPreset(R.id.text_color_green, "#047857", false);

        bindColorInput(colorInput, colorPreview, true);
        bindColorInput(textColorInput, textColorPreview, false);

        // The picker starts from the current field text, not from selectedColor; its callback's
        // setText also fires the field's watcher.
        colorPreview.setOnClickListener(v -> ColorPickerDialog.show(this,
                colorInput.getText().toString().trim(),
                color -> {
                    selectedColor = color;
                    colorInput.setText(color);
                    updateColorPreview(colorPreview, color);
                }));
        textColorPreview.setOnClickListener(v -> ColorPickerDialog.show(this,
                textColorInput.getText().toString().trim(),
                color -> {
                    selectedTextColor = color;
                    textColorInput.setText(color);
                    updateColorPreview(textColorPreview, color);
                }));

        // Compact widgets have no display mode settings — hide the section.
        boolean compact = WidgetHelper.isCompactWidget(this, appWidgetId);
        // When the widget is compact and the section view exists, setupDisplayMode is skipped, so
        // displayModeGroup and labelSpinner stay null; saveAndFinish checks for that.
        View displayModeSection = findViewById(R.id.display_mode_section);
        if (compact && displayModeSection != null) {
            displayModeSection.setVisibility(View.GONE);
        } else {
            setupDisplayMode(prefs);
        }

        Button saveBtn = findViewById(R.id.save_config);
        saveBtn.setOnClickListener(v -> saveAndFinish());
    }

    /**
     * Fills the label spinner from the JSON array stored under widget_labels and restores the
     * saved mode and label.
     */
    private void setupDisplayMode(SharedPreferences prefs) {
        displayModeGroup = findViewById(R.id.display_mode_group);
        labelSpinner = findViewById(R.id.label_spinner);

        List<String> labelNames = new ArrayList<>();
        List<String> labelColors = new ArrayList<>();
        labelIds.clear();
        try {
            JSONArray arr = new JSONArray(
                    prefs.getString("widget_labels", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Non-object entries are skipped for all three lists together, so ids, names and
                // colors stay index-aligned; optString yields the given default for a missing key
                // instead of throwing.
                if (obj == null) continue;
                labelIds.add(obj.optString("id", ""));
                labelNames.add(obj.optString("name", ""));
                labelColors.add(obj.optString("color", ""));
            }
        } catch (Exception ignored) {}

        // The spinner shows a color dot beside each label name.
        labelSpinner.setAdapter(new LabelColorAdapter(this, labelNames, labelColors));

        String mode = WidgetHelper.getFilterMode(prefs, appWidgetId);
        String savedLabel = WidgetHelper.getFilterLabel(prefs, appWidgetId);
        int idx = labelIds.indexOf(savedLabel);
        // A saved label id that is no longer present leaves the spinner at its default first
        // position.
        if (idx >= 0) labelSpinner.setSelection(idx);

        // Any mode other than label or recent, including an empty or unknown one, selects pinned.
        if (WidgetHelper.MODE_LABEL.equals(mode)) {
            displayModeGroup.check(R.id.mode_label);
        } else if (WidgetHelper.MODE_RECENT.equals(mode)) {
            displayModeGroup.check(R.id.mode_recent);
        } else {
            displayModeGroup.check(R.id.mode_pinned);
        }
        // The spinner only matters for label mode, so it is shown only while that radio button is
        // checked, here and in the listener below.
        labelSpinner.setVisibility(WidgetHelper.MODE_LABEL.equals(mode) ? View.VISIBLE : View.GONE);

        displayModeGroup.setOnCheckedChangeListener((group, checkedId) ->
                labelSpinner.setVisibility(checkedId == R.id.mode_label ? View.VISIBLE : View.GONE));
    }

    /** Spinner adapter that paints a small color dot next to each label name. */
    private static final class LabelColorAdapter extends ArrayAdapter<String> {
        private final List<String> colors;

        LabelColorAdapter(Context context, List<String> names, List<String> colors) {
            super(context, android.R.layout.simple_spinner_item, names);
            this.colors = colors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(position, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return row(position, parent, true);
        }

        /**
         * Builds a fresh row on every call without reusing convertView. Sizes scale by screen
         * density: at density 2.0 the dot is 28 px, and padding is 24 px in the drop-down list and
         * 8 px in the closed spinner. The stroke is at least 1 px even at low densities.
         */
        private View row(int position, ViewGroup parent, boolean dropDown) {
            float density = parent.getResources().getDisplayMetrics().density;
            int pad = dropDown ? Math.round(12 * density) : Math.round(4 * density);
            int dotSize = Math.round(14 * density);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // The white drop-down background matches the white that dotColor contrasts against.
            if (dropDown) row.setBackgroundColor(Color.WHITE);

            View dot = new View(getContext());
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotLp.rightMargin = Math.round(10 * density);
            dot.setLayoutParams(dotLp);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(dotColor(position));
            circle.setStroke(Math.max(1, Math.round(density)), Color.parseColor("#CBD5E1"));
            dot.setBackground(circle);
            row.addView(dot);

            TextView label = new TextView(getContext());
            label.setText(getItem(position));
            label.setTextColor(Color.parseColor("#1E293B"));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setSingleLine(true);
            row.addView(label);
            return row;
        }

        /** Dot color for a row; empty or invalid colors fall back to gray, and the result is
         *  passed through {@link WidgetHelper#visibleMarker} against the white background. */
        private int dotColor(int position) {
            // An index past the end of the color list falls back to an empty string and so to the
            // gray default.
            String hex = position >= 0 && position < colors.size() ? colors.get(position) : "";
            int parsed = Color.parseColor("#94A3B8");
            try {
                if (hex != null && !(hex = hex.trim()).isEmpty()) {
                    // A value without a leading hash gets one, so "F3E8FF" parses as "#F3E8FF"; an
                    // unparsable value throws and the gray stays.
                    parsed = Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
                }
            } catch (Exception ignored) {}
            return WidgetHelper.visibleMarker(parsed, Color.WHITE);
        }
    }

    /**
     * Presets whose view is absent from the layout are skipped silently. The stroke width of 2 is
     * in raw pixels, not scaled by density.
     */
    private void setupColorPreset(int viewId, String colorValue, boolean isBgColor) {
        View view = findViewById(viewId);
        if (view == null) return;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(colorValue));
        circle.setStroke(2, Color.parseColor("#CBD5E1"));
        view.setBackground(circle);
        view.setOnClickListener(v -> {
            if (isBgColor) {
                selectedColor = colorValue;
                // setText also fires the watcher from bindColorInput, which sets the same field
                // and preview again from the text.
                colorInput.setText(colorValue);
                updateColorPreview(colorPreview, colorValue);
            } else {
                selectedTextColor = colorValue;
                textColorInput.setText(colorValue);
                updateColorPreview(textColorPreview, colorValue);
            }
        });
    }

    private void bindColorInput(EditText input, View preview, boolean isBgColor) {
        // Runs on every edit, including a programmatic setText from the presets and the picker.
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                // Partial input such as "#FF" fails to parse in updateColorPreview, so the preview
                // keeps its last valid color while the selected field takes the raw text.
                updateColorPreview(preview, text);
                if (isBgColor) selectedColor = text;
                else selectedTextColor = text;
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Prefixes a missing hash before parsing; an empty or invalid string makes parseColor throw,
     * which is swallowed so the previous swatch stays.
     */
    private void updateColorPreview(View preview, String colorStr) {
        if (preview == null) return;
        String colorHex = colorStr;
        if (!colorHex.startsWith("#")) colorHex = "#" + colorHex;
        try {
            int color = Color.parseColor(colorHex);
            // Rounded-square swatch.
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.RECTANGLE);
            swatch.setCornerRadius(6 * getResources().getDisplayMetrics().density);
            swatch.setColor(color);
            swatch.setStroke(Math.round(getResources().getDisplayMetrics().density), Color.parseColor("#94A3B8"));
            preview.setBackground(swatch);
        } catch (Exception ignored) {}
    }

    private void updateFontLabel(int size) {
        fontLabel.setText(getString(R.string.widget_font_size, size));
    }

    private void updateOpacityLabel(int opacity) {
        opacityLabel.setText(getString(R.string.widget_opacity, opacity));
    }

    /**
     * Returns the trimmed text with a hash prefixed, so "0F172A" becomes "#0F172A".
     * Color.parseColor is called only so that invalid text throws IllegalArgumentException; its
     * value is not used.
     */
    private String parseAndValidateColor(EditText input) {
        String colorStr = input.getText().toString().trim();
        if (!colorStr.startsWith("#")) colorStr = "#" + colorStr;
        Color.parseColor(colorStr);
        return colorStr;
    }

    private void saveAndFinish() {
        // Adds back the offset of 12 used in onCreate, so progress 0 to 12 maps to sizes 12 to 24.
        int fontSize = fontSeek.getProgress() + 12;
        int opacity = opacitySeek.getProgress();

        String bgColor;
        String textColor;
        // Both colors are validated before any write, so an invalid text color also blocks saving
        // a valid background.
        try {
            bgColor = parseAndValidateColor(colorInput);
            textColor = parseAndValidateColor(textColorInput);
        } catch (Exception e) {
            Toast.makeText(this, R.string.widget_invalid_color, Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a widget id there is nothing to store; finishing here leaves the canceled result
        // set in onCreate.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        WidgetHelper.saveAppearance(this, appWidgetId, fontSize, bgColor, textColor, opacity);

        // Compactness is checked again here, beside the null checks, before the filter is stored.
        if (!WidgetHelper.isCompactWidget(this, appWidgetId)
                && displayModeGroup != null && labelSpinner != null) {
            int checked = displayModeGroup.getCheckedRadioButtonId();
            // An unchecked group returns -1, which falls through to pinned.
            String mode = (checked == R.id.mode_label) ? WidgetHelper.MODE_LABEL
                    : (checked == R.id.mode_recent) ? WidgetHelper.MODE_RECENT
                    : WidgetHelper.MODE_PINNED;
            int spinnerPos = labelSpinner.getSelectedItemPosition();
            // An empty spinner reports an invalid position, which gives an empty label id.
            String labelId = (spinnerPos >= 0 && spinnerPos < labelIds.size())
                    ? labelIds.get(spinnerPos) : "";
            WidgetHelper.saveFilter(this, appWidgetId, mode, labelId);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws the widget with the settings just saved.
        WidgetHelper.updateAppWidget(this, appWidgetManager, appWidgetId);

        // The widget host expects the configured id back in the result extra along with RESULT_OK.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
