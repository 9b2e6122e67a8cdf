/*
 * Lets the user pick three search filters and keeps them in the default shared preferences under
 * "furto", "assi" and "veicoli". The filters are a stolen or not-stolen choice, an insured or
 * uninsured choice and a set of four vehicle kinds. onCreate reads the stored strings and ticks
 * the matching widgets. The apply button's listener does the reverse: it writes the strings and
 * closes the screen. An empty string in any key stands for no filter, so "all selected" is loaded
 * from and saved as "", and the reset menu item only changes the widgets until apply is pressed.
 */
package com.pelberix.controlloinfotarga.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.pelberix.controlloinfotarga.AnalyticsApplication;
import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.VehicleType;

public class FilterActivity extends AppCompatActivity {

    /**
     * First radio group, mapped to the "furto" values "1", "0" and "" in that order.
     */
    private RadioButton radioFurto;
    private RadioButton radioNonFurto;
    private RadioButton radioTutti1;

    /**
     * Second radio group, mapped to the "assi" values "0", "1" and "" in that order, so here "0"
     * selects the first button, the reverse of the furto mapping.
     */
    private RadioButton radioAssicurate;
    private RadioButton radioNonAssicurate;
    private RadioButton radioTutti2;

    /**
     * Vehicle-kind boxes; their ticked state is saved in "veicoli" as a list of codes, each ending
     * in a semicolon.
     */
    private CheckBox checkAuto;
    private CheckBox checkMoto;
    private CheckBox checkAutocarro;
    private CheckBox checkCiclomotore;

    /**
     * Kept as a field so the click listener writes to the same store that onCreate read from.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Turns on automatic screen tracking on the application-wide analytics tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        application.getDefaultTracker().enableAutoActivityTracking(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Swaps the up arrow for a clear icon; the home item only goes back and saves nothing
            // (see onOptionsItemSelected).
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        radioFurto = (RadioButton) findViewById(R.id.filtro_furto);
        radioNonFurto = (RadioButton) findViewById(R.id.filtro_nonFurto);
        radioTutti1 = (RadioButton) findViewById(R.id.filtro_tutti1);

        radioAssicurate = (RadioButton) findViewById(R.id.filtro_assicurate);
        radioNonAssicurate = (RadioButton) findViewById(R.id.filtro_nonAssicurate);
        radioTutti2 = (RadioButton) findViewById(R.id.filtro_tutti2);

        checkAuto = (CheckBox) findViewById(R.id.checkBox_auto);
        checkMoto = (CheckBox) findViewById(R.id.checkBox_moto);
        checkAutocarro = (CheckBox) findViewById(R.id.checkBox_autocarro);
        checkCiclomotore = (CheckBox) findViewById(R.id.checkBox_ciclomotore);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String furto = preferences.getString("furto", "");
        String assi = preferences.getString("assi", "");
        String veicoli = preferences.getString("veicoli", "");
        // split drops trailing empty strings, so a stored "A;M;" yields ["A", "M"].
        String[] veicoliList = veicoli.split(";");

        // A value other than "", "0" or "1" leaves every button in this group unticked; apply then
        // writes nothing for this key and the old value stays.
        if (furto.equalsIgnoreCase("")) {
            radioTutti1.setChecked(true);
        } else if (furto.equalsIgnoreCase("0")) {
            radioNonFurto.setChecked(true);
        } else if (furto.equalsIgnoreCase("1")) {
            radioFurto.setChecked(true);
        }

        if (assi.equalsIgnoreCase("")) {
            radioTutti2.setChecked(true);
        } else if (assi.equalsIgnoreCase("0")) {
            radioAssicurate.setChecked(true);
        } else if (assi.equalsIgnoreCase("1")) {
            radioNonAssicurate.setChecked(true);
        }

        // An empty list means no vehicle filter, so all four boxes start ticked.
        if (veicoli.equalsIgnoreCase("")) {
            checkAuto.setChecked(true);
            checkMoto.setChecked(true);
            checkAutocarro.setChecked(true);
            checkCiclomotore.setChecked(true);
        } else {
            // Entries are compared with the VehicleType codes ignoring case, and unknown entries
            // are skipped. A box comes back ticked only if the letter the apply listener writes
            // for it equals its VehicleType code.
            for(String v : veicoliList) {
                if(v.equalsIgnoreCase(VehicleType.AUTO.getCode())){
                    checkAuto.setChecked(true);
                } else if(v.equalsIgnoreCase(VehicleType.MOTO.getCode())){
                    checkMoto.setChecked(true);
                } else if(v.equalsIgnoreCase(VehicleType.CICLOMOTORE.getCode())){
                    checkCiclomotore.setChecked(true);
                } else if(v.equalsIgnoreCase(VehicleType.AUTOCARRO.getCode())){
                    checkAutocarro.setChecked(true);
                }
            }
        }

        Button applica = (Button) findViewById(R.id.applica);
        // The null check lets a layout without this button still open, only without a way to save.
        if(applica != null){
            applica.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = preferences.edit();

                    if (radioFurto.isChecked()) {
                        editor.putString("furto", "1");
                    } else if (radioNonFurto.isChecked()) {
                        editor.putString("furto", "0");
                    } else if (radioTutti1.isChecked()) {
                        editor.putString("furto", "");
                    }

                    if (radioAssicurate.isChecked()) {
                        editor.putString("assi", "0");
                    } else if (radioNonAssicurate.isChecked()) {
                        editor.putString("assi", "1");
                    } else if (radioTutti2.isChecked()) {
                        editor.putString("assi", "");
                    }

                    // Example: with only Auto and Moto ticked this builds "A;M;". All four ticked
                    // gives "" (no filter). With no box ticked the else branch appends nothing, so
                    // that too stores "" and reloads as all ticked.
                    String codiciVeicoli = "";

                    if (checkAuto.isChecked() && checkMoto.isChecked() && checkAutocarro.isChecked() && checkCiclomotore.isChecked()) {
                        codiciVeicoli = "";
                    } else {
                        if (checkAuto.isChecked()) {
                            codiciVeicoli += "A;";
                        }
                        if (checkMoto.isChecked()) {
                            codiciVeicoli += "M;";
                        }
                        if (checkAutocarro.isChecked()) {
                            codiciVeicoli += "R;";
                        }
                        if (checkCiclomotore.isChecked()) {
                            codiciVeicoli += "C;";
                        }
                    }

                    editor.putString("veicoli", codiciVeicoli);
                    // commit writes synchronously, so the values are stored before onBackPressed
                    // closes this screen.
                    editor.commit();

                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reset, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Puts the widgets in the no-filter state without touching preferences; apply must
            // still be pressed to save it.
            case R.id.reset:
                radioTutti1.setChecked(true);
                radioTutti2.setChecked(true);
                checkAuto.setChecked(true);
                checkMoto.setChecked(true);
                checkAutocarro.setChecked(true);
                checkCiclomotore.setChecked(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The default is true, so with no stored setting the screen is locked to portrait; false
        // hands orientation back to the system.
        Boolean orientation = sharedPrefs.getBoolean("rotazione_schermo", true);
        if (orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

}
