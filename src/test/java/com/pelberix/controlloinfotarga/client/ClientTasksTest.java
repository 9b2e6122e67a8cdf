/*
 * Calls each client task's doInBackground directly on the test thread, so the replacement
 * services' answers are parsed without the task's threading or result delivery. Each helper builds
 * an anonymous task whose onResult or deliverResult does nothing and returns what doInBackground
 * gives: a VehicleDetails, or the cookie string for CookieTokenTask. ZZ999ZZ is unknown to every
 * service, and a code of -1 marks a service that had no answer for the plate.
 */
package com.pelberix.controlloinfotarga.client;

import static org.junit.Assert.assertEquals;

import com.pelberix.controlloinfotarga.AppTest;
import com.pelberix.controlloinfotarga.model.VehicleDetails;

import org.junit.Test;

/** What each client task makes of its service's answers, found and not found. */
public class ClientTasksTest extends AppTest {

    private static VehicleDetails infotarga(String plate) {
        return new InfotargaTask() {
            @Override
            public void onResult(Object result) {
            }
        }.doInBackground(plate, "A", "uuid", "X;0,0;0");
    }

    private static VehicleDetails bollo(String plate) {
        return new AciBolloTask() {
            @Override
            public void onResult(Object result) {
            }
        }.doInBackground(plate, "1");
    }

    private static VehicleDetails visura(String plate) {
        return new AciVisuraTask() {
            @Override
            public void onResult(Object result) {
            }
        }.doInBackground(plate, "1", "uuid");
    }

    private static VehicleDetails quote(String plate, String type, String cookie) {
        return new VehicleInfoTask() {
            @Override
            public void deliverResult(Object object) {
            }
        }.doInBackground(plate, type, cookie);
    }

    @Test
    public void infotargaReadsCodesOrMarksThemUnavailable() {
        VehicleDetails stolen = infotarga("EF456GH");
        assertEquals(1, stolen.getTheftCode());
        assertEquals("Denuncia di furto del 02/02/2023 presso Questura di Roma", stolen.getTheftReport());
        assertEquals("I", stolen.getExtra());
        VehicleDetails unknown = infotarga("ZZ999ZZ");
        // The plate service answers 404 for an unknown plate, and all three codes come back as -1.
        assertEquals(-1, unknown.getTheftCode());
        assertEquals(-1, unknown.getInsuranceCode());
        assertEquals(-1, unknown.getRoadTaxCode());
    }

    @Test
    public void bolloDecodesTheXmlResult() {
        VehicleDetails paid = bollo("AB123CD");
        // Code 0 means paid here, though the service's XML says codice 1 for a paid tax and 0 for
        // an unpaid one, so the task swaps the two.
        assertEquals(0, paid.getRoadTaxCode());
        // scadenza goes out as year and month without a dash, yet the task gives a full date, the
        // month's last day here.
        assertEquals("31/12/2040", paid.getRoadTaxExpiry());
        assertEquals("12/03/2015", paid.getRegistrationDate());
        assertEquals("BENZINA", paid.getFuelType());
        assertEquals("EURO6", paid.getEuroClass());
        // A paid tax sends importoPagamentoEffettuato and an unpaid one sends totaleBollo, and
        // both land in the same amount field.
        assertEquals("180,50", paid.getRoadTaxAmount());
        VehicleDetails unpaid = bollo("EF456GH");
        assertEquals(1, unpaid.getRoadTaxCode());
        assertEquals("420,00", unpaid.getRoadTaxAmount());
        VehicleDetails unknown = bollo("ZZ999ZZ");
        assertEquals(-1, unknown.getRoadTaxCode());
        // Result code 2, vehicle not found, gives -1, and A2 appears as the extra.
        assertEquals("A2", unknown.getExtra());
    }

    @Test
    public void visuraReadsRegisterAndCessation() {
        VehicleDetails deregistered = visura("CD789EF");
        assertEquals("IVECO", deregistered.getBrand());
        assertEquals("TERZI", deregistered.getOwner());
        // kw is sent as a JSON number, so 107 arrives as 107.0.
        assertEquals("107.0", deregistered.getPower());
        // The deregistration date comes from the last formality, which for a deregistered vehicle
        // carries the radiazione date.
        assertEquals("15/06/2021", deregistered.getDeregistrationDate());
        assertEquals("", deregistered.getNewDriverFlag());
        assertEquals("", visura("AB123CD").getDeregistrationDate());
        assertEquals("S", visura("AB12345").getNewDriverFlag());
        // The register answers 404 for an unknown plate, and the task gives empty strings, not
        // null.
        assertEquals("", visura("ZZ999ZZ").getBrand());
    }

    @Test
    public void quoteNeedsTheTwoSessionCookies() {
        String cookies = new CookieTokenTask() {
            @Override
            public void deliverResult(Object object) {
            }
        }.doInBackground();
        // The insurer's home page sets SessionId and RequestToken, and the task joins the two with
        // semicolons.
        assertEquals(2, cookies.split(";").length);
        VehicleDetails car = quote("AB123CD", "A", cookies);
        assertEquals("UNIPOLSAI", car.getInsuranceCompany());
        assertEquals("31/03/2040", car.getExpiryDate());
        assertEquals("MI", car.getNotes());
        assertEquals("15", car.getFiscalHorsepower());
        // Even with an empty cookie string the task reaches the quote, while a stale SessionId
        // below gets 403 and reads as code -1 with an empty company.
        assertEquals("VITTORIA", quote("AB12345", "M", "").getInsuranceCompany());
        VehicleDetails refused = quote("AB123CD", "A", "SessionId=old;RequestToken=old;");
        assertEquals(-1, refused.getInsuranceCode());
        assertEquals("", refused.getInsuranceCompany());
    }
}
