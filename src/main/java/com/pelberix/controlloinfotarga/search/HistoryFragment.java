/*
 * Shows stored History rows as a list, filtered by the furto, assi and veicoli values in the
 * default shared preferences. All the work happens in onResume: it looks up the views, turns those
 * values into a parameterized WHERE clause, reads the matching rows through HistoryDao into
 * RecordInfo objects and hands them to a HistoryAdapter. Because the query runs on every resume,
 * coming back from FilterActivity shows the current filter. The clear-all dialog reaches
 * historyDao, listView and total through fields, so it depends on onResume having run first.
 */
package com.pelberix.controlloinfotarga.search;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.adapter.HistoryAdapter;
import com.pelberix.controlloinfotarga.activity.FilterActivity;
import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.controlloinfotarga.model.RecordInfo;
import com.pelberix.controlloinfotarga.database.HistoryDao;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    private ListView listView;
    private TextView total;
    private HistoryDao historyDao;

    private RelativeLayout clearAllLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Cronologia");
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("HistoryFragment, errore nel settare il titolo."));
        }
        // When the fragment has no view, the lookups are skipped and these fields keep their
        // earlier values.
        if (getView() != null) {
            listView = (ListView) getView().findViewById(R.id.listView);
            total = (TextView) getView().findViewById(R.id.total);
            clearAllLayout = (RelativeLayout) getView().findViewById(R.id.cancellaTutto);
        }
        // Build the WHERE clause from the saved filter preferences
        String selection = "";
        String[] selectionArgs;
        List<String> list = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String furto = sharedPreferences.getString("furto", "");
        String assi = sharedPreferences.getString("assi", "");
        String vtipo = sharedPreferences.getString("veicoli", "");
        // An empty vtipo splits into a single empty string, but veicoli is only read when vtipo is
        // non-empty.
        String[] veicoli = vtipo.split(";");

        // Each non-empty preference adds one "col=?" term and appends its value to list in the
        // same order, so the placeholders and the arguments stay aligned.
        if (!furto.equalsIgnoreCase("")) {
            selection += "rubata=?";
            list.add(furto);
        }
        if (!assi.equalsIgnoreCase("")) {
            if (!furto.equalsIgnoreCase("")) {
                selection += " AND ";
            }
            selection += "assicurata=?";
            list.add(assi);
        }
        Boolean parentesi = false;
        if (!vtipo.equalsIgnoreCase("")) {
            // Vehicle types are joined with OR, so when an earlier AND term exists they are
            // wrapped in parentheses. Without them AND would bind tighter and apply only to the
            // first type.
            if (!furto.equalsIgnoreCase("") || !assi.equalsIgnoreCase("")) {
                selection += " AND ( ";
                parentesi = true;
            }
            // Example: furto "X", assi empty and veicoli "A;B" give "rubata=? AND ( tipo=? OR
            // tipo=? ) " with args X, A, B. With only veicoli "A;B" the result is "tipo=? OR
            // tipo=?" with no parentheses.
            for (int i = 0; i < veicoli.length; i++) {
                selection += "tipo=?";
                if (i + 1 < veicoli.length) {
                    selection += " OR ";
                }
                list.add(veicoli[i]);
            }
        }
        if (parentesi) {
            selection += " ) ";
        }
        // With no filter set, both become null so the query returns every row.
        if (!selection.equalsIgnoreCase("")) {
            selectionArgs = new String[list.size()];
            selectionArgs = list.toArray(selectionArgs);
        } else {
            selection = null;
            selectionArgs = null;
        }
        historyDao = new HistoryDao(getActivity());
        Cursor cursor = historyDao.queryHistory(selection, selectionArgs);

        ArrayList<RecordInfo> dataList = new ArrayList<>();
        while (cursor.moveToNext()) {
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
            recordInfo.setPlate(cursor.getString(cursor.getColumnIndex("targa")));
            recordInfo.setVehicleType(cursor.getString(cursor.getColumnIndex("tipo")));
            recordInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            recordInfo.setStolen(cursor.getInt(cursor.getColumnIndex("rubata")));
            recordInfo.setInsured(cursor.getInt(cursor.getColumnIndex("assicurata")));
            dataList.add(recordInfo);
        }
        // The cursor is closed once its rows are copied into dataList, so the adapter works only
        // on RecordInfo objects.
        cursor.close();
        HistoryAdapter adapter = new HistoryAdapter(getActivity(), getFragmentManager(), dataList, total);
        listView.setAdapter(adapter);
        // setOnClickListener replaces any earlier listener, so running this on every resume does
        // not stack handlers.
        clearAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Vuoi eliminare tutta la cronologia?")
                        .setPositiveButton("Elimina", confirmListener)
                        .setNegativeButton("Annulla", confirmListener)
                        .show();
            }
        });
        // When the layout has no filter button, nothing is wired up.
        FloatingActionButton fb = (FloatingActionButton) getView().findViewById(R.id.filtra);
        if (fb != null) {
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HistoryFragment.this.getActivity(), FilterActivity.class);
                    HistoryFragment.this.startActivity(intent);
                }
            });
        }
    }

    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                // Only the positive button acts; the negative button matches no case and the
                // dialog just closes. After deleting, an empty adapter replaces the list instead
                // of running the query again.
                case DialogInterface.BUTTON_POSITIVE:
                    historyDao.deleteAll();
                    HistoryAdapter adapter = new HistoryAdapter(getActivity(), getFragmentManager(), new ArrayList<RecordInfo>(), total);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };
}
