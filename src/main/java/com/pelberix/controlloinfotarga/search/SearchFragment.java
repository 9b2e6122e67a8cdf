/*
 * Runs the plate search screen: the user enters a plate by keyboard or by voice, picks a vehicle
 * type, and starts a search with the floating button, with the keyboard's search action, or
 * automatically once the text reaches the length set for that type. Every search goes through
 * search(), which needs a network connection, hands the text, vehicle code, shared results adapter
 * and sessionCookie to PlateSearch, and saves "plate;code" in the default shared preferences.
 * onResume reads that entry back through restoreSavedPlate. For voice input, startVoiceSearch
 * writes the recognised text into plateInput while voiceResultPending is set, and the TextWatcher
 * uses that flag to choose the voice or keyboard auto-search settings. onCreateView sets up every
 * view field, and the later callbacks and onResume depend on them.
 */
package com.pelberix.controlloinfotarga.search;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crash.FirebaseCrash;
import com.pelberix.controlloinfotarga.AnalyticsApplication;
import com.pelberix.controlloinfotarga.PlateFormatter;
import com.pelberix.controlloinfotarga.PlateSearch;
import com.pelberix.controlloinfotarga.R;
import com.pelberix.controlloinfotarga.SpeechAnnouncer;
import com.pelberix.controlloinfotarga.VehicleType;
import com.pelberix.controlloinfotarga.adapter.CardAdapter;
import com.pelberix.controlloinfotarga.adapter.SpinnerAdapter;
import com.pelberix.controlloinfotarga.activity.MainActivity;
import com.pelberix.controlloinfotarga.activity.SettingsActivity;
import com.pelberix.controlloinfotarga.client.CookieTokenTask;
import com.pelberix.controlloinfotarga.model.ListItem;
import com.pelberix.controlloinfotarga.model.StringPair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment che ha come contenuto l'interfaccia per la ricerca dei veicoli.
 */

public class SearchFragment extends Fragment{

    /**
     * The plate field. onCreateView gives it the whitespace filter and its touch, text, click and
     * editor-action listeners, and restoreSavedPlate and the voice results write into it.
     */
    private EditText plateInput;
    /**
     * The input type the layout gives the plate field, read at the end of onCreateView.
     * updateInputType and the clear icon switch the field back to this type when they leave
     * numeric mode.
     */
    private int plateInputType;
    private Spinner vehicleSpinner;
    /**
     * Five code/description pairs, filled in onCreateView. An index here is also a spinner
     * position, so vehicleOptions[getSelectedItemPosition()].getFirst() gives the selected vehicle
     * code.
     */
    private StringPair[] vehicleOptions = new StringPair[5];
    private RecyclerView resultsList;
    /**
     * A CardAdapter built in onCreateView. Each PlateSearch gets it, and onResume casts it back to
     * CardAdapter to handle the card buttons.
     */
    private RecyclerView.Adapter resultsAdapter;
    /**
     * Passed to every PlateSearch, and stopped whenever a card button is tapped.
     */
    private SpeechAnnouncer speechAnnouncer;
    /**
     * Holds the current recognizer. startVoiceSearch destroys the old one before it creates a new
     * one, so at most one instance is alive.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Created in onReadyForSpeech and dismissed in onEndOfSpeech. It stays null until the first
     * voice session gets ready.
     */
    private Dialog micDialog;
    /**
     * The application context, used for preferences, permission checks, toasts and system
     * services.
     */
    private Context appContext;
    private FloatingActionButton searchButton;
    private View rootView;
    private Tracker tracker;
    /**
     * Set by onResults just before the recognised text is written, and cleared once it is written,
     * so only the TextWatcher call that the recognised text fires takes the voice branch.
     */
    private Boolean voiceResultPending = false;
    /**
     * Replaced by the CookieTokenTask result started in onCreateView, and handed to every
     * PlateSearch.
     */
    private String sessionCookie = "";
    /**
     * Mirrors whether the plate field holds text, and is updated at the end of each onTextChanged.
     * It decides whether a tap on the right icon clears the field or starts voice input.
     */
    private boolean hasText = false;

