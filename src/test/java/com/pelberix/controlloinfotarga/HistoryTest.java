/*
 * Tests the history screen and its filter against a table seeded in storeSearches with four
 * searches. A filter is stored as the "furto", "assi" and "veicoli" preference strings:
 * FilterActivity writes them, and the history list reads them when it resumes. Tests therefore
 * either drive FilterActivity or write the preferences directly, then pause and resume the
 * controller. plates reads the rows through the adapter, newest first, so the expected strings
 * list plates from the latest insert back.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelberix.controlloinfotarga.activity.FilterActivity;
import com.pelberix.controlloinfotarga.database.HistoryDao;
import com.pelberix.controlloinfotarga.search.HistoryFragment;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The history of searches and its filter. */
public class HistoryTest extends AppTest {

    private HistoryDao dao;

    @Before
    public void storeSearches() {
        dao = new HistoryDao(RuntimeEnvironment.getApplication());
        // plate, type, time, stolen, insured, the way a search stores them
        dao.insertEntry("EF456GH", "A", 1_600_000_000_000L, 1, 1);
        // Each time is 100 000 ms later than the one before, so X2B3C4 is the newest and EF456GH
        // the oldest. The last row has -1 for both codes, and any theft or insurance filter leaves
        // it out.
        dao.insertEntry("AB12345", "M", 1_600_000_100_000L, 0, 0);
        dao.insertEntry("CD789EF", "R", 1_600_000_200_000L, 0, 1);
        dao.insertEntry("X2B3C4", "C", 1_600_000_300_000L, -1, -1);
    }

    private ListView openHistory() {
        start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        // The menu handler is called directly, as a tap would call it; the idle lets the fragment
        // transaction finish before the list is looked up.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_history));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Measuring and laying out gives the list a size before its rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private String plates(ListView list) {
        StringBuilder plates = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            plates.append(text(list.getAdapter().getView(i, null, list), R.id.targa)).append(' ');
        return plates.toString().trim();
    }

