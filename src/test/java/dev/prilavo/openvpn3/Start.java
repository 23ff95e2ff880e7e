/*
 * Runs the main activity from Seed.start under Robolectric and prints what its screen shows. run
 * prints the app name, then print walks the decor view depth-first: spinners list every adapter
 * row flattened by texts, text views give their text or hint, and other groups recurse into their
 * children.
 */
package dev.prilavo.openvpn3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs Main under Robolectric as the host would, on the seeded device state, and prints
 * what the main screen shows. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Main main = Seed.start().get();
        System.out.println("== " + main.getString(com.prilavo.cumilla.R.string.app_name));
        print(main.getWindow().getDecorView());
    }

    static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so children of a hidden group are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Looking up the resource name of NO_ID would throw, so views without an id get no prefix.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Spinner is itself a ViewGroup and buttons and edit fields are TextViews, so this order
        // of checks matters.
        if (view instanceof Spinner) {
            SpinnerAdapter adapter = ((Spinner) view).getAdapter();
            System.out.println(id + " (spinner, selected " + ((Spinner) view).getSelectedItemPosition() + "):");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println("  - " + texts(adapter.getView(i, null, (ViewGroup) view)).trim());
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, or (null) when it has no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println((id.isEmpty() ? "" : id + ": ") + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // The trailing space keeps labels apart, so a row with labels A and B flattens to "A B
            // ", which print then trims.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
