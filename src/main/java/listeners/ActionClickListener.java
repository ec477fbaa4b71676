/*
 * Handles dialog button presses by running the behaviour picked by the action number fixed at
 * construction, so one class serves buttons across many dialogs. Some of actions 0 to 13 cast the
 * host to MainActivity, while any number outside 0 to 13 casts it to SettingsActivity and resets
 * its form, so the number and the host type must match. Several actions build follow-up dialogs
 * whose buttons are again ActionClickListener or FavoritesClickListener instances: action 8 asks
 * for confirmation and its Yes button runs action 12, and action 5 offers action 13.
 */
package listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.antiatlasdev.mocklocation.MainActivity;
import com.antiatlasdev.mocklocation.SettingsActivity;

import compat.DialogParams;
import dialog.AlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 13 have their own cases and every other value reaches
     * the settings reset.
     */
    public final int action;
    /**
     * Activity the action runs against; branches cast it without checking, so a host of the wrong
     * type for the action throws ClassCastException.
     */
    public final Activity host;

    public ActionClickListener(Activity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.host;
        switch (this.action) {
            case 0:
                ((MainActivity) activity).preferences.edit().putBoolean("first_run", false).apply();
                return;
            case 1:
                // Opens the system location settings screen; case 11 does exactly the same.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            case 2:
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                return;
            case 3:
                MainActivity mainActivity3 = (MainActivity) activity;
                // Same call as case 13, which the Open Settings button of the detailed help dialog
                // uses.
                mainActivity3.openDeveloperSettings();
                return;
            case 4:
                Toast.makeText(activity, "Mock location setup cancelled", Toast.LENGTH_SHORT).show();
                return;
            case 5:
                MainActivity mainActivity5 = (MainActivity) activity;
                try {
                    // The label is read from the installed app info, so the guide names the app by
                    // its own display label.
                    String appName = mainActivity5.getApplicationInfo().loadLabel(mainActivity5.getPackageManager()) .toString();

                    AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity5);
                    DialogParams params = builder.params;
                    params.title = "Detailed Setup Guide";
                    params.message =
                            "Follow these exact steps:\n\n" +
                                    "1\ufe0f\u20e3 Enable Developer Options:\n" +
                                    "   \u2022 Open Settings app\n" +
                                    "   \u2022 Scroll down to 'About Phone' or 'About Device'\n" +
                                    "   \u2022 Find 'Build Number'\n" +
                                    "   \u2022 Tap it 7 times quickly\n" +
                                    "   \u2022 You'll see 'Developer mode enabled'\n\n" +
                                    "2\ufe0f\u20e3 Set Mock Location App:\n" +
                                    "   \u2022 Go back to main Settings\n" +
                                    "   \u2022 Find 'Developer Options' (usually near bottom)\n" +
                                    "   \u2022 Scroll down to find:\n" +
                                    "     - 'Select mock location app' OR\n" +
                                    "     - 'Allow mock locations'\n" +
                                    "   \u2022 Tap it and select '" + appName + "'\n\n" +
                                    "3\ufe0f\u20e3 Return to this app and try mocking again\n\n" +
                                    "\u26a0\ufe0f Note: Menu names may vary by device manufacturer";

                    builder.setPositiveButton("Got it!", null);
                    // The negative slot carries Open Settings; its listener runs action 13, which
                    // opens developer settings.
                    builder.setNegativeButton("Open Settings", new ActionClickListener(mainActivity5, 13));
                    builder.show();

                } catch (Exception e) {
                    // Any failure while building or showing the dialog is logged both locally and
                    // through logError, then replaced by a long toast so the user still gets a
                    // pointer to Developer Options.
                    Log.e("MainActivity", "Error showing help dialog", e);
                    mainActivity5.logError("help_dialog", e.getMessage(), "showDetailedHelpDialog");
                    Toast.makeText(mainActivity5,
                            "Please check your device settings for Developer Options", Toast.LENGTH_LONG).show();
                }
                return;
            case 6:
                MainActivity mainActivity6 = (MainActivity) activity;
                // The Movement stopped toast appears whether or not anything was moving.
                FakeLocationEngine.getInstance(mainActivity6).stop();
                Toast.makeText(mainActivity6, "Movement stopped", Toast.LENGTH_SHORT).show();
                return;
            case 7:
                MainActivity mainActivity7 = (MainActivity) activity;
                FakeLocationEngine fakeLocationEngine = FakeLocationEngine.getInstance(mainActivity7);

                // Copies the engine's favorites so the names array and the list given to
                // FavoritesClickListener stay index-aligned with the dialog items even if the
                // engine's own list changes while it is open.
                ArrayList<FavoriteLocation> favoritesList = new ArrayList<>(fakeLocationEngine.favorites);

                // With no favorites nothing is shown, not even a message.
                if (!favoritesList.isEmpty()) {
                    String[] favoriteNames = new String[favoritesList.size()];
                    for (int i = 0; i < favoritesList.size(); i++) {
                        favoriteNames[i] = favoritesList.get(i).name;
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity7);
                    DialogParams params = builder.params;
                    params.title = "Remove Favorite";
                    params.items = favoriteNames;
                    // Mode 1 is the removal branch of FavoritesClickListener; it receives the
                    // engine as payload and the snapshot as extra.
                    params.itemsListener = new FavoritesClickListener(mainActivity7, fakeLocationEngine, favoritesList, 1);
                    builder.show();
                }
                return;
            case 8:
                MainActivity mainActivity8 = (MainActivity) activity;
                AlertDialogBuilder clearBuilder = new AlertDialogBuilder(mainActivity8);
                DialogParams clearParams = clearBuilder.params;
                clearParams.title = "Clear History";
                clearParams.message = "Are you sure you want to clear all location history?";
                // Only Yes leads to action 12, which does the clearing; No just closes the dialog.
                clearBuilder.setPositiveButton("Yes", new ActionClickListener(mainActivity8, 12));
                clearBuilder.setNegativeButton("No", null);
                clearBuilder.show();
                return;
            case 9:
                MainActivity mainActivity9 = (MainActivity) activity;
                ArrayList<String> historyList = mainActivity9.locationHistory;
                // An empty history stops here, so no share sheet opens and no export is tracked.
                if (historyList.isEmpty()) {
                    Toast.makeText(mainActivity9, "No history to export", Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuilder historyExport = new StringBuilder();
                historyExport.append("Mock Location App - History Export\n");
                // The timestamp uses the device's default locale and time zone.
                historyExport.append("Date: ")
                        .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                        .append("\n");
                historyExport.append("====================================\n\n");

                int historySize = historyList.size();
                int historyIndex = 0;
                while (historyIndex < historySize) {
                    String entry = historyList.get(historyIndex);
                    // Entries are numbered from 1 and each is followed by a blank line, so a
                    // history of A and B gives "1. A", a blank line, "2. B" and a blank line.
                    historyExport.append(historyIndex + 1).append(". ").append(entry).append("\n\n");
                    historyIndex++;
                }

                Intent exportIntent = new Intent(Intent.ACTION_SEND);
                exportIntent.setType("text/plain");
                exportIntent.putExtra(Intent.EXTRA_SUBJECT, "Mock Location History");
                exportIntent.putExtra(Intent.EXTRA_TEXT, historyExport.toString());

                // Wrapping the intent in a chooser makes the system offer the list of share
                // targets.
                mainActivity9.startActivity(Intent.createChooser(exportIntent, "Export History"));

                // Counted once the chooser is launched, not when a share completes.
                mainActivity9.trackAction(0, "export_history");
                return;
            case 10:
                MainActivity mainActivity10 = (MainActivity) activity;
                mainActivity10.onDialogConfirmed();
                return;
            case 11:
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            case 12:
                MainActivity mainActivity12 = (MainActivity) activity;
                // Clears both the in-memory list and the "location_history" preferences file, so
                // the history stays empty after a restart.
                mainActivity12.locationHistory.clear();
                mainActivity12.getSharedPreferences("location_history", Context.MODE_PRIVATE).edit().clear().apply();
                Toast.makeText(mainActivity12, "History cleared", Toast.LENGTH_SHORT).show();
                mainActivity12.trackAction(0, "clear_history");
                return;
            case 13:
                MainActivity mainActivity13 = (MainActivity) activity;
                mainActivity13.openDeveloperSettings();
                return;
            default:
                // Restore every setting to its default value
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                settingsActivity.accuracySwitch.setChecked(false);
                settingsActivity.accuracyInput.setText("50");
                settingsActivity.randomSwitch.setChecked(false);
                settingsActivity.randomRadiusInput.setText("10");
                settingsActivity.updateIntervalInput.setText("1000");
                // Defaults leave altitude, smoothing, notifications and auto-start on, and
                // accuracy, random offset and speed off.
                settingsActivity.altitudeSwitch.setChecked(true);
                settingsActivity.altitudeInput.setText("0");
                settingsActivity.speedSwitch.setChecked(false);
                settingsActivity.speedInput.setText("10");
                settingsActivity.smoothSwitch.setChecked(true);
                settingsActivity.smoothFactorInput.setText("0.5");
                settingsActivity.notificationSwitch.setChecked(true);
                settingsActivity.autoStartSwitch.setChecked(true);
                // Saving runs only after every field has been reset, and the input states and
                // summary are refreshed after that.
                settingsActivity.saveSettings();
                settingsActivity.updateInputStates();
                settingsActivity.updateSummary();
                Toast.makeText(settingsActivity, "Reset to default values", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
