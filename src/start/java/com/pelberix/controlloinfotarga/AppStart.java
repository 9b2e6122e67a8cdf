/*
 * Runs the app as a JUnit test so that Robolectric can host it. It starts the stub services and
 * builds MainActivity, then prints the title, the field hint, the selected vehicle type and the
 * menu titles. When the plate property is set, it selects the type, searches the plate and prints
 * the resulting card. waitForCard is public because the tests reuse it to wait for a search's
 * card, and print walks that card's views. The finally block stops the services on every path, the
 * early return included.
 */
package com.pelberix.controlloinfotarga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.controlloinfotarga.model.StringPair;
import com.pelberix.stubs.OutsideServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric (see the README): builds the launcher activity under
 * the manifest's application and prints the search screen; with -Dplate (and -Dtipo, default A)
 * it types the plate, taps the search button and prints the card. The outside services are the
 * replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        OutsideServices services = new OutsideServices("stubs/vehicles.csv").start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idling the main looper runs the work that setup posted, so the views read below are
            // already filled.
            shadowOf(Looper.getMainLooper()).idle();
            EditText plateField = (EditText) activity.findViewById(R.id.targa);
            Spinner typeSpinner = (Spinner) activity.findViewById(R.id.tipo_veicolo);
            System.out.println("Titolo: " + activity.getSupportActionBar().getTitle());
            System.out.println("Campo targa: " + plateField.getHint());
            System.out.println("Tipo veicolo: " + ((StringPair) typeSpinner.getSelectedItem()).getSecond());
            StringBuilder items = new StringBuilder("Menu:");
            NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
            for (int i = 0; i < navigation.getMenu().size(); i++)
                items.append(" [").append(navigation.getMenu().getItem(i).getTitle()).append("]");
            System.out.println(items);

            String plate = System.getProperty("plate");
            // Without a plate the run ends once the screen has been printed; the finally block
            // still stops the services.
            if (plate == null || plate.isEmpty()) return;
            String type = System.getProperty("tipo", "A");
            // The type is matched case-insensitively against each item's first string. With no
            // match the spinner keeps its default, and with several matches the last one wins.
            for (int i = 0; i < typeSpinner.getCount(); i++)
                if (((StringPair) typeSpinner.getItemAtPosition(i)).getFirst().equalsIgnoreCase(type))
                    typeSpinner.setSelection(i);
            // Typed, then searched with the button: the automatic search is left out for the start.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ric_auto_imm", false).commit();
            plateField.setText(plate);
            activity.findViewById(R.id.cerca).performClick();
            System.out.println();
            print(waitForCard(activity));
        } finally {
            services.stop();
        }
    }

    /** Runs the main looper until the search's card is on screen, and returns it. */
    public static View waitForCard(MainActivity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Checks at most 600 times, 50 ms apart, so it gives up after about 30 seconds. Each pass
        // idles the main looper so that service replies posted to it are delivered.
        for (int i = 0; i < 600 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms of looper time lets the list lay out the new row before position 0 is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(0);
    }

    /** Prints each visible text of the view, a table row's two texts on one line. */
    private static void print(View view) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A table row is taken to hold two TextViews, label then value, printed as "label: value".
        // The TextView branch comes before ViewGroup, so buttons print their own text.
        if (view instanceof TableRow) {
            TableRow row = (TableRow) view;
            System.out.println(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
