/*
 * Drives plate searches from the search screen against the replacement services and checks three
 * outcomes: a full search, a fast one, and one made with no network. Each test enters a plate and
 * triggers the search. It then reads the result card, the per-service counts in services.requests,
 * the history table through HistoryDao, and the sharedPlate preference. The setup step runs before
 * every test, so typing alone never searches here.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.database.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A search from the search screen, through the replacement services. */
public class SearchTest extends AppTest {

    @Before
    public void searchWithButtonOnly() {
        // typed, then searched with the button
        preferences.edit().putBoolean("ric_auto_imm", false).commit();
    }

    /**
     * Shared by the first two tests; the offline test searches through the keyboard action instead
     * of the cerca button.
     */
    private void typeAndSearch(String plate) {
        start();
        ((EditText) activity.findViewById(R.id.targa)).setText(plate);
        activity.findViewById(R.id.cerca).performClick();
    }

    @Test
    public void fullSearchShowsOneMergedCardAndStoresIt() throws Exception {
        typeAndSearch("EF456GH");
        // The stored value joins the plate and A with a semicolon, and it is already set before
        // the card is awaited.
        assertEquals("EF456GH;A", preferences.getString("sharedPlate", ""));
        View card = AppStart.waitForCard(activity);

        // One request to each of infotarga, visura and bollo shows that the full search asks all
        // three, and the single card merges their answers.
        assertEquals(1, services.requests.get("infotarga").intValue());
        assertEquals(1, services.requests.get("visura").intValue());
        assertEquals(1, services.requests.get("bollo").intValue());
        assertEquals("EF456GH", text(card, R.id.targa));
        assertEquals("Denuncia di furto del 02/02/2023 presso Questura di Roma", text(card, R.id.fur));
        // The theft line is red because this plate carries a theft report.
        assertEquals(ContextCompat.getColor(activity, R.color.red), ((TextView) card.findViewById(R.id.fur)).getCurrentTextColor());
        assertEquals("Scaduta il 31/01/2023 presso ALLIANZ", text(card, R.id.ass));
        assertEquals("Scaduto il 31/12/2022, totale da pagare € 420,00", text(card, R.id.bollo));
        assertEquals("ALFA ROMEO", text(card, R.id.mar));
        assertEquals("20/06/2018 (RM)", text(card, R.id.imm));
        assertEquals("NON autorizzati alla guida", text(card, R.id.neop));
        assertEquals(View.GONE, card.findViewById(R.id.row12).getVisibility());

        // Null selection and order read the whole history, and one row means the search was stored
        // exactly once. Both rubata and assicurata hold 1 for this plate, the same value the card
        // shows as a theft and an expired policy.
        Cursor history = new HistoryDao(activity).queryHistory(null, null);
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("EF456GH", history.getString(history.getColumnIndex("targa")));
        assertEquals(1, history.getInt(history.getColumnIndex("rubata")));
        assertEquals(1, history.getInt(history.getColumnIndex("assicurata")));
    }

    @Test
    public void fastSearchAsksTwoServicesOnly() throws Exception {
        // Value 1 of listPrefDefButt selects the fast search, which leaves out the register and
        // the road-tax service.
        preferences.edit().putString("listPrefDefButt", "1").commit();
        typeAndSearch("CD789EF");
        View card = AppStart.waitForCard(activity);

        assertNull(services.requests.get("visura"));
        assertNull(services.requests.get("bollo"));
        assertEquals(1, services.requests.get("infotarga").intValue());
        // The insurance and road-tax lines are still filled, so they come from the services that
        // are asked, and altreInfo shows the date the plate service sends in rad.
        assertEquals("Scaduta il 31/05/2021 presso ZURICH", text(card, R.id.ass));
        assertEquals("Scaduto il 31/12/2020, totale da pagare € 310,00", text(card, R.id.bollo));
        assertEquals("Il veicolo risulta radiato il 15/06/2021", text(card, R.id.altreInfo));
    }

    @Test
    public void offlineShowsErrorAndAsksNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        EditText field = (EditText) activity.findViewById(R.id.targa);
        field.setText("AB123CD");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the posted work, so the snackbar is in the view tree before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.error_request), snackbar.getText().toString());
        // No request, no history row and an untouched sharedPlate show that the search stops
        // before anything is sent or stored.
        assertFalse(services.requests.containsKey("infotarga"));
        assertEquals(0, new HistoryDao(activity).queryHistory(null, null).getCount());
        assertEquals("", preferences.getString("sharedPlate", ""));
    }
}
