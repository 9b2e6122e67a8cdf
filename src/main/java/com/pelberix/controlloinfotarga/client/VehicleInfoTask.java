/*
 * Looks up details for a plate on a background thread and always delivers a non-null
 * VehicleDetails to the subclass through deliverResult. The inputs are strings[0] as the plate,
 * strings[1] as the vehicle type and strings[2] as an optional cookie string. When no cookie
 * string is given, it first fetches cookies the same way CookieTokenTask does. It then posts a
 * form to the moto or car quote endpoint, reads the JSON reply and maps positional fields into the
 * result.
 */
package com.pelberix.controlloinfotarga.client;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.pelberix.controlloinfotarga.InsurerCodes;
import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VehicleInfoTask extends AsyncTask<String,Void, VehicleDetails> {

    /**
     * Returns a uniform integer in the inclusive range. Math.random() stays below 1, so the scaled
     * value stays below upper+1 and truncation caps it at upper; for example (1,27) yields 1 to
     * 27.
     */
    private int generateRandomInt(int lowerLimit, int upperLimit){
        return (int) (Math.random()*(upperLimit - lowerLimit + 1) + lowerLimit);
    }

    /**
     * Builds a URL-encoded dd/mm/yyyy date for the form. A day of at most 27 exists in every
     * month, so the date is always real; for example 5, 3, 1970 gives "05%2F03%2F1970".
     */
    private String generateRandomBirthDate(){
        String day, month, year;

        day = generateRandomInt(1, 27) + "";
        day = day.length() == 1 ? "0" + day : day;

        month = generateRandomInt(1, 11) + "";
        month = month.length() == 1 ? "0" + month : month;

        year = generateRandomInt(1965, 1985) + "";

        return day + "%2F" + month + "%2F" + year;
    }

    @Override
    protected VehicleDetails doInBackground(String... strings) {
        String linearReturnedJsonString = null;
        String linearSessionCookie = "";
        HttpURLConnection connection = null;
        InputStream is = null;
        String linearHost = System.getProperty("linear.url", "https://www.linear.it");


        try {
            /**Ottengo i cookie di sessione da linear*/
            if(strings[2] == null || strings[2].length() == 0) {
                final URL url = new URL(linearHost + "/");
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.connect();
                String cookies = "";

                for (String setCookieHeader : connection.getHeaderFields().get("Set-Cookie")) {
                    String[] cookieParts = setCookieHeader.split(";");
                    cookies = cookieParts.length > 0 ? cookies + cookieParts[0] + ";" : cookies;
                }

                String[] cookieList = cookies.split(";");
                // Same rule as the cookie task: only exactly two cookies count, otherwise the
                // string is empty and no lookup is made.
                linearSessionCookie = cookieList.length == 2 ? cookies : "";
                connection.disconnect();
            }else
                linearSessionCookie = strings[2];



            /**
             * Effettuo la richiesta al servizio passando la targa
             * Se è stata trovata una corrispondenza Linear restituirà un json
             * */
            if(linearSessionCookie.trim().length() > 0){
                String linearUrl = "";
                // "M" or "C", in any case, selects the moto endpoint; every other value selects
                // the car endpoint.
                if(strings[1].equalsIgnoreCase("M") || strings[1].equalsIgnoreCase("C"))
                    linearUrl = linearHost + "/PreventivoAuto/Home/postFastQuoteMoto?Length=4";
                else
                    linearUrl = linearHost + "/PreventivoAuto/Home/postFastQuote?Lenght=4";

                final URL url2 = new URL(linearUrl);
                connection = (HttpURLConnection) url2.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setRequestProperty("Cookie",linearSessionCookie);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");


                String urlParameters = "targa=" + strings[0] + "&dtNascitaProprietario=" + generateRandomBirthDate() + "&X-Requested-With=XMLHttpRequest";
                // The fixed length must equal the bytes the writer sends. Otherwise the stream
                // fails and the IOException handler leaves the JSON null.
                connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);

                // getOutputStream already opens the connection, so the body is sent before the
                // later connect call, which then does nothing.
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(urlParameters);
                out.close();

                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only a 200 reply is read; any other status leaves the JSON null and leads to the
                // default result.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(connection.getInputStream());
                    linearReturnedJsonString = PlateFormatter.readStream(is);
                }
            }
        } catch (final IOException e) {
            // Network errors are only logged, not reported, and the default result follows.
            Log.e("ERRORE", "Problema con la rete");
        } catch (final Throwable e) {
            FirebaseCrash.log("Linear Client -doInBackground- targa: " + strings[0]);
            FirebaseCrash.report(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            if (connection != null)
                connection.disconnect();
        }


        /**Prendo le informazioni del veicolo dal json restituito se è stato trovato qualcosa*/
        VehicleDetails vd = null;
        if(linearReturnedJsonString != null){
            try {
                // A reply without "uwe" throws JSONException, which the outer handler catches, so
                // vd stays null and becomes the default object.
                JSONObject uwe = new JSONObject(linearReturnedJsonString).getJSONObject("uwe");

                // vd exists before the arrays are parsed, so a later exception keeps the fields
                // already set and skips the -1 defaults.
                vd = new VehicleDetails();

                JSONArray lstDatiAnia = uwe.getJSONArray("lstDatiAnia");
                int idCompagnia = -1;

                // Fields are read by fixed position: 4, 8, 9, 10 and 15. JSONArray.get throws on a
                // missing index, which abandons the remaining fields.
                if (lstDatiAnia.length() > 0){
                    vd.setBrand(lstDatiAnia.get(4) != null ? lstDatiAnia.get(4).toString() : "");

                    try{
                        // If index 8 does not parse as an integer, idCompagnia stays -1 and no
                        // insurer name is set.
                        idCompagnia = Integer.parseInt(lstDatiAnia.get(8).toString());
                    }catch (Exception ex){
                        FirebaseCrash.log("Liner Client -get id comp- targa: " + strings[0]);
                        FirebaseCrash.report(ex);
                    }

                    if(idCompagnia != -1)
                        vd.setInsuranceCompany(InsurerCodes.companyNames.get(idCompagnia));

                    vd.setModel(lstDatiAnia.get(9) != null ? lstDatiAnia.get(9).toString() : "");

                    // A horsepower value of "0" is stored as an empty string.
                    vd.setFiscalHorsepower( lstDatiAnia.get(10) != null && !lstDatiAnia.get(10).toString().equalsIgnoreCase("0") ?
                            lstDatiAnia.get(10).toString() : "");

                    vd.setDisplacement(lstDatiAnia.get(15) != null ? lstDatiAnia.get(15).toString() : "");

                }
                JSONObject datiFeatures = uwe.getJSONObject("features");
                /**
                 * Dati features
                 * */
                JSONArray listProvinceEmissioneCarta = datiFeatures.getJSONArray("listProvinceEmissioneCarta");
                if(listProvinceEmissioneCarta.length() > 0)
                    vd.setNotes(((JSONObject)listProvinceEmissioneCarta.get(listProvinceEmissioneCarta.length() - 1)).getString("provemi"));

                JSONArray listMotiviCoperture = datiFeatures.getJSONArray("listMotiviCoperture");
                if(listMotiviCoperture.length() > 0){
                    // Only the first coverage entry is used.
                    JSONObject datiPolizza = (JSONObject)listMotiviCoperture.get(0);
                    try{
                        String scadenzaCopertura = datiPolizza.getString("scadenzaCopertura"); //esempio -> 2017-04-28
                        String[] scadenzaCop = scadenzaCopertura.split("-");

                        // Reorders "2017-04-28" into "28/04/2017". A value without two dashes
                        // throws here and is caught locally, leaving the expiry unset while the
                        // other fields are kept.
                        vd.setExpiryDate(scadenzaCop[2] + "/" + scadenzaCop[1] + "/" + scadenzaCop[0]);
                    }catch (Exception exception){
                        FirebaseCrash.log("Linear Client -scadenza copertura- targa: " + strings[0]);
                        FirebaseCrash.report(exception);
                    }

                }

            } catch (final Exception e) {
                FirebaseCrash.log("Linear Client -from json to bean- targa: " + strings[0]);
                FirebaseCrash.report(e);
            }
        }


        // Reached with null when no JSON was read or "uwe" was missing. The three -1 codes then
        // mark the result as holding no data.
        if(vd == null){
            vd = new VehicleDetails();
            vd.setInsuranceCode(-1);
            vd.setTheftCode(-1);
            vd.setRoadTaxCode(-1);
        }
        // "L" is set on every result, including failed lookups.
        vd.setExtra("L");

        return vd;
    }

    @Override
    protected void onPostExecute(VehicleDetails linearVehicleDetails) {
        // onPostExecute runs on the main thread, so deliverResult receives the details there.
        deliverVehicleInfo(linearVehicleDetails);
    }

    protected void deliverVehicleInfo(VehicleDetails linearVehicleDetails){
        deliverResult(linearVehicleDetails);
    }

    public abstract void deliverResult(Object object);

}
