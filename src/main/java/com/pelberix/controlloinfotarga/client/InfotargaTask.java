/*
 * Sends the plate, its type, a uuid and a fourth value as a form POST to a configurable server and
 * deserializes the JSON reply directly into a VehicleDetails. Unlike the other tasks, the server's
 * own insurance, theft and road-tax codes are kept when parsing succeeds. A missing or unparsable
 * reply yields an empty VehicleDetails with all three codes set to -1, and the result reaches
 * onResult through onPostExecute and deliverResult.
 */
package com.pelberix.controlloinfotarga.client;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class InfotargaTask extends AsyncTask<String, Void, VehicleDetails> {

    @Override
    protected VehicleDetails doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String infotarga;
        try {
            // The system property replaces the default base address.
            URL url = new URL(System.getProperty("infotarga.url", "http://203.0.113.10") + "/api/targa");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Needs at least four params in this order; fewer throws an
            // ArrayIndexOutOfBoundsException, which the Throwable catch reports.
            String urlParameters = "targa=" + params[0] + "&tipo=" + params[1] + "&uuid=" + params[2] + "&bisc=" + params[3];
            urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            PrintWriter wr = new PrintWriter(urlConnection.getOutputStream());
            wr.print(urlParameters);
            wr.close();
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                infotarga = PlateFormatter.readStream(in);
            }
            else {
                infotarga = null;
                in = null;
            }
        } catch (IOException e) {
            Log.e("ERRORE", "Problema con la rete");
            infotarga = null;
        } catch (Throwable ex) {
            FirebaseCrash.log("Infotarga Client -doInBackground- targa: " + params[0]);
            FirebaseCrash.report(ex);
            infotarga = null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        VehicleDetails infoTarga = null;
        if (null != infotarga) {
            try {
                // The server's JSON must match VehicleDetails field names, since Gson maps it
                // without any translation step.
                infoTarga = new Gson().fromJson(infotarga, VehicleDetails.class);
            } catch (Exception e) {
                FirebaseCrash.log("Infotarga Client -Gson().fromJson- targa: " + params[0]);
                FirebaseCrash.report(e);
            }
        }
        // Reached when no body was read or Gson failed; codes from a parsed reply are left as the
        // server sent them.
        if (null == infoTarga) {
            infoTarga = new VehicleDetails();
            infoTarga.setInsuranceCode(-1);
            infoTarga.setTheftCode(-1);
            infoTarga.setRoadTaxCode(-1);
        }
        // Always set, even on parsed results, overwriting any extra value in the reply.
        infoTarga.setExtra("I");
        return infoTarga;
    }

    @Override
    protected void onPostExecute(VehicleDetails result) {
        deliverResult(result);
    }

    protected void deliverResult(VehicleDetails result) {
        this.onResult(result);
    }

    public abstract void onResult(Object result);
}
