/*
 * Gson target for a report JSON whose datiVeicolo object holds the vehicle's technical data and
 * its last formality, with a date and a description. The classes have getters only, so values come
 * only from deserialization. Absent keys leave the strings and the nested objects null and powerKw
 * at 0.0.
 */
package com.pelberix.controlloinfotarga.model;

import com.google.gson.annotations.SerializedName;

public class VehicleReport {

    @SerializedName("datiVeicolo")
    private VehicleData vehicleData;

    public VehicleData getVehicleData() {
        return vehicleData;
    }


    public class Formality {
        @SerializedName("data")
        private String date;

        @SerializedName("descrizione")
        private String description;

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }
    }

    public class VehicleData {
        @SerializedName("fabbrica")
        private String manufacturer;

        @SerializedName("tipo")
        private String type;

        @SerializedName("uso")
        private String usage;


        @SerializedName("alimentazione")
        private String fuelType;

        @SerializedName("cilindrata")
        private String engineCapacity;

        /**
         * Parsed as a double, unlike the string power in VehicleDetails; a missing kw key gives
         * 0.0, the same as zero power.
         */
        @SerializedName("kw")
        private double powerKw;

        @SerializedName("dataPrimaImmatricolazione")
        private String firstRegistrationDate;

        @SerializedName("ultimaFormalita")
        private Formality lastFormality;

        /**
         * Null when the report has no ultimaFormalita, so callers must check it before reading the
         * date or description.
         */
        public Formality getLastFormality() {
            return lastFormality;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getType() {
            return type;
        }

        public String getFuelType() {
            return fuelType;
        }

        public String getEngineCapacity() {
            return engineCapacity;
        }

        public String getFirstRegistrationDate() {
            return firstRegistrationDate;
        }

        public String getUsage() {
            return usage;
        }

        public double getPowerKw() {
            return powerKw;
        }
    }

}