    /** Cursors that the history screen opened and left open. */
    private static long historyCursorsOpen() {
        // The close guard records each object dropped without close. Only cursor errors whose
        // stack passes through HistoryFragment are counted.
        return ShadowCloseGuard.getErrors().stream()
                .filter(e -> e.getMessage().contains("AbstractCursor.close"))
                .filter(e -> Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(HistoryFragment.class.getName())))
                .count();
    }

    @Test
    public void historyListsNewestFirstDeletesAndReopensSearch() throws Exception {
        ListView list = openHistory();
        assertEquals(0, historyCursorsOpen());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof HistoryFragment);
        assertEquals("Cronologia", activity.getSupportActionBar().getTitle());
        assertEquals("X2B3C4 CD789EF AB12345 EF456GH", plates(list));
        assertEquals("4 RISULTATI TROVATI", text(activity.findViewById(android.R.id.content), R.id.total));
        // Row 3 is EF456GH, stored with theft 1 and insurance 1, which show as "Furto" and "Non
        // risulta assicurata".
        View stolen = list.getAdapter().getView(3, null, list);
        assertEquals("Furto", text(stolen, R.id.rubata));
        assertEquals("Non risulta assicurata", text(stolen, R.id.assicurata));

        // Row 0 is X2B3C4; its delete button removes it from both the list and the table, leaving
        // 3 rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals("CD789EF AB12345 EF456GH", plates(list));
        assertEquals(3, dao.queryHistory(null, null).getCount());

        // After the delete, row 1 is AB12345, stored as type M. Clicking it opens the search
        // screen with that plate and spinner position 2, where M sits, and searches it.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);
        assertEquals("AB12345", ((EditText) activity.findViewById(R.id.targa)).getText().toString());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.tipo_veicolo)).getSelectedItemPosition());
        assertEquals("AB12345", text(AppStart.waitForCard(activity), R.id.targa));
    }

    @Test
    public void clearAllAsksThenEmptiesHistory() {
        ListView list = openHistory();
        activity.findViewById(R.id.cancellaTutto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps all four rows. The positive button below clears both the list
        // and the table.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());

        activity.findViewById(R.id.cancellaTutto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dao.queryHistory(null, null).getCount());
    }

    @Test
    public void filterAppliedShowsOnlyMatchingRows() {
        ListView list = openHistory();
        activity.findViewById(R.id.filtra).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());

        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        ((RadioButton) filters.findViewById(R.id.filtro_nonFurto)).setChecked(true);
        ((CheckBox) filters.findViewById(R.id.checkBox_ciclomotore)).setChecked(false);
        filters.findViewById(R.id.applica).performClick();
        assertTrue(filters.isFinishing());
        assertEquals("0", preferences.getString("furto", null));
        assertEquals("A;M;R;", preferences.getString("veicoli", null));

        // The list reloads the filter on resume and is looked up again afterwards. Theft code 0
        // and a type other than C keep only CD789EF and AB12345.
        controller.pause().resume();
        list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("CD789EF AB12345", plates(list));
    }

    @Test
    public void filterResetAndHomeLeaveChoicesUnsaved() {
        // The preferences are written before FilterActivity starts, so its controls load them:
        // "assi" "0" checks filtro_assicurate, and "M;" leaves only the moto box checked.
        preferences.edit().putString("furto", "1").putString("assi", "0").putString("veicoli", "M;").commit();
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class).setup().get();
        assertTrue(((RadioButton) filters.findViewById(R.id.filtro_furto)).isChecked());
        assertTrue(((RadioButton) filters.findViewById(R.id.filtro_assicurate)).isChecked());
        assertFalse(((CheckBox) filters.findViewById(R.id.checkBox_auto)).isChecked());
        assertTrue(((CheckBox) filters.findViewById(R.id.checkBox_moto)).isChecked());

        // Reset only changes the controls on screen. Home then finishes without applying, so the
        // stored strings stay as they were.
        shadowOf(filters).clickMenuItem(R.id.reset);
        assertTrue(((RadioButton) filters.findViewById(R.id.filtro_tutti1)).isChecked());
        assertTrue(((RadioButton) filters.findViewById(R.id.filtro_tutti2)).isChecked());
        assertTrue(((CheckBox) filters.findViewById(R.id.checkBox_auto)).isChecked());
        shadowOf(filters).clickMenuItem(android.R.id.home);
        assertTrue(filters.isFinishing());
        assertEquals("1", preferences.getString("furto", null));
        assertEquals("M;", preferences.getString("veicoli", null));
    }

    @Test
    public void filtersBuildOneSelectionTogether() {
        ListView list = openHistory();
        // Each case is furto, assi, veicoli and the expected plates; an empty string sets no
        // condition, and all conditions must hold together. For example, "0","1","": theft 0 keeps
        // AB12345 and CD789EF, insurance 1 keeps CD789EF and EF456GH, so only CD789EF remains.
        String[][] cases = {
                {"1", "", "", "EF456GH"},
                {"", "0", "", "AB12345"},
                {"0", "1", "", "CD789EF"},
                {"", "", "A;C;", "X2B3C4 EF456GH"},
                {"1", "", "M;R;", ""},
                {"", "1", "A;R;", "CD789EF EF456GH"},
                {"0", "1", "R;", "CD789EF"},
                {"", "", "", "X2B3C4 CD789EF AB12345 EF456GH"}};
        for (String[] c : cases) {
            preferences.edit().putString("furto", c[0]).putString("assi", c[1]).putString("veicoli", c[2]).commit();
            controller.pause().resume();
            // The failure message names the case as furto|assi|veicoli.
            assertEquals(c[0] + "|" + c[1] + "|" + c[2], c[3], plates(list));
        }
    }

    @Test
    public void filterScreenSavesWhatItLoads() {
        // Loading each saved state and applying it unchanged must store it back as it was. The one
        // exception is all four types checked, which is stored as "", the same as no type filter.
        String[][] cases = {{"", "", ""}, {"0", "1", "A;R;"}, {"1", "0", "M;C;"}, {"", "", "A;M;R;C;"}};
        for (String[] c : cases) {
            preferences.edit().putString("furto", c[0]).putString("assi", c[1]).putString("veicoli", c[2]).commit();
            Robolectric.buildActivity(FilterActivity.class).setup().get().findViewById(R.id.applica).performClick();
            assertEquals(c[0], preferences.getString("furto", null));
            assertEquals(c[1], preferences.getString("assi", null));
            assertEquals(c[2].equals("A;M;R;C;") ? "" : c[2], preferences.getString("veicoli", null));
        }
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // With every box unchecked, veicoli is also stored as "", which lists every type.
        for (int box : new int[]{R.id.checkBox_auto, R.id.checkBox_moto, R.id.checkBox_autocarro, R.id.checkBox_ciclomotore})
            ((CheckBox) filters.findViewById(box)).setChecked(false);
        filters.findViewById(R.id.applica).performClick();
        assertEquals("", preferences.getString("veicoli", null));
    }

    @Test
    public void queriesAndDeletesReportWhatTheyFound() {
        // queryHistory takes a selection with ? arguments; "tipo=?" with M matches only AB12345.
        Cursor moto = dao.queryHistory("tipo=?", new String[]{"M"});
        assertEquals(1, moto.getCount());
        moto.moveToFirst();
        long id = moto.getLong(moto.getColumnIndex("_id"));
        // deleteById reports whether a row went, so a second delete of the same id returns false.
        // deleteAll likewise returns false once the table is empty.
        assertTrue(dao.deleteById(id));
        assertFalse(dao.deleteById(id));
        assertEquals(3, dao.queryHistory(null, null).getCount());
        assertTrue(dao.deleteAll());
        assertFalse(dao.deleteAll());
    }
}
