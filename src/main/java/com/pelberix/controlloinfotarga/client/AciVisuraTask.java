/*
 * Fetches a vehicle's registry record with a GET request built from the plate, its series and a
 * client id, and maps the JSON reply into a VehicleDetails. The request carries a custom set of
 * headers, and the URL gets a per-second rnd value. Parsing is best effort: fields copied before a
 * failure stay set, and the result is never null. As in the other tasks, onPostExecute passes the
 * result through deliverResult to the abstract onResult.
 */
package com.pelberix.controlloinfotarga.client;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.model.VehicleDetails;
import com.pelberix.controlloinfotarga.model.VehicleReport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class AciVisuraTask extends AsyncTask<String, Void, VehicleDetails> {

    @Override
    protected VehicleDetails doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String visura;
        try {
            String sSerieTarga = params[1];
            // Seconds since the epoch, e.g. 1234567 ms gives "1234", so the query string changes
            // from one second to the next.
            String timeSpan = Long.valueOf(System.currentTimeMillis()/1000).toString();
            String urlString = System.getProperty("aci.iservizi.url", "https://iservizi.aci.it") + "/servizipratasse/rest/pra/visuraTarga?rnd="+timeSpan+"&serieTarga="+sSerieTarga+"&targa="+params[0];
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            // The user agent is built from the device model and SDK level; params[2] goes into the
            // X-Titanium-Id header.
            Integer apiLevel = Integer.valueOf(Build.VERSION.SDK);
            String model = Build.MODEL;
            String titaniumUserAgent = "Appcelerator Titanium/ 5.5.1 (" + model + "; Android API Level: " + apiLevel + "; it-IT;)";
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setRequestProperty("User-Agent", titaniumUserAgent);
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            urlConnection.setRequestProperty("X-Titanium-Id", params[2]);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Host", "iservizi.aci.it");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");

            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // A non-200 reply leaves visura null, so only the default fields below are set.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                visura = PlateFormatter.readStream(in);
            }
            else {
                visura = null;
                in = null;
            }
        } catch (IOException e) {
            Log.e("ERRORE", "Problema con la rete");
            visura = null;
        }
        catch (Throwable ex) {
            FirebaseCrash.log("ACI 1 Client -doInBackground- targa: " + params[0]);
            FirebaseCrash.report(ex);
            visura = null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Created up front so the method always returns an object, even when nothing could be
        // parsed.
        VehicleDetails infoTarga = new VehicleDetails();
        if (visura != null) {
            try {
                VehicleReport report = new Gson().fromJson(visura,VehicleReport.class);
                infoTarga.setBrand(report.getVehicleData().getManufacturer());
                infoTarga.setModel(report.getVehicleData().getType());
                infoTarga.setFuelType(report.getVehicleData().getFuelType());
                infoTarga.setDisplacement(report.getVehicleData().getEngineCapacity());
                infoTarga.setRegistrationDate(report.getVehicleData().getFirstRegistrationDate());
                infoTarga.setPower("" + report.getVehicleData().getPowerKw());
                infoTarga.setOwner(report.getVehicleData().getUsage());
                // The deregistration date is set only when the last formality's description
                // matches this text, ignoring case; a null description or formality throws into
                // the outer catch.
                if (report.getVehicleData().getLastFormality().getDescription().equalsIgnoreCase("DENUNCIA DI CESSAZIONE DELLA CIRCOLAZIONE")) {
                    infoTarga.setDeregistrationDate(report.getVehicleData().getLastFormality().getDate());
                }
                // The new-driver flag is read from the raw JSON separately; if the key is missing
                // or not a boolean, the flag stays unset and the other fields are kept.
                JSONObject json = new JSONObject(visura);
                try {
                    boolean flagNeopatentati = json.getBoolean("neopatentati");
                    infoTarga.setNewDriverFlag(flagNeopatentati ? "S" : "N");
                } catch (Exception e) {
                    Log.e("", "");
                }
            } catch (Exception e) {
                FirebaseCrash.log("ACI1 Client -Gson().fromJson- targa: " + params[0]);
                FirebaseCrash.report(e);
            }
        }
        // Every result, parsed or not, gets extra "A1" and -1 for all three codes.
        infoTarga.setExtra("A1");
        infoTarga.setInsuranceCode(-1);
        infoTarga.setTheftCode(-1);
        infoTarga.setRoadTaxCode(-1);
        return infoTarga;
    }

    protected void deliverResult(VehicleDetails result) {
        this.onResult(result);
    }

    public abstract void onResult(Object result);

    @Override
    protected void onPostExecute(VehicleDetails result) {
        deliverResult(result);
    }
}
