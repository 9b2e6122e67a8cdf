/*
 * Fetches session cookies on a background thread and hands them to a subclass through
 * deliverResult on the main thread. doInBackground requests the root path of the host in the
 * linear.url system property, falling back to a built-in default. It joins the first part of every
 * Set-Cookie header and keeps the result only when exactly two cookies came back. Any failure
 * returns an empty string, which onPostExecute passes on through deliverCookie.
 */
package com.pelberix.controlloinfotarga.client;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class CookieTokenTask extends AsyncTask<String,Void,String> {

    @Override
    protected String doInBackground(String... strings) {
        String linearSessionCookie = "";
        HttpURLConnection connection = null;

        try {
            /**Ottengo i cookie di sessione da linear*/
            final URL url = new URL(System.getProperty("linear.url", "https://www.linear.it") + "/");
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.connect();
            String cookies = "";

            // With no Set-Cookie header, get returns null and the loop throws
            // NullPointerException. The generic handler catches it, so the result stays empty.
            for (String setCookieHeader : connection.getHeaderFields().get("Set-Cookie")) {
                String[] cookieParts = setCookieHeader.split(";");
                // Attributes after the first ';' are dropped, so "a=1; Path=/" appends "a=1;".
                cookies = cookieParts.length > 0 ? cookies + cookieParts[0] + ";" : cookies;
            }

            String[] cookieList = cookies.split(";");
            // "a=1;b=2;" splits into two entries and is kept whole. One cookie or three give "".
            linearSessionCookie = cookieList.length == 2 ? cookies : "";

        } catch (final IOException e) {
            Log.e("ERRORE", "Problema con la rete");

            FirebaseCrash.report(e);
        } catch (final ArrayIndexOutOfBoundsException e) {
            FirebaseCrash.log("Token client -ArrayIndexOutOfBoundsException-");
            FirebaseCrash.report(e);
        }catch (Exception ex){
            FirebaseCrash.log("Token client -Exception-");
            FirebaseCrash.report(ex);
        }finally {
            if (connection != null)
                connection.disconnect();
        }

        return linearSessionCookie;
    }

    @Override
    protected void onPostExecute(String linearSessionCookie) {
        deliverCookie(linearSessionCookie);
    }

    protected void deliverCookie(String linearSessionCookie){
        deliverResult(linearSessionCookie);
    }

    public abstract void deliverResult(Object object);
}
