/*
 * Base for the Robolectric tests. start builds an activity through its full setup and records its
 * controller, and the @After hook pauses, stops and destroys each recorded one. idleFor advances
 * the main looper's clock so posted and delayed work runs. click, menu and typed either idle after
 * acting or return the latest dialog, so a test can read the effect of a button or menu item right
 * away.
 */
package com.antiatlasdev.mocklocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts activities as the app does and finds their dialogs; each test's activities end after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers started during the current test; JUnit makes a new instance for each
     * test method, so the list does not carry over between tests.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        return controller.get();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
    }

    /**
     * Moves the main looper's clock ahead by millis and runs each task that falls due by then; a
     * value of 0 runs only the tasks already due.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest shown dialog with that title. */
    protected static AlertDialog dialog(String title) {
        // Walks the shown dialogs from newest to oldest, so when a later dialog reuses a title,
        // that later dialog is returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) return (AlertDialog) dialog;
        }
        throw new AssertionError("no dialog " + title);
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, so callers can assert its effect at once.
        idleFor(0);
    }

    /** Opens a menu entry of MainActivity and types text into the dialog's field. */
    protected static AlertDialog menu(MainActivity activity, int item, String typed) {
        shadowOf(activity).clickMenuItem(item);
        return typed(typed);
    }

    protected static AlertDialog typed(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the field untouched, for dialogs that need no typing; otherwise the
        // dialog's view is cast to EditText.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog;
    }
}
