/*
 * Drives the search screen through the stub services: typing, voice input, reading aloud, sharing
 * and deleting a card, the plate field's keyboard rules and the assistant intent. Behaviour is
 * chosen by preferences written before start. A search's outcome is seen by waiting for its card
 * with AppStart.waitForCard, or through "sharedPlate", which holds "plate;type code" once a search
 * starts. services.requests counts the calls made to each stub service.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.controlloinfotarga.search.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The search screen's field, voice, speech, card buttons and the assistant intent. */
public class SearchScreenTest extends AppTest {

    private EditText field;

    @Override
    protected void start() {
        super.start();
        field = (EditText) activity.findViewById(R.id.targa);
    }

    private void tapFieldIcon() {
        // An ACTION_UP 1 pixel inside the right edge counts as a tap on the field's icon: it
        // starts voice input in one test and clears the field in another.
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, field.getRight() - 1, 10, 0);
        field.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission request that the last tap made, as the device's permission dialog would. */
    private void answerPermission(String permission, int result) {
        ShadowActivity.IntentForResult request = null;
        // Every request started for a result is drained and the last one kept, which is the
        // permission request made by the latest tap.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            request = next;
        // The reply carries the permission names and results extras, so the activity's permission
        // callback receives the chosen result.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullLengthPlateSearchesByItself() throws Exception {
        // With listPrefAutoButt "1", a plate of full length searches by itself. EF456GH has 7
        // characters, the full length for the default type A, so infotarga is called once and
        // bollo not at all.
        preferences.edit().putString("listPrefAutoButt", "1").commit();
        start();
        field.setText("EF456GH");
        assertEquals("EF456GH", text(AppStart.waitForCard(activity), R.id.targa));
        assertEquals(1, services.requests.get("infotarga").intValue());
        assertNull(services.requests.get("bollo"));
    }

    @Test
    public void voiceResultFillsFieldAndSearches() throws Exception {
        start();
        tapFieldIcon();
        // The tap asks for RECORD_AUDIO. Granting it creates the recognizer whose results are
        // triggered next.
        answerPermission(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("Ancona Bologna 1 2 3 Como Domodossola")));
        // The phrase is reduced to AB123CD, as format does, then fills the field and is searched,
        // this time with one call to bollo.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

