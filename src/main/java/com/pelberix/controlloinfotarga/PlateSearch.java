/*
 * Looks up one plate by starting two background tasks, or four when fullSearch is set, and merges
 * the VehicleDetails each one returns into a single record. Once every task has answered, it
 * builds a ListItem card from that record and may also speak a summary. startSearch shows a
 * cancelable progress dialog, counts each task it launches in pendingRequests and executes it.
 * Every task callback goes through onTaskResult, which merges the result and counts down. At zero,
 * completeVehicleData fills in derived fields, then showReport normalizes values, builds the card,
 * speaks if preferences ask, adds the card to the adapter and writes a history row. The first
 * character of vehicleType chooses the category wording and the plate series sent to the tasks.
 */
package com.pelberix.controlloinfotarga;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.pelberix.controlloinfotarga.adapter.CardAdapter;
import com.pelberix.controlloinfotarga.client.AciBolloTask;
import com.pelberix.controlloinfotarga.client.AciVisuraTask;
import com.pelberix.controlloinfotarga.client.InfotargaTask;
import com.pelberix.controlloinfotarga.client.VehicleInfoTask;
import com.pelberix.controlloinfotarga.database.HistoryDao;
import com.pelberix.controlloinfotarga.model.ListItem;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlateSearch {

    private Context context;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Used in the task arguments, on the card, in the history row and in log messages.
     */
    private String plate;
    /**
     * Compared with VehicleType codes. It must be non-empty, because charAt(0) is read both in
     * startSearch and in the report code.
     */
    private String vehicleType;
    private ProgressDialog progressDialog;
    /**
     * The four task references are kept so the dialog's Annulla button can cancel them.
     * aciVisuraTask and aciBolloTask stay null when fullSearch is false.
     */
    private InfotargaTask infotargaTask;
    private VehicleInfoTask vehicleInfoTask;
    private AciVisuraTask aciVisuraTask;
    private AciBolloTask aciBolloTask;
    /**
     * Null until the first non-null result arrives. That first result becomes the base record, and
     * each later one is merged into it with mergeFrom.
     */
    private VehicleDetails vehicleData;
    /**
     * When true, AciVisuraTask and AciBolloTask also run, so four results are awaited instead of
     * two.
     */
    private boolean fullSearch;
    /**
     * Passed only to VehicleInfoTask.
     */
    private String sessionCookie;
    /**
     * The number of launched tasks that have not reported yet. The report is built on the call
     * that brings it to zero.
     */
    private int pendingRequests;
    private SpeechAnnouncer speaker;

    /**
     * Only stores its arguments; no request starts until startSearch is called. The adapter must
     * be a CardAdapter, because showReport casts it to add the card.
     */
    public PlateSearch(String plate, String vehicleType, RecyclerView.Adapter adapter, RecyclerView recyclerView,
                       Context context, SpeechAnnouncer speaker, boolean fullSearch, String sessionCookie) {
        this.plate = plate;
        this.vehicleType = vehicleType;
        this.fullSearch = fullSearch;
        this.sessionCookie = sessionCookie;

        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.context = context;
        this.speaker = speaker;
    }

    /**
     * Runs once, after every task has reported. It rewrites some fields of vehicle in place
     * (expiry date, road tax amount). It then fills the theft, insurance and road tax blocks, each
     * with a text, a tinted icon and a color, and copies the descriptive fields. Along the way it
     * builds announcement, the text spoken when leggi_dopo_ricerca is on.
     */
    private void showReport(VehicleDetails vehicle) {
        // The dialog may already be closed, for example after Annulla. A failure while dismissing
        // it is only logged, and the report goes on.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("ERROR", "Errore in fase di chiusura di Progress Dismiss.");
            }
        }
        String tipoAutoString = "Auto";
        // Only the first character is compared here, so "MO" reads as Moto just like "M", "CO" as
        // Ciclomotore and "RO" as Autocarro. Any other code, including "A" and "AO", stays "Auto".
        String tipoVeicolo = String.valueOf(vehicleType.charAt(0));
        if (tipoVeicolo.equalsIgnoreCase(VehicleType.MOTO.getCode())) {
            tipoAutoString = "Moto";
        } else if (tipoVeicolo.equalsIgnoreCase(VehicleType.CICLOMOTORE.getCode())) {
            tipoAutoString = "Ciclomotore";
        } else if (tipoVeicolo.equalsIgnoreCase(VehicleType.AUTOCARRO.getCode())) {
            tipoAutoString = "Autocarro";
        }

        // Italian separators, "." for thousands and "," for decimals. Both the road tax and the
        // market value formatting below use them.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormatSymbols.setDecimalSeparator(',');

        // Starts with the theft phrase. The insurance, road tax and detail blocks then append to
        // it, in that order.
        String announcement = "";
        ListItem item = new ListItem();
        // Theft code: 0 is green, 1 is red with the theft report as its text, and -1 or any other
        // value is grey "not available".
        switch (vehicle.getTheftCode()) {
            case -1:
                item.setTheftText("Al momento non disponibile");
                Drawable banner = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                item.setTheftIcon(banner);
                item.setTheftColor(ContextCompat.getColor(context, R.color.secondary_text));
                announcement = "Dati furto al momento non disponibili ";
                break;
            case 0:
                // Unlike the category word above, this compares the whole code. Only "A" and "M"
                // get the feminine "non rubata"; "AO", "MO" and every other code get "non rubato".
                if (vehicleType.equalsIgnoreCase(VehicleType.AUTO.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.MOTO.getCode())) {
                    item.setTheftText("Non risulta rubata");
                    announcement = tipoAutoString + " non rubata ";
                } else {
                    item.setTheftText("Non risulta rubato");
                    announcement = tipoAutoString + " non rubato ";
                }
                banner = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
                item.setTheftIcon(banner);
                item.setTheftColor(ContextCompat.getColor(context, R.color.green));
                break;
            case 1:
                // The theft report from the record is both shown and spoken exactly as received.
                item.setTheftText(vehicle.getTheftReport());
                announcement = vehicle.getTheftReport();
                banner = ContextCompat.getDrawable(context, R.drawable.ic_report_problem_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.MULTIPLY);
                item.setTheftIcon(banner);
                item.setTheftColor(ContextCompat.getColor(context, R.color.red));
                break;
            default:
                item.setTheftText("Al momento non disponibile");
                banner = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                item.setTheftColor(ContextCompat.getColor(context, R.color.secondary_text));
                item.setTheftIcon(banner);
                announcement = "Dati furto non disponibili ";
                break;
        } // end switch

        // "01/01/0001" is treated as no date and blanked. Otherwise, when the insurance code is 1,
        // the date is parsed as dd/MM/yyyy and blanked if it lies after now or fails to parse. For
        // example, code 1 with "15/03/2099" ends up empty, so a car shows "Non risulta assicurata"
        // rather than an expiry in the future.
        if (vehicle.getExpiryDate().trim().equalsIgnoreCase("01/01/0001")) {
            vehicle.setExpiryDate("");
        } else if (vehicle.getInsuranceCode() == 1 && (!vehicle.getExpiryDate().trim().equalsIgnoreCase("01/01/0001")
                || vehicle.getExpiryDate().trim().equalsIgnoreCase(""))) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(vehicle.getExpiryDate().trim());
                Date oggi = new Date();
                if (date.after(oggi)) {
                    vehicle.setExpiryDate("");
                }
            } catch (Exception e) {
                vehicle.setExpiryDate("");
            }
        }

        // Uses the same code scheme as theft: 0 is insured (green), 1 is expired or not insured
        // (red), and -1 or any other value is grey "not available". The wording depends on which
        // of expiry date and company are non-empty.
        switch (vehicle.getInsuranceCode()) {
            case -1:
                item.setInsuranceText("Al momento non disponibile");
                Drawable ico = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                ico.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                item.setInsuranceIcon(ico);
                item.setInsuranceColor(ContextCompat.getColor(context, R.color.secondary_text));

                announcement += ", dati assicurativi non disponibili.";
                break;
            case 0:
                // The whole code is compared, and the old formats are included here. Cars and
                // motorbikes in either format get feminine wording; all other types get masculine
                // wording.
                if (vehicleType.equalsIgnoreCase(VehicleType.AUTO.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.AUTO_OLD.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.MOTO.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.MOTO_OLD.getCode())) {
                    if (vehicle.getExpiryDate().trim().length() > 0 && vehicle.getInsuranceCompany().trim().length() > 0) {
                        item.setInsuranceText("Risulta assicurata presso " + vehicle.getInsuranceCompany()
                                + " con scadenza " + vehicle.getExpiryDate());
                        // The appended phrase starts with "e", so it continues the theft phrase.
                        // For example, "Auto non rubata " becomes "Auto non rubata e assicurata
                        // presso …".
                        announcement += "e assicurata presso " + vehicle.getInsuranceCompany()
                                + " con scadenza " + vehicle.getExpiryDate();
                    } else if (vehicle.getExpiryDate().trim().length() > 0) {
                        item.setInsuranceText("Risulta assicurata con scadenza "
                                + vehicle.getExpiryDate());
                        announcement += "e assicurata con scadenza " + vehicle.getExpiryDate();
                    } else {
                        item.setInsuranceText("Risulta assicurata");
                        announcement += "e assicurata";
                    }

                } else {
                    // Only the expiry date is checked in this branch; the company is inserted as
                    // it is.
                    if (!vehicle.getExpiryDate().trim().equalsIgnoreCase("")) {
                        item.setInsuranceText("Risulta assicurato presso "
                                + vehicle.getInsuranceCompany() + " con scadenza "
                                + vehicle.getExpiryDate());
                        announcement += "e assicurato presso " + vehicle.getInsuranceCompany()
                                + " con scadenza " + vehicle.getExpiryDate();
                    } else {
                        item.setInsuranceText("Risulta assicurato");
                        announcement += "e assicurato";
                    }
                }
                ico = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_18dp);
                ico.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
                item.setInsuranceIcon(ico);
                item.setInsuranceColor(ContextCompat.getColor(context, R.color.green));
                break;
            case 1:
                // Same feminine grouping as the insured case. An empty expiry date, which includes
                // one blanked above, yields "Non risulta assicurata".
                if (vehicleType.equalsIgnoreCase(VehicleType.AUTO.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.AUTO_OLD.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.MOTO.getCode())
                        || vehicleType.equalsIgnoreCase(VehicleType.MOTO_OLD.getCode())) {
                    if (vehicle.getExpiryDate().trim().length() > 0 && vehicle.getInsuranceCompany().trim().length() > 0) {
                        item.setInsuranceText("Scaduta il " + vehicle.getExpiryDate() + " presso " + vehicle.getInsuranceCompany());
                        announcement += "e risulta scaduta il " + vehicle.getExpiryDate() + " presso " + vehicle.getInsuranceCompany();
                    } else if (vehicle.getExpiryDate().trim().length() > 0) {
                        item.setInsuranceText("Scaduta il " + vehicle.getExpiryDate());
                        announcement += "e risulta scaduta il " + vehicle.getExpiryDate();
                    } else {
                        item.setInsuranceText("Non risulta assicurata");
                        announcement += "e non risulta assicurata.";
                    }
                } else {
                    // The dated messages match the feminine branch word for word. Only the undated
                    // message uses the masculine "assicurato".
                    if ((vehicle.getExpiryDate().trim().length() > 0) && (vehicle.getInsuranceCompany().trim().length() > 0)) {
                        item.setInsuranceText("Risulta scaduta il " + vehicle.getExpiryDate() + " presso " + vehicle.getInsuranceCompany());
                        announcement += "e risulta scaduta il " + vehicle.getExpiryDate() + " presso " + vehicle.getInsuranceCompany();
                    } else if (vehicle.getExpiryDate().trim().length() > 0) {
                        item.setInsuranceText("Risulta scaduta il " + vehicle.getExpiryDate());
                        announcement += "e risulta scaduta il " + vehicle.getExpiryDate();
                    } else {
                        item.setInsuranceText("Non risulta assicurato");
                        announcement += "e non risulta assicurato.";
                    }
                }
                ico = ContextCompat.getDrawable(context, R.drawable.ic_report_problem_white_18dp);
                ico.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.MULTIPLY);
                item.setInsuranceIcon(ico);
                item.setInsuranceColor(ContextCompat.getColor(context, R.color.red));
                break;
            default:
                item.setInsuranceText("Al momento non disponibile");

                ico = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                ico.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text),
                        PorterDuff.Mode.MULTIPLY);
                item.setInsuranceIcon(ico);
                item.setInsuranceColor(ContextCompat.getColor(context, R.color.secondary_text));
                announcement += ", dati assicurativi non disponibili.";
                break;
        } // end switch

        // A comma in the amount is read as the decimal point before reformatting. For example,
        // "123,45" becomes 123.45 and shows as "€ 123,45", while "1234.5" shows as "€ 1.234,50". A
        // value such as "1.234,56" turns into "1.234.56", which fails to parse, so it is kept
        // unchanged and the failure is logged.
        if (vehicle.getRoadTaxAmount().trim().length() > 0) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("€ #,###.00",
                        decimalFormatSymbols);
                double valuta = Double.parseDouble(vehicle.getRoadTaxAmount().replace(",", "."));
                vehicle.setRoadTaxAmount(decimalFormat.format(valuta));
            } catch (Exception e) {
                Log.e("ERREORE", "ReqeustTask -parser valuta- targa: " + plate);
            }
        }

        // Code 0 is paid (green), 1 is expired or unpaid (red), and -1 or any other value is grey
        // "not available".
        switch (vehicle.getRoadTaxCode()) {
            case -1:
                item.setRoadTaxText("Al momento non disponibile");
                Drawable banner = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                item.setRoadTaxIcon(banner);
                item.setRoadTaxColor(ContextCompat.getColor(context, R.color.secondary_text));
                announcement += ", dati bollo non disponibili.";
                break;
            case 0:
                if (vehicle.getRoadTaxExpiry().trim().length() > 0) {
                    // The amount here is the text formatted above, or the raw value if parsing
                    // failed.
                    item.setRoadTaxText("Risulta pagato con scadenza " + vehicle.getRoadTaxExpiry() + " con un importo di " + vehicle.getRoadTaxAmount());
                    announcement += "Bollo pagato con scadenza " + vehicle.getRoadTaxExpiry();
                } else {
                    item.setRoadTaxText("Risulta pagato");
                    announcement += " bollo pagato";
                }
                banner = ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
                item.setRoadTaxIcon(banner);
                item.setRoadTaxColor(ContextCompat.getColor(context, R.color.green));
                break;
            case 1:
                if (vehicle.getRoadTaxExpiry().trim().length() > 0) {
                    // Shown only when an expiry date is present; an empty date gives "Non risulta
                    // pagato" instead.
                    item.setRoadTaxText("Scaduto il " + vehicle.getRoadTaxExpiry() + ", totale da pagare " + vehicle.getRoadTaxAmount());
                    announcement += "e risulta scaduta il " + vehicle.getRoadTaxExpiry() + ", totale da pagare " + vehicle.getRoadTaxAmount();
                } else {
                    item.setRoadTaxText("Non risulta pagato");
                    announcement += " e non risulta pagato.";
                }
                banner = ContextCompat.getDrawable(context, R.drawable.ic_report_problem_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.MULTIPLY);
                item.setRoadTaxIcon(banner);
                item.setRoadTaxColor(ContextCompat.getColor(context, R.color.red));
                break;
            default:
                item.setRoadTaxText("Al momento non disponibile");
                banner = ContextCompat.getDrawable(context, R.drawable.ic_help_white_18dp);
                banner.setColorFilter(ContextCompat.getColor(context, R.color.secondary_text), PorterDuff.Mode.MULTIPLY);
                item.setRoadTaxIcon(banner);
                item.setRoadTaxColor(ContextCompat.getColor(context, R.color.secondary_text));
                announcement += ", dati bollo non disponibili.";
                break;
        } // end switch

        item.setPlate(plate);

        // These fields are copied unchanged. The registration date may already carry the "
        // (notes)" suffix added by completeVehicleData.
        item.setBrand(vehicle.getBrand());
        item.setModel(vehicle.getModel());
        item.setDisplacement(vehicle.getDisplacement());
        item.setFuelType(vehicle.getFuelType());
        item.setRegistrationDate(vehicle.getRegistrationDate());

        // Power is parsed as a decimal and cut down to whole kW, so "55.9" becomes 55. An empty or
        // non-numeric value leaves 0, which puts an empty string on the card.
        int kw = 0;
        try {
            kw = (int) Double.parseDouble(vehicle.getPower());
        } catch (Exception e) {
            Log.e("ERRORE", "RequestTask - Double.parseDouble: " + kw);
        }
        if (kw != 0) {
            item.setPowerKw("" + kw);
        } else {
            item.setPowerKw("");
        }
        item.setEuroClass(vehicle.getEuroClass());
        item.setOwner(vehicle.getOwner());
        item.setChassisNumber(vehicle.getChassisNumber());
        item.setSeats(vehicle.getSeats());
        item.setTareWeight(vehicle.getTareWeight());
        item.setFiscalHorsepower(vehicle.getFiscalHorsepower());

        // An empty market value skips this block, so setMarketValue is not called.
        if (!vehicle.getMarketValue().equalsIgnoreCase("")) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("€ #,###.00",
                        decimalFormatSymbols);
                // Only whole numbers are accepted. "15000" shows as "€ 15.000,00 circa", while
                // "15000.5" throws and leaves the market value empty.
                double valuta = Integer.parseInt(vehicle.getMarketValue());
                item.setMarketValue(decimalFormat.format(valuta) + " circa");
            } catch (Exception e) {
                item.setMarketValue("");
            }
        }

        // Only "S" and "N", in any case, produce text. Any other value, including an empty one,
        // leaves new-driver text off the card. completeVehicleData may have set this flag.
        if (vehicle.getNewDriverFlag().equalsIgnoreCase("S")) {
            item.setNewDrivers("Autorizzati alla guida");

        } else if (vehicle.getNewDriverFlag().equalsIgnoreCase("N")) {
            item.setNewDrivers("NON autorizzati alla guida");
        }

        // A non-empty deregistration date becomes the card's otherInfo sentence. The spoken
        // details reuse it below.
        if (!vehicle.getDeregistrationDate().equalsIgnoreCase("")) {
            item.setOtherInfo("Il veicolo risulta radiato il " + vehicle.getDeregistrationDate());
        }

        // Horsepower is kW times 1.36, rounded. For example, 55 kW gives 74.8, shown as "75". When
        // kw is 0 or below, cv stays empty, and the assignment after this block still hands that
        // empty string to the card.
        String cv = "";
        if (kw > 0) {
            try {
                cv = String.valueOf(Math.round(kw * 1.36));
                item.setHorsepower(cv);
            } catch (Exception e) {
                Log.e("ERRORE", "RequestTask - Colcolo cavalli: " + plate);
            }
        }

        item.setHorsepower(cv);

        // Both preferences default to false. leggi_dopo_ricerca turns on speaking; together with
        // leggi_dati_auto, it also appends the vehicle details.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean leggi_dopo_ricerca = preferences.getBoolean("leggi_dopo_ricerca", false);
        Boolean leggi_dati_auto = preferences.getBoolean("leggi_dati_auto", false);

        if (leggi_dopo_ricerca && leggi_dati_auto) {
            // The details section is added only if at least one of these five fields is non-empty.
            // Each non-empty field then adds a string-resource label, its value and ", ".
            if (vehicle.getBrand().length() > 0
                    || vehicle.getModel().length() > 0
                    || vehicle.getDisplacement().length() > 0
                    || vehicle.getFuelType().length() > 0
                    || vehicle.getRegistrationDate().length() > 0) {
                Resources resources = context.getResources();
                announcement += resources.getString(R.string.dati_veicolo) + ": ";
                if (vehicle.getBrand().length() > 0) {
                    announcement += resources.getString(R.string.marca) + " "
                            + vehicle.getBrand() + ", ";
                }
                if (vehicle.getModel().length() > 0) {
                    announcement += resources.getString(R.string.modello) + " "
                            + vehicle.getModel() + ", ";
                }
                if (vehicle.getDisplacement().length() > 0) {
                    announcement += resources.getString(R.string.cilindrata) + " "
                            + vehicle.getDisplacement() + ", ";
                }
                if (vehicle.getFuelType().length() > 0) {
                    announcement += resources.getString(R.string.alimentazione) + " "
                            + vehicle.getFuelType() + ", ";
                }
                if (cv.length() > 0) {
                    announcement += resources.getString(R.string.cavalli) + " "
                            + cv + ", ";
                }
                if (vehicle.getFiscalHorsepower().length() > 0) {
                    announcement += resources.getString(R.string.cavalliFiscali) + " "
                            + vehicle.getFiscalHorsepower() + ", ";
                }
                // The raw power string decides whether to speak, but the truncated kw is what gets
                // read, so "55.9" is spoken as 55.
                if (vehicle.getPower().length() > 0
                        && !vehicle.getPower().equalsIgnoreCase("0")) {
                    announcement += resources.getString(R.string.kilowatt) + " "
                            + kw + ", ";
                }
                if (vehicle.getEuroClass().length() > 0) {
                    announcement += resources.getString(R.string.classe) + " "
                            + vehicle.getEuroClass() + ", ";
                }
                if (vehicle.getSeats().length() > 0) {
                    announcement += resources.getString(R.string.posti) + " "
                            + vehicle.getSeats() + ", ";
                }
                if (vehicle.getTareWeight().length() > 0) {
                    announcement += resources.getString(R.string.tara) + " "
                            + vehicle.getTareWeight() + ", ";
                }
                if (vehicle.getChassisNumber().length() > 0) {
                    announcement += resources.getString(R.string.telaio) + " "
                            + vehicle.getChassisNumber() + ", ";
                }
                if (vehicle.getRegistrationDate().length() > 0) {
                    // The brackets of the " (notes)" suffix from completeVehicleData are removed
                    // before speaking.
                    announcement += resources.getString(R.string.immatricolazione) + " "
                            + vehicle.getRegistrationDate().replace("(", "").replace(")", "") + ", ";
                }
                // Reads the raw record value, not the formatted card text, and adds "euro circa"
                // itself.
                if (vehicle.getMarketValue().length() > 0) {
                    announcement += resources.getString(R.string.valore) + " "
                            + vehicle.getMarketValue() + " euro circa, ";
                }

                if (vehicle.getOwner().length() > 0) {
                    announcement += resources.getString(R.string.proprietario) + " "
                            + item.getOwner() + ", ";
                }
                // A flag other than S or N still adds the label, followed by an empty status.
                if (vehicle.getNewDriverFlag().length() > 0) {
                    String neo = resources.getString(R.string.neopatentati);
                    String stato = "";
                    if (vehicle.getNewDriverFlag().equalsIgnoreCase("S")) {
                        stato = "Autorizzati alla guida";
                    } else if (vehicle.getNewDriverFlag().equalsIgnoreCase("N")) {
                        stato = "NON autorizzati alla guida";
                    }
                    announcement += neo + " " + stato + ", ";
                }
                // Speaks the full sentence built for otherInfo above, not just the date.
                if (vehicle.getDeregistrationDate().length() > 0) {
                    announcement += resources.getString(R.string.altre_info) + " "
                            + item.getOtherInfo() + ", ";
                }
            }
        } // fine leggi dopo ricerca

        // stop cuts off any speech still playing. speak then builds a new engine and says the
        // whole announcement once it is ready.
        if (leggi_dopo_ricerca) {
            speaker.stop();
            speaker.speak(announcement);
        }
        ((CardAdapter) adapter).addItem(item);
        recyclerView.scrollToPosition(0);

        // One history row per report: plate, type code, current time in milliseconds, and the
        // theft and insurance codes. These are the values left after the rewrites above.
        HistoryDao dao = new HistoryDao(context);
        Long now = System.currentTimeMillis();
        dao.insertEntry(
                plate,
                vehicleType,
                now,
                vehicle.getTheftCode(), vehicle.getInsuranceCode());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sharedPlate", "");
        editor.apply();
    }

    /**
     * Called once per launched task. It is synchronized, so the merge and the countdown do not
     * interleave. A null result is not merged but still counts down, so the report is built after
     * every task has answered. completeVehicleData must run before showReport, because showReport
     * reads the flag and date it sets. Any exception from either is printed and not rethrown.
     */
    private synchronized void onTaskResult(Object result) {
        if (result != null) {
            if (vehicleData == null) {
                vehicleData = (VehicleDetails) result;
            } else {
                vehicleData.mergeFrom((VehicleDetails) result);
            }
        }
        pendingRequests--;
        if (pendingRequests == 0) {
            try {
                completeVehicleData();
                showReport(vehicleData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Derives fields that showReport reads. It rewrites vehicleData in place and expects it to be
     * non-null.
     */
    private void completeVehicleData() {
        // Only when both are non-empty. For example, date "12/05/2010" with notes "X" becomes
        // "12/05/2010 (X)".
        if (vehicleData.getRegistrationDate().trim().length() > 0
                && vehicleData.getNotes().trim().length() > 0) {
            vehicleData.setRegistrationDate(vehicleData.getRegistrationDate()
                    + " (" + vehicleData.getNotes() + ")");
        }
        // The new-driver flag is derived only for codes starting with A or R, and only when no
        // source supplied one.
        if (vehicleType.charAt(0) == 'A' || vehicleType.charAt(0) == 'R') {
            // Controlli per neopatentati
            if (vehicleData.getNewDriverFlag().equalsIgnoreCase("")) {
                // With power alone, anything over 70 kW sets "N". Otherwise the flag stays empty,
                // because there is no weight to check.
                if (!vehicleData.getPower().equalsIgnoreCase("")
                        && vehicleData.getTareWeight().equalsIgnoreCase("")) { // controllo solo per potenza
                    try {
                        int kw = (int) Double.parseDouble(vehicleData.getPower());
                        if (kw > 70) {
                            vehicleData.setNewDriverFlag("N");
                        }
                    } catch (Exception e) {
                        Log.e("ERRORE", "RequestTask - post execute Double.parseDouble: " + plate);
                    }
                } else if (!vehicleData.getPower().equalsIgnoreCase("") // controllo per kw e peso a vuoto
                        && !vehicleData.getTareWeight().equalsIgnoreCase("")) {
                    // Power and tare weight together: the tare is increased by 75 kg, and over 70
                    // kW still gives "N". Otherwise a ratio above 55 kW per tonne gives "N", else
                    // "S". For example, 60 kW with tare 1000 gives 60 / 1.075 ≈ 55.8, so "N"; 50
                    // kW gives about 46.5, so "S". The tare must be a whole number: "1000.5"
                    // throws, is logged, and the flag stays empty. An empty power value matches
                    // neither branch.
                    try {
                        int kw = (int) Double.parseDouble(vehicleData.getPower());
                        int pesoVuoto = Integer.parseInt(vehicleData.getTareWeight());
                        int pesoPieno = pesoVuoto + 75;
                        if (kw > 70) {
                            vehicleData.setNewDriverFlag("N");
                        } else {
                            // rapporto potenza/peso in kW per tonnellata
                            if (kw / (pesoPieno / 1000.0) > 55) {
                                vehicleData.setNewDriverFlag("N");
                            } else {
                                vehicleData.setNewDriverFlag("S");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ERRORE", "RequestTask - post execute Double.parseDouble: " + plate);
                    }
                }
            }
        }
    }

    /**
     * Shows a cancelable progress dialog, then starts two tasks, or four when fullSearch is
     * set. Each task reports to onTaskResult.
     */
    public void startSearch() {
        // If the dialog cannot be built or shown, the error is reported to FirebaseCrash and the
        // search still starts. The Annulla button cancels the dialog and every task created so
        // far, skipping the null ones.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Analisi targa...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annulla",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            if (infotargaTask!=null) {
                                infotargaTask.cancel(true);
                            }
                            if (vehicleInfoTask!=null) {
                                vehicleInfoTask.cancel(true);
                            }
                            if (aciVisuraTask!=null) {
                                aciVisuraTask.cancel(true);
                            }
                            if (aciBolloTask!=null) {
                                aciBolloTask.cancel(true);
                            }
                        }
                    });
            progressDialog.show();
        } catch (Exception e) {
            FirebaseCrash.log("RequestTask - targa: " + plate);
            FirebaseCrash.report(e);
        }
        // The install id is passed to InfotargaTask and AciVisuraTask. The cookie stored under
        // "biscotto" goes only to InfotargaTask, and its default string is used when none is
        // stored.
        String installId = PlateFormatter.getInstallId(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String cookieBc = preferences.getString("biscotto", "X;0,0;0");
        // Plate series passed to the register and road-tax tasks: "1" for codes starting with A or
        // R, "4" otherwise.
        String plateSeries = "4";
        if (String.valueOf(vehicleType.charAt(0)).equalsIgnoreCase("A")
                || String.valueOf(vehicleType.charAt(0)).equalsIgnoreCase("R")) {
            plateSeries = "1";
        }

        // Reset, then incremented just before each execute. A task whose construction throws is
        // therefore never counted, and completion waits only for tasks that were launched.
        pendingRequests = 0;
        try {
            infotargaTask = new InfotargaTask() {
                @Override
                public void onResult(Object result) {
                    onTaskResult(result);
                }
            };
            pendingRequests++;
            // Receives the plate, the first character of the type code, the install id and the
            // cookie string.
            infotargaTask.execute(plate, "" + vehicleType.charAt(0), installId, cookieBc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Overrides deliverResult rather than onResult, but routes into the same onTaskResult.
            vehicleInfoTask = new VehicleInfoTask() {
                @Override
                public void deliverResult(Object result) {
                    onTaskResult(result);
                }
            };
            pendingRequests++;
            vehicleInfoTask.execute(plate, "" + vehicleType.charAt(0), sessionCookie);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a full search, only two results are awaited.
        if (fullSearch) {

            try {
                aciVisuraTask = new AciVisuraTask() {
                    @Override
                    public void onResult(Object result) {
                        onTaskResult(result);
                    }
                };
                pendingRequests++;
                // Receives the plate, the series chosen above and the install id.
                aciVisuraTask.execute(plate, plateSeries, installId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                aciBolloTask = new AciBolloTask() {
                    @Override
                    public void onResult(Object result) {
                        onTaskResult(result);
                    }
                };
                pendingRequests++;
                // Receives only the plate and the series.
                aciBolloTask.execute(plate, plateSeries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
