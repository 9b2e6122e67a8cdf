/*
 * Turns raw input into the text the plate search uses. readStream drains a byte stream into one
 * UTF-8 string. getInstallId keeps one random id per install under the "uuid" key of the default
 * shared preferences. format reduces a spoken plate to plate characters. The three methods share
 * no state beyond that preferences entry.
 */
package com.pelberix.controlloinfotarga;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Text helpers for the plate search: the response body of a service, the install's id, and a
 * spoken plate turned into plate characters.
 */
public class PlateFormatter {

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readStream(InputStream in) throws IOException {
        // The bytes are gathered whole and decoded only once at the end, so a multi-byte character
        // split across two reads still decodes correctly; the stream is left open for the caller.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * The install's id: a random UUID made on the first call and kept in the default shared
     * preferences, so every later call returns the same value.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = preferences.getString("uuid", "");
        // A missing key and a stored empty value both read as "" and both lead to a new id. The
        // method is synchronized, so two first calls cannot each store a different id.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", id).commit();
        }
        return id;
    }

    /**
     * A spoken plate, one word per character: each word gives its first letter in upper case and
     * every digit stays, e.g. "Ancona Bologna 1 2 3 Como Domodossola" gives "AB123CD".
     */
    public String format(String spoken) {
        StringBuilder plate = new StringBuilder();
        // trim stops leading spaces from giving an empty first word, but blank input still yields
        // one empty word and so an empty plate. Only a letter at index 0 is kept: " ancona," gives
        // 'A' and its comma is dropped, "12" keeps both digits, and a word that starts with
        // punctuation adds nothing.
        for (String word : spoken.trim().split("\\s+")) {
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if (Character.isDigit(c)) {
                    plate.append(c);
                } else if (i == 0 && Character.isLetter(c)) {
                    plate.append(Character.toUpperCase(c));
                }
            }
        }
        return plate.toString();
    }
}
