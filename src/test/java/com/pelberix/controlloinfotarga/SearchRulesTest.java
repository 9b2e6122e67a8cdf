/*
 * Checks the card texts that PlateSearch builds from service replies, the VehicleDetails merge and
 * PlateFormatter, with no network. card builds a PlateSearch, sets its private count of pending
 * requests, and feeds each reply to its private onTaskResult by reflection. Renaming that field or
 * that method breaks these tests. Replies are written as short JSON that Gson turns into
 * VehicleDetails.
 */
package com.pelberix.controlloinfotarga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelberix.controlloinfotarga.adapter.CardAdapter;
import com.pelberix.controlloinfotarga.model.ListItem;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** The rules a search rests on: PlateSearch's card lines, the new-driver rule, merging, plate formatting. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The JSON uses unquoted names and single quotes, which Gson's fromJson accepts because it
     * reads a string leniently.
     */
    private static VehicleDetails details(String json) {
        return new Gson().fromJson(json, VehicleDetails.class);
    }

    /** The card PlateSearch builds once every started task has answered with these results. */
    private ListItem card(String vehicleType, String... results) throws Exception {
        CardAdapter adapter = new CardAdapter(new ArrayList<ListItem>());
        PlateSearch search = new PlateSearch("AB123CD", vehicleType, adapter, new RecyclerView(context), context,
                new SpeechAnnouncer(context), true, "");
        Field pending = PlateSearch.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        // The count starts at the number of replies, so the last onTaskResult call is the one that
        // completes the card read from adapter position 0.
        pending.setInt(search, results.length);
        Method onTaskResult = PlateSearch.class.getDeclaredMethod("onTaskResult", Object.class);
        onTaskResult.setAccessible(true);
        for (String result : results)
            onTaskResult.invoke(search, details(result));
        return adapter.getItem(0);
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    @Test
    public void theftLineFollowsTheftCodeAndType() throws Exception {
        // fur 1 shows the den text in red. fur 0 shows a text that agrees with the type ("rubata"
        // for M, "rubato" for R) in green. -1 shows the not-available text, and an unknown code
        // such as 7 gets secondary_text.
        ListItem stolen = card("A", "{fur:1,den:'Denuncia presso Questura'}");
        assertEquals("Denuncia presso Questura", stolen.getTheftText());
        assertEquals(color(R.color.red), stolen.getTheftColor());
        assertEquals("Non risulta rubata", card("M", "{fur:0}").getTheftText());
        ListItem truck = card("R", "{fur:0}");
        assertEquals("Non risulta rubato", truck.getTheftText());
        assertEquals(color(R.color.green), truck.getTheftColor());
        assertEquals("Al momento non disponibile", card("A", "{fur:-1}").getTheftText());
        assertEquals(color(R.color.secondary_text), card("A", "{fur:7}").getTheftColor());
    }

    @Test
    public void insuranceLineBlanksNoDateAndExpiriesAhead() throws Exception {
        // A date of 01/01/0001 counts as no date, so only the plain text shows. ass 1 with a
        // future or unreadable date stays "Non risulta assicurata". A past date gives an expiry
        // text whose wording differs between the M case with a company and the C case without one.
        assertEquals("Risulta assicurata", card("A", "{ass:0,scad:'01/01/0001',comp:'ZURICH'}").getInsuranceText());
        assertEquals("Risulta assicurata presso ZURICH con scadenza 31/12/2040",
                card("AO", "{ass:0,scad:'31/12/2040',comp:'ZURICH'}").getInsuranceText());
        assertEquals("Non risulta assicurata", card("A", "{ass:1,scad:'31/12/2999',comp:'ZURICH'}").getInsuranceText());
        assertEquals("Non risulta assicurata", card("A", "{ass:1,scad:'presto'}").getInsuranceText());
        assertEquals("Scaduta il 31/01/2020 presso ZURICH", card("M", "{ass:1,scad:'31/01/2020',comp:'ZURICH'}").getInsuranceText());
        ListItem moped = card("C", "{ass:1,scad:'31/01/2020'}");
        assertEquals("Risulta scaduta il 31/01/2020", moped.getInsuranceText());
        assertEquals(color(R.color.red), moped.getInsuranceColor());
        assertEquals("Al momento non disponibile", card("A", "{ass:-1}").getInsuranceText());
    }

    @Test
    public void roadTaxLineFormatsAmount() throws Exception {
        // '1234,5' is read with a decimal comma and shown as € 1.234,50. A text that is not a
        // number, such as 'circa 300', is copied as it is.
        assertEquals("Risulta pagato con scadenza 31/12/2040 con un importo di € 1.234,50",
                card("A", "{bollo:0,scadBol:'31/12/2040',bol:'1234,5'}").getRoadTaxText());
        assertEquals("Scaduto il 31/12/2020, totale da pagare circa 300",
                card("A", "{bollo:1,scadBol:'31/12/2020',bol:'circa 300'}").getRoadTaxText());
        ListItem unpaid = card("A", "{bollo:1}");
        assertEquals("Non risulta pagato", unpaid.getRoadTaxText());
        assertEquals(color(R.color.red), unpaid.getRoadTaxColor());
        assertEquals("Al momento non disponibile", card("A", "{bollo:-1}").getRoadTaxText());
    }

    @Test
    public void newDriverRuleUsesPowerAndTareWeight() throws Exception {
        // 80 kW alone refuses and 70.9 kW alone gives no line. With a tare weight both values
        // decide: 60 kW with 1000 for R refuses, while 50 kW with 1000 for A allows. M gives no
        // line, and neop 'S' allows despite 80 kW.
        assertEquals("NON autorizzati alla guida", card("A", "{kw:'80'}").getNewDrivers());
        assertNull(card("A", "{kw:'70.9'}").getNewDrivers());
        assertEquals("NON autorizzati alla guida", card("R", "{kw:'60',tar:'1000'}").getNewDrivers());
        assertEquals("Autorizzati alla guida", card("A", "{kw:'50',tar:'1000'}").getNewDrivers());
        assertNull(card("M", "{kw:'80'}").getNewDrivers());
        assertEquals("Autorizzati alla guida", card("A", "{kw:'80',neop:'S'}").getNewDrivers());
        // 100 kW is shown as 136 horsepower, and the notes are added in parentheses after the
        // registration date.
        ListItem item = card("A", "{kw:'100',imm:'12/03/2015',notes:'MI'}");
        assertEquals("12/03/2015 (MI)", item.getRegistrationDate());
        assertEquals("136", item.getHorsepower());
    }

    @Test
    public void mergeCopiesCodesByTagAndOnlyNonBlankTexts() {
        VehicleDetails merged = details("{fur:1,ass:1,bollo:1,mar:'FIAT',mod:'PANDA'}");
        // With tag 'i' the theft and insurance codes are copied but the road tax code is not. The
        // blank brand is ignored, while the non-blank model replaces the old one.
        merged.mergeFrom(details("{extra:'i',fur:0,ass:0,bollo:0,mar:'  ',mod:'500'}"));
        assertEquals(0, merged.getTheftCode());
        assertEquals(0, merged.getInsuranceCode());
        assertEquals(1, merged.getRoadTaxCode());
        assertEquals("FIAT", merged.getBrand());
        assertEquals("500", merged.getModel());
        // Tag 'A2' copies only the road tax code, so theft stays 0.
        merged.mergeFrom(details("{extra:'A2',fur:1,bollo:0}"));
        assertEquals(0, merged.getRoadTaxCode());
        assertEquals(0, merged.getTheftCode());
        // Tag 'L' with -1 codes changes neither code.
        merged.mergeFrom(details("{extra:'L',ass:-1,bollo:-1}"));
        assertEquals(0, merged.getInsuranceCode());
        assertEquals(0, merged.getRoadTaxCode());
    }

    @Test
    public void spokenPlateKeepsFirstLettersAndDigits() {
        PlateFormatter formatter = new PlateFormatter();
        assertEquals("AB123CD", formatter.format("Ancona Bologna 1 2 3 Como Domodossola"));
        // Commas, the full stop and extra spaces are dropped, and "12" keeps both digits.
        assertEquals("AB123CD", formatter.format(" ancona, bologna 12 3 como  domodossola."));
        String id = PlateFormatter.getInstallId(context);
        // A UUID in string form has 36 characters, and the second call returns the stored one.
        assertEquals(36, id.length());
        assertEquals(id, PlateFormatter.getInstallId(context));
    }
}
