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
        HttpURLConnection hu2 = null;

        try {
            /**Ottengo i cookie di sessione da linear*/
            final URL url = new URL(System.getProperty("linear.url", "https://www.linear.it") + "/");
            hu2 = (HttpURLConnection) url.openConnection();
            hu2.setReadTimeout(10000);
            hu2.setConnectTimeout(10000);
            hu2.connect();
            String cookies = "";

            for (String setCookieHeader : hu2.getHeaderFields().get("Set-Cookie")) {
                String[] cookieParts = setCookieHeader.split(";");
                cookies = cookieParts.length > 0 ? cookies + cookieParts[0] + ";" : cookies;
            }

            String[] cookieList = cookies.split(";");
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
            if (hu2 != null)
                hu2.disconnect();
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