    /**
     * Aggiorno il tipo di input per la targa.
     */
    private void updateInputType(int position) {

        // The vehicle code comes from the spinner. The position argument is the cursor offset,
        // since every caller passes plateInput.getSelectionStart().
        String plateFormat = vehicleOptions[vehicleSpinner.getSelectedItemPosition()].getFirst();
        if (plateFormat.equalsIgnoreCase(VehicleType.AUTO.getCode()) ||
                plateFormat.equalsIgnoreCase(VehicleType.AUTOCARRO.getCode())) {
            // For the AUTO and AUTOCARRO codes, cursor offsets 0-1 use the layout type, 2-4 use
            // numbers only, and 5-6 use the layout type again. Offsets of 7 or more change
            // nothing. For example, with the cursor at 3 the keyboard becomes numeric, and at 5 it
            // switches back.
            if (position < 2) {
                // Each branch calls setInputType only when the current type differs from the
                // target.
                if (plateInput.getInputType() != plateInputType) {
                    plateInput.setInputType(plateInputType);
                }
            }
            else if (position < 5) {
                if (plateInput.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                    plateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
            else if (position < 7) {
                if (plateInput.getInputType() != plateInputType) {
                    plateInput.setInputType(plateInputType);
                }
            }
        }
        else if (plateFormat.equalsIgnoreCase(VehicleType.MOTO.getCode())) {
            // For the MOTO code, offsets 0-1 use the layout type and 2-6 use numbers. Once the
            // cursor reaches 7 the type is left as it is.
            if (position < 2) {
                if (plateInput.getInputType() != plateInputType) {
                    plateInput.setInputType(plateInputType);
                }
            }
            else if (position < 7 && plateInput.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                plateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        else if (plateFormat.equalsIgnoreCase(VehicleType.MOTO_OLD.getCode())) {
            // For the MOTO_OLD code, offsets 0-1 use the layout type and 2-5 use numbers.
            if (position < 2) {
                if (plateInput.getInputType() != plateInputType) {
                    plateInput.setInputType(plateInputType);
                }
            }
            else if (position < 6 && plateInput.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                plateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        else {
            // Any other selected code, such as AUTO_OLD or CICLOMOTORE, always uses the layout
            // type, whatever the cursor offset.
            if (plateInput.getInputType() != plateInputType)
                plateInput.setInputType(plateInputType);
        }
    }

    /**
     * Condivido una Card.
     */
    private void shareCard(View caller, String plate){

        try {

            // The clicked button must sit three levels below the CardView. If the view found there
            // is not a CardView, the method does nothing and shows no message.
            ViewParent viewParent = caller.getParent().getParent().getParent();
            if (viewParent instanceof CardView) {
                CardView selectedCard = (CardView) viewParent;
                // The drawing cache is turned on only long enough to build a bitmap from the
                // card's current look.
                selectedCard.setDrawingCacheEnabled(true);

                Bitmap b = Bitmap.createBitmap(selectedCard.getDrawingCache());
                selectedCard.setDrawingCacheEnabled(false); 
                String dateTime = new Date().getTime() + "";

                File cacheDir = getActivity().getCacheDir();
                // createTempFile puts generated characters between the prefix and the suffix. The
                // suffix "jpeg" has no dot, so the name ends in those letters directly.
                File selectedImageFile = File.createTempFile(plate + "_" + dateTime, "jpeg", cacheDir);

                int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without the storage permission the method only asks for it, with request code 2,
                // and shares nothing on this tap. The user has to tap share again after granting
                // it.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(getActivity(), permissions, 2);

                }
                else {

                    // The JPEG is written to the temp file in the cache directory. The share
                    // itself uses the MediaStore copy made next, so the temp file can be deleted
                    // once the chooser starts.
                    FileOutputStream fos = new FileOutputStream(selectedImageFile);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    // insertImage returns the new image's URI as a string, or null. With null,
                    // Uri.parse throws, and the catch below shows the failure toast.
                    String imageToShare = android.provider.MediaStore.Images.Media.insertImage(
                            appContext.getContentResolver(), b, plate, null);
                    Uri bmpUri = Uri.parse(imageToShare);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, "Seleziona dove condividere"));
                    selectedImageFile.delete();
                }

            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(appContext, "Non è stato possibile condividere la targa.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Lancio la ricerca sulla base degli input
     */
    private void search(String value, boolean fullSearch) {

        // A network that is still connecting counts as available. Without a network, the search is
        // not started and no preference is written.
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (networkAvailable) {

            // The search uses the vehicle code selected at the moment of the call, not the one
            // that was selected when the text was typed.
            String vehicleType = vehicleOptions[vehicleSpinner.getSelectedItemPosition()].getFirst();
            // sessionCookie is "" until CookieTokenTask delivers its result.
            PlateSearch ps = new PlateSearch(value, vehicleType, resultsAdapter, resultsList, getActivity(), speechAnnouncer, fullSearch, sessionCookie);
            // After the search starts, the soft keyboard is hidden, but only when the activity has
            // a focused view whose window token can be used.
            ps.startSearch();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = settings.edit();
            // Stored as "plate;code", for example "AB123CD;" followed by the vehicle code.
            // restoreSavedPlate splits this on ";", reading the plate from token 0 and the code
            // from token 1. An empty value is also stored as ";code", which still splits into two
            // tokens.
            editor.putString("sharedPlate", value + ";" + vehicleType);
            editor.apply();

        }
        else {
            // The snackbar is attached to rootView, so it needs onCreateView to have run.
            String errorMessage = appContext.getResources().getString(R.string.error_request);
            Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Setta e lancia la ricerca Vocale
     */
    private void startVoiceSearch() {

        // Destroying the previous recognizer releases it before a new session begins. Repeated
        // taps therefore never leave two recognizers listening.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onReadyForSpeech(Bundle params) {
                try {
                    // A new dialog is built for each session. Any failure, for example when the
                    // fragment is detached, is only logged.
                    micDialog = new Dialog(getActivity());
                    micDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    micDialog.setContentView(R.layout.mic_dialog);
                    micDialog.setCancelable(true);
                    micDialog.show();
                }
                catch(Exception e) {
                    Log.e("ERROR", "Errore in fase di apertura del Dialog");
                }
            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                // Listening stops as soon as speech ends, and the dialog closes. If the dialog was
                // never created, the resulting exception is caught and logged.
                speechRecognizer.stopListening();
                try {
                    micDialog.dismiss();
                }
                catch(Exception e) {
                    Log.e("ERROR", "Errore in fase di chiusura di Dialog Dismiss.");
                }
            }

            @Override
            public void onError(int error) {

            }

            @Override
            public void onResults(Bundle results) {

                // setText runs the TextWatcher straight away, so the flag must be set before the
                // text is written for onTextChanged to pick the voice settings.
                voiceResultPending = true;
                ArrayList<String> voiceResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the first result is used, and the intent asks for at most one.
                if (voiceResults != null && voiceResults.size() > 0) {

                    String firstResult = voiceResults.get(0);
                    // A result longer than 14 characters goes through PlateFormatter, with hyphens
                    // first turned into spaces. A shorter one loses its spaces and is upper-cased,
                    // so "ab 123 cd" becomes "AB123CD". That is 7 characters, enough to
                    // auto-search for AUTO.
                    if (firstResult.length() > 14) {
                        // setText also applies whitespaceFilter. If the formatted text contains
                        // any whitespace, the whole text is rejected and the field is left
                        // unchanged.
                        String formattedResult = new PlateFormatter().format(firstResult.replace("-", " "));
                        plateInput.setText(formattedResult);
                    }
                    else {
                        String formattedResult = firstResult.replace(" ", "").toUpperCase();
                        plateInput.setText(formattedResult);
                    }
                }
                voiceResultPending = false;
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        });

        // A free-form language model, with a single result and the app's prompt string.
        Intent intent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
        try {
            // If startListening throws, a snackbar with the error_htc_voice message is shown
            // instead. The recognizer stays allocated until the next startVoiceSearch.
            speechRecognizer.startListening(intent);
        }
        catch(Exception e) {
            String errorMessage = appContext.getResources().getString(R.string.error_htc_voice);
            Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Se esiste, recupero l'ultima targa di ricerca.
     */
    public void restoreSavedPlate() {

        // The empty default and the empty value written by the clear icon both mean there is
        // nothing to restore.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        String s = settings.getString("sharedPlate","");
        if (!s.equalsIgnoreCase("")) {
            // The spinner has only five positions, so AUTOCARRO is shown as position 0,
            // AUTOCARRO_OLD as 1, both moped codes as 4, and any unknown code as 0. The spinner is
            // set before the text because setText runs the TextWatcher, which reads the spinner. A
            // restored plate of full length can therefore start an auto search under the keyboard
            // settings on every resume.
            String[] tokens = s.split(";");
            // Setto il selettore veicoli.
            if (tokens[1].equalsIgnoreCase(VehicleType.AUTO.getCode()))
                vehicleSpinner.setSelection(0);
            else if (tokens[1].equalsIgnoreCase(VehicleType.AUTO_OLD.getCode()))
                vehicleSpinner.setSelection(1);
            else if (tokens[1].equalsIgnoreCase(VehicleType.MOTO.getCode()))
                vehicleSpinner.setSelection(2);
            else if (tokens[1].equalsIgnoreCase(VehicleType.MOTO_OLD.getCode()))
                vehicleSpinner.setSelection(3);
            else if (tokens[1].equalsIgnoreCase(VehicleType.AUTOCARRO.getCode()))
                vehicleSpinner.setSelection(0);
            else if (tokens[1].equalsIgnoreCase(VehicleType.AUTOCARRO_OLD.getCode()))
                vehicleSpinner.setSelection(1);
            else if (tokens[1].equalsIgnoreCase(VehicleType.CICLOMOTORE.getCode()))
                vehicleSpinner.setSelection(4);
            else if (tokens[1].equalsIgnoreCase(VehicleType.CICLOMOTORE_OLD.getCode()))
                vehicleSpinner.setSelection(4);
            else
                vehicleSpinner.setSelection(0);

            // Setto la targa nella sua input line.
            plateInput.setText(tokens[0]);

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity must be a MainActivity with a support action bar. If setting the title
        // fails, the failure is reported to Firebase Crash and the screen carries on.
        super.onActivityCreated(savedInstanceState);
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Infotarga");
        }
        catch(Exception e) {
            FirebaseCrash.report(new Exception("RicercaFragment, errore nel settare il titolo."));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Infla il layout di default
        rootView = inflater.inflate(R.layout.fragment_ricerca, container, false);

        // Recupero il contesto dell'applicazione
        appContext = getActivity().getApplicationContext();

        // Setto l'ADmob.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        // The ad loads only if the layout contains the ad view.
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // The application must be an AnalyticsApplication, or this cast throws while the view is
        // being created.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        tracker.enableAutoActivityTracking(true);
        tracker.enableExceptionReporting(true);

        // Recupero la EditText della targa e le assegno dei firtri sul formato dei dati inseribili.
        plateInput = (EditText) rootView.findViewById(R.id.targa);
        // whitespaceFilter is an instance field set up when the fragment is constructed, so it
        // already exists when onCreateView runs.
        plateInput.setFilters(new InputFilter[]{whitespaceFilter});

        // Toccando l'icona a destra: se c'è del testo lo cancello,
        // altrimenti avvio la ricerca vocale.
        plateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, as the array is
                // ordered left, top, right, bottom.
                final int clearButton = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a finger lift counts. A touch is on the icon when its raw X lies within
                    // the icon's width of the field's right edge.
                    if (event.getRawX() >= (plateInput.getRight() - plateInput.getCompoundDrawables()[clearButton].getBounds().width())) {

                        // The icon is the clear icon while hasText is true and the microphone
                        // otherwise, matching what onTextChanged last drew.
                        if (hasText) {

                            // Clearing the text runs onTextChanged, which sets hasText to false
                            // and puts back the microphone icon.
                            plateInput.setText("");
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                            SharedPreferences.Editor editor = settings.edit();
                            // The saved plate is blanked so that the next onResume has nothing to
                            // restore.
                            editor.putString("sharedPlate", "");
                            editor.apply();
                            plateInput.setInputType(plateInputType);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (getActivity().getCurrentFocus() != null) {
                                imm.showSoftInput(plateInput, 0);
                            }
                        }
                        else {

                            int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                                // The fragment's own requestPermissions is used with code 1, so
                                // onRequestPermissionsResult below starts voice search once the
                                // permission is granted.
                                requestPermissions(permissions, 1);

                            }
                            else {
                                startVoiceSearch();
                            }

                        }
                        // Consuming the lift on the icon keeps the EditText from also handling it.
                        // Any other touch returns false and is handled normally.
                        return true;
                    }
                }
                return false;
            }
        });

        // Aggiungo un callback sugli eventi input della textline.
        plateInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change to the text, including the setText calls from voice results,
            // restoreSavedPlate and the clear icon.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Controllo se è abilitata la modalità intelligente della tastiera.
                boolean geniusKeyboard = false;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                geniusKeyboard = settings.getBoolean("genius_keyboard", true);
                if (geniusKeyboard)
                    updateInputType(plateInput.getSelectionStart());

                // Controllo se l'input è specificamente configurato per lanciare la ricerca
                // automaticamente, se si verifica il raggiungimento della lunghezza massima
                // della targa.
                boolean autoSearch = false;
                // A search starts when the length exactly equals the vehicle's length: 6 for
                // CICLOMOTORE, 7 for AUTO, MOTO and AUTOCARRO, and 8 for the old types. Typing
                // "AB123CD" with AUTO searches on the seventh character. Deleting from 8
                // characters back to 7 searches again, and pasting past the length does not search
                // at all.
                String vehicleType = vehicleOptions[vehicleSpinner.getSelectedItemPosition()].getFirst();
                if (vehicleType.equalsIgnoreCase(VehicleType.CICLOMOTORE.getCode()) &&
                        s.length() == 6) {
                    autoSearch = true;
                }
                else if ((vehicleType.equalsIgnoreCase(VehicleType.AUTO.getCode()) ||
                        vehicleType.equalsIgnoreCase(VehicleType.MOTO.getCode()) ||
                        vehicleType.equalsIgnoreCase(VehicleType.AUTOCARRO.getCode())) && (s.length() == 7)) {
                    autoSearch = true;
                }
                else if ((vehicleType.equalsIgnoreCase(VehicleType.AUTO_OLD.getCode()) ||
                        vehicleType.equalsIgnoreCase(VehicleType.MOTO_OLD.getCode()) ||
                        vehicleType.equalsIgnoreCase(VehicleType.AUTOCARRO_OLD.getCode())) && (s.length() == 8)) {
                    autoSearch = true;
                }

                // Se si deve iniziare la ricerca definita dall'auto complition, controllo se
                // è abilitata nelle impostazioni.
                if (autoSearch) {
                    boolean funzioneAbilitata = false;
                    // Voice input reads the "ric_auto_voice" and "listPrefVocalButt" settings,
                    // while typing reads "ric_auto_imm" and "listPrefAutoButt". Both switches
                    // default to true and both choices default to "0", a full search.
                    if (voiceResultPending) {
                        funzioneAbilitata = settings.getBoolean("ric_auto_voice", true);
                        if (funzioneAbilitata) {
                            // The choice is stored as a string, so it is parsed. 0 searches with
                            // fullSearch true and any other number with false, and a non-numeric
                            // value throws here.
                            int index = Integer.parseInt(settings.getString("listPrefVocalButt", "0"));
                            if (index == 0) {
                                search(s.toString(), true);
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Home")
                                        .setAction("Auto Ricerca Vocale")
                                        .build());
                            }
                            else {
                                search(s.toString(), false);
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Home")
                                        .setAction("Auto Ricerca Vocale Veloce")
                                        .build());
                            }
                        }
                        // Cleared whether or not the voice setting allowed the search, so the next
                        // change to the text counts as typing.
                        voiceResultPending = false;
                    }
                    else {
                        funzioneAbilitata = settings.getBoolean("ric_auto_imm", true);
                        if (funzioneAbilitata) {
                            // Parsed the same way as the voice choice: 0 runs a full search and
                            // any other number a fast one.
                            int index = Integer.parseInt(settings.getString("listPrefAutoButt", "0"));
                            if (index == 0) {
                                search(s.toString(), true);
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Home")
                                        .setAction("Auto Ricerca Keyboard")
                                        .build());
                            }
                            else {
                                search(s.toString(), false);
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Home")
                                        .setAction("Auto Ricerca Keyboard veloce")
                                        .build());
                            }
                        }
                    }
                }

                // Updating the icon here is what keeps the touch listener's clear-or-microphone
                // choice in step with the text.
                if (plateInput.getText().length() > 0) {
                    hasText = true;
                    plateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_white_24dp, 0);
                }
                else {
                    hasText = false;
                    plateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_white_24dp, 0);
                }

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Aggiungo un callback sul click della textline.
        plateInput.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Controllo se è abilitata la modalità intelligente della tastiera.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                // A tap can move the cursor, so the keyboard type is worked out again for the new
                // offset.
                boolean geniusKeyboard = settings.getBoolean("genius_keyboard", true);
                if (geniusKeyboard)
                    updateInputType(plateInput.getSelectionStart());
            }
        });

        // Handler dell'azione generata dal pulsante INVIO.
        plateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled. The trimmed text runs a full search, and
                // every other action returns false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String value = plateInput.getText().toString().trim();
                    search(value, true);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Home")
                            .setAction("Ricerca Tastiera")
                            .build());
                    return true;
                }
                return false;
            }
        });

        // Aggiunge un callback al pulsante di ricerca.
        searchButton = (FloatingActionButton) rootView.findViewById(R.id.cerca);
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The trimmed text is used, so any surrounding whitespace does not reach the
                    // search.
                    String value = plateInput.getText().toString().trim();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                    // 0 is a normal search, 1 a fast one (fullSearch false), 2 voice search. Any
                    // other value does nothing. onResume picks the button icon with the same
                    // mapping.
                    int index = Integer.parseInt(settings.getString("listPrefDefButt", "0"));
                    switch (index) {
                        case 0:
                            search(value, true);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Home")
                                    .setAction("Ricerca Pulsante")
                                    .build());
                            break;
                        case 1:
                            search(value, false);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Home")
                                    .setAction("Ricerca Pulsante Veloce")
                                    .build());
                            break;
                        case 2:
                            // Same permission flow as the microphone icon, using request code 1.
                            int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                                requestPermissions(permissions, 1);

                            }
                            else {
                                startVoiceSearch();
                            }
                            break;
                    }
                }
            });
        }

        // Setto le impostazioni della lista risultati.
        resultsList = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // The list starts empty. PlateSearch receives this adapter and this list on every search.
        if (resultsList != null) {
            resultsList.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            resultsList.setLayoutManager(llm);
            resultsList.setItemAnimator(new DefaultItemAnimator());
            ArrayList<ListItem> items = new ArrayList<>();
            resultsAdapter = new CardAdapter(items);
            resultsList.setAdapter(resultsAdapter);
        }

        // Recupero il selettore del tipo di veicolo e creo le opzioni disponibili.
        vehicleSpinner = (Spinner) rootView.findViewById(R.id.tipo_veicolo);
        // This order sets the spinner positions 0 to 4 that restoreSavedPlate selects.
        vehicleOptions[0] = new StringPair(VehicleType.AUTO.getCode(), VehicleType.AUTO.getDescription());
        vehicleOptions[1] = new StringPair(VehicleType.AUTO_OLD.getCode(), VehicleType.AUTO_OLD.getDescription());
        vehicleOptions[2] = new StringPair(VehicleType.MOTO.getCode(), VehicleType.MOTO.getDescription());
        vehicleOptions[3] = new StringPair(VehicleType.MOTO_OLD.getCode(), VehicleType.MOTO_OLD.getDescription());
        vehicleOptions[4] = new StringPair(VehicleType.CICLOMOTORE.getCode(), VehicleType.CICLOMOTORE.getDescription());
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, vehicleOptions);
        vehicleSpinner.setAdapter(adapter);
        // Changing the vehicle type can change the keyboard for the current cursor offset, so it
        // is worked out again here.
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean geniusKeyboard = false;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                geniusKeyboard = settings.getBoolean("genius_keyboard", true);
                if (geniusKeyboard)
                    updateInputType(plateInput.getSelectionStart());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Avvio il task asincrono che valorizza sessionCookie.
        try {
            // Runs asynchronously. sessionCookie stays "" until deliverResult is called, and the
            // result must be a String or the cast fails.
            new CookieTokenTask() {
                @Override
                public void deliverResult(Object result) {
                    sessionCookie = (String) result;
                }
            }.execute();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Creo l'Helper per Announcer
        speechAnnouncer = new SpeechAnnouncer(getActivity());

        // Recupero l'input type assegnato al campo di input nell'XML.
        plateInputType = plateInput.getInputType();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SettingsActivity. Any other menu item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 1, the microphone permission, is handled. Code 2 from shareCard is requested
        // through the activity and is not handled here.
        switch (requestCode) {

            case 1: {

                // An empty result array, which the platform returns when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVoiceSearch();
                } else {
                    Toast.makeText(appContext,"Non puoi effettuare la ricerca vocale senza i permessi," +
                            " puoi abilitarli nelle impostazioni dell'applicazione. ", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // All'onclick effettuato sui buttoni di una card scateno alcune funzioni.
        ((CardAdapter) resultsAdapter).setOnItemClickListener(new CardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                TextView button = (TextView) view;
                String func = button.getText().toString();
                if (func.equalsIgnoreCase("CONDIVIDI")) {
                    ListItem i = ((CardAdapter)resultsAdapter).getItem(position);
                    shareCard(view, i.getPlate());
                }
                else if (func.equalsIgnoreCase("ELIMINA")) {
                    ((CardAdapter)resultsAdapter).removeItem(position);
                }
                speechAnnouncer.stop();
            }
        });

        // Runs on every resume, so the last searched plate comes back after returning from
        // settings or another screen.
        restoreSavedPlate();

        if (searchButton != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
            // Read on every resume, so a button choice changed in settings shows on return.
            int index = Integer.parseInt(settings.getString("listPrefDefButt", "0"));
            if (index == 0)
                searchButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_white_24dp));
            else if(index == 1)
                searchButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_on_white_24dp));
            else
                searchButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_white_24dp));
        }

    }

    // Scarta qualsiasi inserimento che contiene spazi.
    InputFilter whitespaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // If any character in the inserted range is whitespace, the whole insertion is
            // rejected by returning an empty string. Returning null keeps the input unchanged.
            // Pasting "AB 123" inserts nothing, while "AB123" goes in whole.
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

}
