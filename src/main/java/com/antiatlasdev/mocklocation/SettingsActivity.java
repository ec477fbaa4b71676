/*
 * Shows and edits the "settings" preferences. onCreate copies each stored value into a switch or
 * text field, using the same defaults that the code reading these keys uses. Each numeric field is
 * enabled only while its switch is on, and a summary of the values is filled in. Nothing is stored
 * until Save, which writes every key in one edit and refreshes the summary. Reset asks for
 * confirmation and hands its Yes button to ActionClickListener.
 */
package com.antiatlasdev.mocklocation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import dialog.AlertDialogBuilder;

import listeners.ActionClickListener;

/**
 * Edits the "settings" preferences that MainActivity and FakeLocationEngine read where each acts.
 * The defaults are the values ActionClickListener's reset writes.
 */
public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    public Switch accuracySwitch;
    public Switch randomSwitch;
    public Switch altitudeSwitch;
    public Switch speedSwitch;
    public Switch smoothSwitch;
    public Switch notificationSwitch;
    public Switch autoStartSwitch;
    public EditText accuracyInput;
    public EditText randomRadiusInput;
    public EditText updateIntervalInput;
    public EditText altitudeInput;
    public EditText speedInput;
    public EditText smoothFactorInput;
    public TextView summaryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        accuracySwitch = findViewById(R.id.accuracySwitch);
        randomSwitch = findViewById(R.id.randomSwitch);
        altitudeSwitch = findViewById(R.id.altitudeSwitch);
        speedSwitch = findViewById(R.id.speedSwitch);
        smoothSwitch = findViewById(R.id.smoothSwitch);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        autoStartSwitch = findViewById(R.id.autoStartSwitch);
        accuracyInput = findViewById(R.id.accuracyInput);
        randomRadiusInput = findViewById(R.id.randomRadiusInput);
        updateIntervalInput = findViewById(R.id.updateIntervalInput);
        altitudeInput = findViewById(R.id.altitudeInput);
        speedInput = findViewById(R.id.speedInput);
        smoothFactorInput = findViewById(R.id.smoothFactorInput);
        summaryText = findViewById(R.id.summaryText);

        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        accuracySwitch.setChecked(settings.getBoolean("accuracy_enabled", false));
        // text() drops a whole number's ".0", so the default 50 shows as "50".
        accuracyInput.setText(text(settings.getFloat("accuracy", 50)));
        randomSwitch.setChecked(settings.getBoolean("random_enabled", false));
        randomRadiusInput.setText(text(settings.getFloat("random_radius", 10)));
        // The update interval is stored as an int, unlike the other numbers, which are floats.
        updateIntervalInput.setText(String.valueOf(settings.getInt("update_interval", 1000)));
        altitudeSwitch.setChecked(settings.getBoolean("altitude_enabled", true));
        altitudeInput.setText(text(settings.getFloat("altitude", 0)));
        speedSwitch.setChecked(settings.getBoolean("speed_enabled", false));
        speedInput.setText(text(settings.getFloat("speed", 10)));
        smoothSwitch.setChecked(settings.getBoolean("smooth_enabled", true));
        smoothFactorInput.setText(text(settings.getFloat("smooth_factor", 0.5f)));
        notificationSwitch.setChecked(settings.getBoolean("notification_enabled", true));
        autoStartSwitch.setChecked(settings.getBoolean("auto_start", true));
        // Only the five switches that own an input are listened to, since toggling only enables or
        // disables inputs; the summary changes only on Save.
        for (Switch toggle : new Switch[]{accuracySwitch, randomSwitch, altitudeSwitch, speedSwitch, smoothSwitch}) {
            toggle.setOnCheckedChangeListener(this);
        }
        // Needed once here because setChecked ran before the listeners were attached, so those
        // calls did not trigger onCheckedChanged.
        updateInputStates();
        updateSummary();
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean checked) {
        updateInputStates();
    }

    /**
     * The summary reads the widgets rather than the stored values, so after a failed parse it
     * shows the typed text even though the default was saved.
     */
    public void onSave(View view) {
        saveSettings();
        updateSummary();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
    }

    public void onReset(View view) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.params.title = "Reset Settings";
        builder.params.message = "Restore every setting to its default value?";
        // The No button has a null listener, so it only dismisses the dialog.
        builder.setPositiveButton("Yes", new ActionClickListener(this, 14));
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /** Writes every setting; a field that does not parse keeps its default. */
    public void saveSettings() {
        // Inputs disabled by their switch are still parsed and saved, and every key is written in
        // one edit committed asynchronously by apply.
        getSharedPreferences("settings", MODE_PRIVATE).edit()
                .putBoolean("accuracy_enabled", accuracySwitch.isChecked())
                .putFloat("accuracy", number(accuracyInput, 50))
                .putBoolean("random_enabled", randomSwitch.isChecked())
                .putFloat("random_radius", number(randomRadiusInput, 10))
                .putInt("update_interval", (int) number(updateIntervalInput, 1000))
                .putBoolean("altitude_enabled", altitudeSwitch.isChecked())
                .putFloat("altitude", number(altitudeInput, 0))
                .putBoolean("speed_enabled", speedSwitch.isChecked())
                .putFloat("speed", number(speedInput, 10))
                .putBoolean("smooth_enabled", smoothSwitch.isChecked())
                .putFloat("smooth_factor", number(smoothFactorInput, 0.5f))
                .putBoolean("notification_enabled", notificationSwitch.isChecked())
                .putBoolean("auto_start", autoStartSwitch.isChecked())
                .apply();
    }

    /** Each input is enabled only while its switch is on. */
    public void updateInputStates() {
        // Runs on every change of the five listened switches, and once from onCreate.
        accuracyInput.setEnabled(accuracySwitch.isChecked());
        randomRadiusInput.setEnabled(randomSwitch.isChecked());
        altitudeInput.setEnabled(altitudeSwitch.isChecked());
        speedInput.setEnabled(speedSwitch.isChecked());
        smoothFactorInput.setEnabled(smoothSwitch.isChecked());
    }

    public void updateSummary() {
        // Shows the raw field text; a disabled starting speed shows 10, which is the speed
        // FakeLocationEngine.startMovement falls back to, while the update interval has no switch
        // and always shows.
        summaryText.setText("Accuracy: " + (accuracySwitch.isChecked() ? accuracyInput.getText() + " m" : "off")
                + "\nRandom radius: " + (randomSwitch.isChecked() ? randomRadiusInput.getText() + " m" : "off")
                + "\nUpdate interval: " + updateIntervalInput.getText() + " ms"
                + "\nAltitude: " + (altitudeSwitch.isChecked() ? altitudeInput.getText() + " m" : "off")
                + "\nStarting speed: " + (speedSwitch.isChecked() ? speedInput.getText() : "10") + " km/h"
                + "\nSmooth factor: " + (smoothSwitch.isChecked() ? smoothFactorInput.getText() : "off")
                + "\nNotification: " + (notificationSwitch.isChecked() ? "on" : "off")
                + "\nAuto start: " + (autoStartSwitch.isChecked() ? "on" : "off"));
    }

    private static String text(float value) {
        // 50f gives "50" and 0.5f gives "0.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static float number(EditText input, float fallback) {
        try {
            // Empty or non-numeric text throws NumberFormatException and returns fallback;
            // Float.parseFloat ignores surrounding whitespace.
            return Float.parseFloat(input.getText().toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
