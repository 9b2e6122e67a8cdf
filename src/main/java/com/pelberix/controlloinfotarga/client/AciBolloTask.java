/*
 * Looks up a vehicle's road-tax data: doInBackground POSTs a form with the plate and its series to
 * a remote JSON endpoint and reads the body as text. getBean then unwraps that JSON,
 * Base64-decodes an embedded XML document and walks it with a pull parser, copying selected
 * attribute values into a VehicleDetails. Whatever happens, a non-null VehicleDetails reaches
 * onPostExecute, which hands it through deliverResult to the subclass's onResult on the UI thread.
 * A failed request or parse yields a VehicleDetails whose road-tax code is -1.
 */
package com.pelberix.controlloinfotarga.client;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.model.ResultEnvelope;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AciBolloTask extends AsyncTask<String, Void, VehicleDetails> {

    /**
     * Returns null on any exception, even after some fields were filled, so the caller never sees
     * a half-parsed bean. targa is used only in the crash log.
     */
    private VehicleDetails getBean(String bollo, String targa) {

        VehicleDetails aciBollo = null;
        try {
            aciBollo = new VehicleDetails();

            // Three layers: the JSON envelope holds a Base64 string, which decodes to XML text; a
            // missing result or xmlResult throws and ends up in the catch below.
            ResultEnvelope bean = new Gson().fromJson(bollo, ResultEnvelope.class);
            String buffer = bean.getResult().getXmlResult();
            byte[] base64Bytes = Base64.decode(buffer, Base64.DEFAULT);
            // Uses the platform default charset to turn the decoded bytes into text.
            String resolve = new String(base64Bytes);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(resolve));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but it is only dereferenced in the
                // START_TAG branch.
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The first attribute of risultato is mapped inversely: "0" gives road-tax
                        // code 1, "1" gives 0, and any other value gives -1.
                        if (name.equalsIgnoreCase("risultato")) {
                            // Attributes are read by position, not by name; a tag with fewer
                            // attributes than the index used makes the parser throw, which
                            // discards the whole result.
                            String tagAttribute = xpp.getAttributeValue(0);
                            if (tagAttribute.equalsIgnoreCase("0")) {
                                aciBollo.setRoadTaxCode(1);
                            } else if (tagAttribute.equalsIgnoreCase("1")) {
                                aciBollo.setRoadTaxCode(0);
                            } else {
                                aciBollo.setRoadTaxCode(-1);
                            }
                        } else if (name.equalsIgnoreCase("voce_bollo_veicolo")) {
                            String tagAttribute = xpp.getAttributeValue(0);
                            if (tagAttribute.equalsIgnoreCase("dataImmatricolazione")) {
                                // Turns yyyymmdd into dd/mm/yyyy, e.g. "20150312" becomes
                                // "12/03/2015"; any length other than 8 after trimming leaves the
                                // date unset.
                                String immatricolazione_aaaammgg = xpp.getAttributeValue(1);
                                //immatricolazione gg/mm/aaaa
                                if (immatricolazione_aaaammgg != null && immatricolazione_aaaammgg.trim().length() == 8) {
                                    String aaaa = immatricolazione_aaaammgg.substring(0, 4);
                                    String mm = immatricolazione_aaaammgg.substring(4, 6);
                                    String gg = immatricolazione_aaaammgg.substring(6, 8);
                                    aciBollo.setRegistrationDate(gg + "/" + mm + "/" + aaaa);
                                }

                            } else if (tagAttribute.equalsIgnoreCase("scadenza")) {
                                String scadenza_aaaammgg = xpp.getAttributeValue(1);
                                //scadenza aaaamm -> last day of that month as gg/mm/aaaa
                                if (scadenza_aaaammgg != null && scadenza_aaaammgg.trim().length() == 6) {
                                    String yy = scadenza_aaaammgg.substring(0, 4);
                                    String mm = scadenza_aaaammgg.substring(4, 6);
                                    // Month mm is set as the zero-based Calendar month, i.e. the
                                    // following month, and day 0 rolls back to the last day of
                                    // month mm. For "201806", month 6 is July and day 0 gives
                                    // "30/06/2018"; for "201812", month 12 rolls into January of
                                    // the next year and day 0 gives "31/12/2018". The other fields
                                    // come from the current time, which the format ignores.
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.YEAR, Integer.parseInt(yy));
                                    cal.set(Calendar.MONTH, Integer.parseInt(mm));
                                    cal.set(Calendar.DATE, 0);
                                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                                    String dateString = df.format(cal.getTime());
                                    aciBollo.setRoadTaxExpiry(dateString);
                                }

                            } else if (tagAttribute.equalsIgnoreCase("importoPagamentoEffettuato")) {
                                // Both this entry and totaleBollo below write the road-tax amount,
                                // so whichever of them appears later in the XML wins.
                                aciBollo.setRoadTaxAmount(xpp.getAttributeValue(1));
                            }
                        } else if (name.equalsIgnoreCase("voce_tecnica")) {
                            String tagAttribute = xpp.getAttributeValue(0);
                            if (tagAttribute.equalsIgnoreCase("alimentazione")) {
                                // For alimentazione and uso the value is the third attribute; the
                                // other technical entries use the second.
                                aciBollo.setFuelType(xpp.getAttributeValue(2));
                            } else if (tagAttribute.equalsIgnoreCase("uso")) {
                                aciBollo.setOwner(xpp.getAttributeValue(2));
                            } else if (tagAttribute.equalsIgnoreCase("kw")) {
                                aciBollo.setPower(xpp.getAttributeValue(1));
                            } else if (tagAttribute.equalsIgnoreCase("cilindrata")) {
                                aciBollo.setDisplacement(xpp.getAttributeValue(1));
                            } else if (tagAttribute.equalsIgnoreCase("pesoComplessivo")) {
                                aciBollo.setTareWeight(xpp.getAttributeValue(1));
                            } else if (tagAttribute.equalsIgnoreCase("numeroPosti")) {
                                aciBollo.setSeats(xpp.getAttributeValue(1));
                            } else if (tagAttribute.equalsIgnoreCase("tipoEuro")) {
                                // A value of "4" is stored as "EURO4".
                                aciBollo.setEuroClass("EURO" + xpp.getAttributeValue(1));
                            }
                        } else if (name.equalsIgnoreCase("voce_importo")) {
                            String tagAttribute = xpp.getAttributeValue(0);
                            if (tagAttribute.equalsIgnoreCase("totaleBollo")) {
                                aciBollo.setRoadTaxAmount(xpp.getAttributeValue(1));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // The plate goes to the crash log together with the exception.
            FirebaseCrash.log("ACI 2 Client -getBean- targa: " + targa);
            FirebaseCrash.report(e);
            aciBollo = null;
        }
        return aciBollo;
    }

    @Override
    protected VehicleDetails doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String bollo;
        try {
            // The system property lets the host be replaced; without it the default host is used.
            URL url = new URL(System.getProperty("aci.www.url", "http://www.aci.it") + "/json-server.html");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            String sSerieTarga = params[1];

            // The plate and series are concatenated into the body as given, without encoding.
            String urlParameters = "CodiceSottoServizio=1&CodiceServizio=38&apikey=YOUR_API_KEY&SerieTarga="+sSerieTarga+"&Targa="
                    + params[0] + "&control=YOUR_CONTROL_TOKEN&do=acibollo&action=calcolo&TipoPagamento=1&nonce=YOUR_NONCE";
            // The declared length is the byte count under the default charset, the same charset
            // PrintWriter uses to write the body, so the two agree.
            urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
            PrintWriter wr = new PrintWriter(urlConnection.getOutputStream());
            wr.print(urlParameters);
            wr.close();
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 is treated like a failed request: no body, and getBean is
            // skipped.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                bollo = PlateFormatter.readStream(in);
            }
            else {
                bollo = null;
                in = null;
            }
        } catch (IOException e) {
            // Network errors are only logged locally; every other failure is also reported to the
            // crash service.
            Log.e("ERRORE", "Problema con la rete");
            bollo = null;
        } catch (Throwable ex) {
            FirebaseCrash.log("ACI 2 Client -doInBackground- targa: " + params[0]);
            FirebaseCrash.report(ex);
            bollo = null;
        }
        finally {
            // Runs on every path, closing the stream only when a 200 response opened it.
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
        VehicleDetails aciBollo = null;
        if (null != bollo) {
            aciBollo = getBean(bollo,params[0]);
        }
        // Covers both a missing response and a getBean failure.
        if (null == aciBollo) {
            aciBollo = new VehicleDetails();
            aciBollo.setRoadTaxCode(-1);
        }
        // These three values are set on every result, overriding anything getBean put there.
        aciBollo.setExtra("A2");
        aciBollo.setTheftCode(-1);
        aciBollo.setInsuranceCode(-1);

        return aciBollo;
    }

    @Override
    protected void onPostExecute(VehicleDetails result) {
        // AsyncTask runs this on the UI thread with the value doInBackground returned.
        deliverResult(result);
    }

    /**
     * A separate step between onPostExecute and onResult that subclasses can override.
     */
    protected void deliverResult(VehicleDetails result) {
        this.onResult(result);
    }

    public abstract void onResult(Object result);
}
