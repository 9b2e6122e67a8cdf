/*
 * Lists the vehicle type codes with their descriptions. Each category has a one-letter code and an
 * "O"-suffixed old-format variant, which shares that first letter. PlateSearch compares either the
 * whole code or just its first character against these values.
 */
package com.pelberix.controlloinfotarga;

public enum VehicleType {
    AUTO("A", "AUTOVEICOLO"),
    AUTO_OLD("AO", "AUTOVEICOLO vecchio formato"),
    MOTO("M", "MOTO"),
    MOTO_OLD("MO", "MOTO vecchio formato"),
    CICLOMOTORE("C", "CICLOMOTORE"),
    CICLOMOTORE_OLD("CO", "CICLOMOTORE vecchio formato"),
    AUTOCARRO("R", "AUTOCARRO"),
    AUTOCARRO_OLD("RO", "AUTOCARRO vecchio formato");

    private String code;
    private String description;

    VehicleType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
