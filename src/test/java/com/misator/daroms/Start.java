package com.misator.daroms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (no test): the catalog stand-in, then MainActivity launched through the manifest
 * with storage mounted, the device's part run until nothing is pending, then what the screen shows.
 */
public class Start extends RunningApp {

    /**
     * This is a test only so the runner can start the app. It asserts nothing and prints the
     * screen.
     */
    @Test
    public void start() throws Exception {
        Activity activity = launchMain();

        StringBuilder screen = new StringBuilder("Title: " + activity.getTitle() + "\n");
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        screen.append("Drawer:");
        for (int i = 0; i < drawer.getCount(); i++) {
            screen.append(i == 0 ? " " : " | ").append(drawer.getItemAtPosition(i));
        }
        screen.append("\n");
        show(activity.findViewById(R.id.category_view_fragment), screen);
        System.out.println("\n===== Screen =====\n" + screen + "==================");
    }

    /** Appends the texts of the shown views: each list row on a line of its own. */
    private static void show(View view, StringBuilder screen) {
        // Hidden views are skipped with all their children, so a GONE list or no-SD view prints
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView is checked before ViewGroup because it is one. Its rows come from the adapter,
        // header included, not from its laid-out children.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                show(list.getAdapter().getView(i, null, list), row);
                // Each row goes on one line. A row with texts A and B prints as "  A | B".
                screen.append("  ").append(row.toString().trim().replace("\n", " | ")).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), screen);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append("\n");
        }
    }
}