        assertEquals("AB123CD", field.getText().toString());
        assertEquals("AB123CD", text(AppStart.waitForCard(activity), R.id.targa));
        assertEquals(1, services.requests.get("bollo").intValue());
    }

    @Test
    public void refusedMicrophoneShowsToast() {
        // With listPrefDefButt "2" the search button asks for the microphone. A denial shows the
        // toast and no recognizer is created.
        preferences.edit().putString("listPrefDefButt", "2").commit();
        start();
        activity.findViewById(R.id.cerca).performClick();
        answerPermission(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Non puoi effettuare la ricerca vocale"));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void summaryIsReadAloudWithVehicleData() throws Exception {
        // Marks the default locale as available to the shadow engine before the screen creates it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        preferences.edit().putBoolean("leggi_dopo_ricerca", true).putBoolean("leggi_dati_auto", true).commit();
        start();
        field.setText("CD789EF");
        View card = AppStart.waitForCard(activity);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is called by hand with SUCCESS. The spoken text then includes the vehicle data
        // because leggi_dati_auto is true.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        String spoken = shadowOf(engine).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("Auto non rubata e risulta scaduta il 31/05/2021 presso ZURICH"));
        assertTrue(spoken, spoken.contains("Dati veicolo: Marca IVECO, "));
        assertTrue(spoken, spoken.contains("Proprietario TERZI, "));
        assertTrue(spoken, spoken.contains("Altre info Il veicolo risulta radiato il 15/06/2021, "));

        // the next summary's engine replaces this one
        card.findViewById(R.id.elimina).performClick();
        field.setText("AB123CD");
        AppStart.waitForCard(activity);
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void cardSharesAsJpegAfterPermissionAndDeletes() throws Exception {
        start();
        field.setText("AB123CD");
        View card = AppStart.waitForCard(activity);
        card.findViewById(R.id.condividi).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());

        // After the grant, the same click starts a chooser that wraps an ACTION_SEND of
        // image/jpeg.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.condividi).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        card.findViewById(R.id.elimina).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void plateFieldRefusesSpacesSwitchesKeyboardAndClears() {
        preferences.edit().putBoolean("ric_auto_imm", false).commit();
        start();
        // A text containing a space is refused whole, leaving the field empty. Typed one character
        // at a time, "AB1" switches to the number keyboard for type A.
        field.setText("AB 12");
        assertEquals("", field.getText().toString());
        type("AB1");
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        // sharedPlate is set so the test can see the icon tap clear it, along with the field, and
        // bring back the text keyboard.
        preferences.edit().putString("sharedPlate", "AB1;A").commit();

        tapFieldIcon();
        assertEquals("", field.getText().toString());
        assertEquals("", preferences.getString("sharedPlate", null));
        assertTrue(field.getInputType() != InputType.TYPE_CLASS_NUMBER);
    }

    @Test
    public void assistantQueryIsStoredShownAndSearched() throws Exception {
        Intent intent = new Intent("com.google.android.gms.actions.SEARCH_ACTION")
                .putExtra("query", "Ancona Bologna 1 2 3 Como Domodossola");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AB123CD", ((EditText) activity.findViewById(R.id.targa)).getText().toString());
        assertEquals("AB123CD", text(AppStart.waitForCard(activity), R.id.targa));
    }

    @Test
    public void keyboardTurnsNumericByCursorAndType() {
        preferences.edit().putBoolean("ric_auto_imm", false).commit();
        start();
        Spinner types = (Spinner) activity.findViewById(R.id.tipo_veicolo);
        // There is one string per spinner position, with one letter per cursor position 0 to 7 in
        // "AB12345", where N means the number keyboard. For example, position 0 gives "TTNNNTTT":
        // numbers only at cursor 2 to 4.
        String[] expected = {"TTNNNTTT", "TTTTTTTT", "TTNNNNNT", "TTNNNNTT", "TTTTTTTT"};
        for (int type = 0; type < expected.length; type++) {
            types.setSelection(type);
            shadowOf(Looper.getMainLooper()).idle();
            field.setText("AB12345");
            StringBuilder keyboard = new StringBuilder();
            for (int cursor = 0; cursor < 8; cursor++) {
                // Each reading first clicks at position 0 and then at the cursor being checked, so
                // every reading starts from the same state.
                field.setSelection(0);
                field.performClick();
                field.setSelection(cursor);
                field.performClick();
                keyboard.append(field.getInputType() == InputType.TYPE_CLASS_NUMBER ? 'N' : 'T');
            }
            assertEquals("type " + type, expected[type], keyboard.toString());
        }
    }

    @Test
    public void autoSearchStartsAtEachTypesFullLength() {
        preferences.edit().putString("listPrefAutoButt", "1").commit();
        start();
        Spinner types = (Spinner) activity.findViewById(R.id.tipo_veicolo);
        // The codes follow spinner positions 0 to 4, with full lengths 7, 8, 7, 8 and 6. For each
        // length from 5 to 9 of "ZZ99999Z9", sharedPlate is cleared and must then hold
        // "plate;code" only at the type's full length. For example, A searches at 7 but not at 6
        // or 8.
        String[] codes = {"A", "AO", "M", "MO", "C"};
        int[] fullLength = {7, 8, 7, 8, 6};
        for (int type = 0; type < codes.length; type++) {
            types.setSelection(type);
            shadowOf(Looper.getMainLooper()).idle();
            for (int length = 5; length <= 9; length++) {
                preferences.edit().putString("sharedPlate", "").commit();
                field.setText("ZZ99999Z9".substring(0, length));
                String searched = length == fullLength[type] ? field.getText() + ";" + codes[type] : "";
                assertEquals(codes[type] + " " + length, searched, preferences.getString("sharedPlate", ""));
            }
        }
    }

    @Test
    public void savedPlateRestoresSpinnerByTypeCode() {
        start();
        SearchFragment search = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.frame);
        Spinner types = (Spinner) activity.findViewById(R.id.tipo_veicolo);
        // R and RO take the positions of A and AO, C and CO both go to 4, and the unknown X falls
        // back to 0. The part before ';' always fills the field.
        String[] codes = {"MO", "A", "AO", "M", "R", "RO", "C", "CO", "X"};
        int[] positions = {3, 0, 1, 2, 0, 1, 4, 4, 0};
        for (int i = 0; i < codes.length; i++) {
            preferences.edit().putString("sharedPlate", "XY1;" + codes[i]).commit();
            search.restoreSavedPlate();
            assertEquals(codes[i], positions[i], types.getSelectedItemPosition());
            assertEquals("XY1", field.getText().toString());
        }
    }

    /** Types the text at the cursor one character at a time, as a keyboard would. */
    private void type(String text) {
        // Each character is a separate edit, unlike setText, which replaces the whole text in one
        // step.
        for (char c : text.toCharArray())
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
    }
}
