/*
 * Backs a ListView of saved lookups, one RecordInfo per row, and keeps an external TextView
 * updated with the result count. getView shows the plate, the formatted timestamp, and the theft
 * and insurance states as colored text with a tinted icon; the wording ends in -a or -o depending
 * on the vehicle type. The row's delete button removes the record from the database through
 * HistoryDao, then from the shared list, then rewrites the count and refreshes the list. Tapping
 * the row itself saves the plate and type in the default SharedPreferences and shows a new
 * SearchFragment in R.id.frame.
 */
package com.pelberix.controlloinfotarga.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.VehicleType;
import com.pelberix.controlloinfotarga.database.HistoryDao;
import com.pelberix.controlloinfotarga.model.RecordInfo;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends BaseAdapter{
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Held by reference from the caller, so deletions made here change the caller's list too.
     */
    private ArrayList<RecordInfo> records;
    /**
     * Rewritten when the adapter is built and again after each delete.
     */
    private TextView summaryView;


    public HistoryAdapter(Context context, FragmentManager fragmentManager, ArrayList<RecordInfo> records, TextView summaryView){
        this.context=context;
        this.fragmentManager=fragmentManager;
        this.records=records;
        this.summaryView=summaryView;

        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            summaryView.setText(Html.fromHtml(buildSummary(records.size()) + "</small>",Html.FROM_HTML_MODE_LEGACY));
        else
            summaryView.setText(Html.fromHtml(buildSummary(records.size()) + "</small>"));
    }

    /**
     * A size of exactly 1 takes the singular label; 0 and anything above 1 take the plural. For
     * example, 3 records give "<b>3</b> <small>RISULTATI TROVATI</small>".
     */
    private String buildSummary(int size){
        String summary;
        if(size==1){
            summary = "<b>" + records.size() + "</b> <small>RISULTATO TROVATO</small>";
        }
        else {
            summary = "<b>" + records.size() + "</b> <small>RISULTATI TROVATI</small>";
        }
        return summary;
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the device's default time zone. For
     * example, 0 gives "01/01/1970 00:00" on a device set to UTC.
     */
    private String formatDate(long date){
        Date d=new Date(date);
        SimpleDateFormat sdh = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return sdh.format(d);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the record's hashCode, not from its position.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses the recycled row when the ListView supplies one and inflates a new one only
        // otherwise. Because the inflate call has no parent, layout params on the XML root are not
        // taken from a parent.
        if(view==null){
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            view=layoutInflater.inflate(R.layout.list_item_history,null);
        }

        // Declared final so the two anonymous listeners below can capture it.
        final RecordInfo record = (RecordInfo) getItem(i);

        TextView plate = (TextView) view.findViewById(R.id.targa);
        TextView date = (TextView) view.findViewById(R.id.data);
        TextView theft = (TextView) view.findViewById(R.id.rubata);
        TextView insurance = (TextView) view.findViewById(R.id.assicurata);
        ImageButton button=(ImageButton) view.findViewById(R.id.delete);

        // A new listener is set on each getView, replacing the one left by the row's previous use,
        // so a tap always acts on the record now shown in this row.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DEBUG_DB", "Click: " + record.getRecordId());
                HistoryDao historyDao=new HistoryDao(context);
                // The database row is deleted before the in-memory list changes.
                historyDao.deleteById(record.getRecordId());

                int size=records.size();
                int deleteIndex=0;
                // Searches by record id instead of using the getView position, because earlier
                // deletes may have shifted this record's index.
                for(int i=0; i<size; i++){
                    if(records.get(i).getRecordId().equals(record.getRecordId())){
                        deleteIndex=i;
                        break;
                    }
                }

                records.remove(deleteIndex);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                    summaryView.setText(Html.fromHtml(buildSummary(records.size()) + "</small>",Html.FROM_HTML_MODE_LEGACY));
                else
                    summaryView.setText(Html.fromHtml(buildSummary(records.size()) + "</small>"));

                // Makes the ListView call getView again, so the remaining rows are drawn from the
                // shortened list.
                notifyDataSetChanged();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //SharedPreferences manipulation
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // Stores plate and vehicle type joined by ';'; for example, plate "X" and type
                // "Y" give "X;Y". commit() writes synchronously, so the value is saved before the
                // fragment below is created.
                editor.putString("sharedPlate", record.getPlate() + ";" + record.getVehicleType());
                editor.commit();

                //open the search fragment
                Fragment nextFragment = new SearchFragment();
                // replace removes whatever is in R.id.frame. No addToBackStack call is made, so
                // Back does not bring this list back.
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.replace(R.id.frame,nextFragment);
                trans.commit();

            }
        });

        // The timestamp is wrapped in small tags so it is drawn smaller than the plate.
        plate.setText(record.getPlate());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            date.setText(Html.fromHtml("<small>" + formatDate(record.getTimestamp()) + "</small>",Html.FROM_HTML_MODE_LEGACY));
        else
            date.setText(Html.fromHtml("<small>" + formatDate(record.getTimestamp()) + "</small>"));
        // The trimmed vehicle type picks the word ending. AUTO and MOTO codes, compared ignoring
        // case, get the "-a" form; every other type gets "-o".
        String type = record.getVehicleType().trim();

        // getStolen: 1 means theft, 0 means no theft, and -1 or any other value shows the "not
        // available" state.
        switch (record.getStolen()){
            // The white icon is tinted with MULTIPLY, so it takes on the red of the text.
            case 1:
                //theft
                theft.setText("Furto");
                theft.setTextColor(ContextCompat.getColor(context, R.color.red));
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_report_problem_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context,R.color.red), PorterDuff.Mode.MULTIPLY);
                theft.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
                break;

            // The AUTO/MOTO test decides only the word ending; the color and icon are the same for
            // every vehicle type.
            case 0:
                //no theft
                if (type.equalsIgnoreCase(VehicleType.AUTO.getCode()) || type.equalsIgnoreCase(VehicleType.MOTO.getCode())) {
                    theft.setText("Non risulta rubata");
                } else {
                    theft.setText("Non risulta rubato");
                }
                theft.setTextColor(ContextCompat.getColor(context, R.color.green));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
                theft.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;

            case -1:
                theft.setText("Al momento non disponibile");
                theft.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                theft.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;

            default:
                //unavailable
                theft.setText("Al momento non disponibile");
                theft.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                theft.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;
        }

        // getInsured: 1 means not insured, 0 means insured, and -1 or any other value shows the
        // "not available" state.
        switch (record.getInsured()){

            // In this switch, 1 is the warning state, the reverse of the usual sense of a value
            // called "insured".
            case 1:
                //not insured
                if(type.equalsIgnoreCase(VehicleType.AUTO.getCode()) || type.equalsIgnoreCase(VehicleType.MOTO.getCode()))
                    insurance.setText("Non risulta assicurata");
                else
                    insurance.setText("Non risulta assicurato");
                insurance.setTextColor(ContextCompat.getColor(context,R.color.red));
                Drawable icon = ContextCompat.getDrawable(context,R.drawable.ic_report_problem_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context,R.color.red), PorterDuff.Mode.MULTIPLY);
                insurance.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
                break;

            // The check icon is tinted green with MULTIPLY, the same way as in the theft switch.
            case 0:
                //insured
                if(type.equalsIgnoreCase(VehicleType.AUTO.getCode()) || type.equalsIgnoreCase(VehicleType.MOTO.getCode()))
                    insurance.setText("Risulta assicurata");
                else
                    insurance.setText("Risulta assicurato");
                insurance.setTextColor(ContextCompat.getColor(context, R.color.green));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
                insurance.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;

            case -1:
                insurance.setText("Al momento non disponibile");
                insurance.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                insurance.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;

            default:
                //unavailable
                insurance.setText("Al momento non disponibile");
                insurance.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
                icon = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                insurance.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;
        }

        // The returned view is the one just filled, whether it was recycled or newly inflated.
        return view;
    }
}
