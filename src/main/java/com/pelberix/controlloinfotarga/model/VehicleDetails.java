/*
 * Gson maps a vehicle record with short JSON keys onto these fields: two int status codes, a road
 * tax code and many string attributes. mergeFrom folds a second record into this one. It copies
 * the int codes only when the other record's extra tag is "I" or "A2", and it overwrites each
 * string only when the other value is not blank. Every string getter turns a null field into ""
 * and stores it, so a getter call changes the object. The int getters return 0 when the key was
 * absent.
 */
package com.pelberix.controlloinfotarga.model;

import com.google.gson.annotations.SerializedName;

public class VehicleDetails {

    /**
     * Gson leaves this at 0 when the "ass" key is missing, so 0 cannot be told apart from an
     * absent value; mergeFrom copies it only together with theftCode.
     */
    @SerializedName("ass")
    private int insuranceCode;

    @SerializedName("fur")
    private int theftCode;

    @SerializedName("imm")
    private String registrationDate;

    /**
     * Without SerializedName, Gson's default naming matches this field to the JSON key "notes"
     * itself.
     */
    private String notes;

    @SerializedName("scad")
    private String expiryDate;

    @SerializedName("mar")
    private String brand;

    @SerializedName("mod")
    private String model;

    @SerializedName("kw")
    private String power;

    @SerializedName("cil")
    private String displacement;

    @SerializedName("ali")
    private String fuelType;

    /**
     * Apart from deserialization, mergeFrom is the only place theftReport is set, since it has no
     * setter.
     */
    @SerializedName("den")
    private String theftReport;

    @SerializedName("eur")
    private String euroClass;

    @SerializedName("prop")
    private String owner;

    @SerializedName("tela")
    private String chassisNumber;

    @SerializedName("neop")
    private String newDriverFlag;

    @SerializedName("rad")
    private String deregistrationDate;

    @SerializedName("pos")
    private String seats;

    @SerializedName("tar")
    private String tareWeight;

    @SerializedName("bol")
    private String roadTaxAmount;

    @SerializedName("val")
    private String marketValue;

    /**
     * The int code under "bollo" is separate from the string amount under "bol"; only the code is
     * gated by the "A2" tag in mergeFrom.
     */
    @SerializedName("bollo")
    private int roadTaxCode;

    @SerializedName("scadBol")
    private String roadTaxExpiry;

    @SerializedName("comp")
    private String insuranceCompany;

    @SerializedName("cavF")
    private String fiscalHorsepower;

    /**
     * Also unannotated, so it binds under the key "extra". In mergeFrom it is read only from the
     * other record and is never copied, so this record keeps its own tag.
     */
    private String extra;

	public int getInsuranceCode() {
		return insuranceCode;
	}

	public void setInsuranceCode(int insuranceCode) {
		this.insuranceCode = insuranceCode;
	}

    /**
     * other must not be null. Except for the tag check, the method reads other's fields directly,
     * so its own code handles null strings. Nothing is returned; this object is updated in place.
     */
    public void mergeFrom(VehicleDetails other) {
        // getExtra turns a null tag into "" and writes it back into other, so a missing tag
        // matches neither branch instead of throwing. The match ignores case, so "i" counts as
        // "I".
        if (other.getExtra().equalsIgnoreCase("I")) {
            // The codes are copied as they are, with no zero check, so a 0 in other replaces a
            // non-zero code here.
            this.insuranceCode = other.getInsuranceCode();
            this.theftCode = other.getTheftCode();
        }
        // Only "A2" in any case copies roadTaxCode. The two checks are independent, but one tag
        // can match only one of them.
        if (other.getExtra().equalsIgnoreCase("A2")) {
            this.roadTaxCode = other.getRoadTaxCode();
        }

        // A string is replaced only when other's value is non-null and has something left after
        // trim. Example: this brand "Fiat" with other brand "  " stays "Fiat", while other brand "
        // Alfa " gives " Alfa ". Trim is used only for the test, so the value is stored untrimmed.
        this.registrationDate = other.registrationDate != null && other.registrationDate.trim().length() != 0 ? other.registrationDate : this.registrationDate;
        this.notes = other.notes != null && other.notes.trim().length() != 0 ? other.notes : this.notes;
        this.expiryDate = other.expiryDate != null && other.expiryDate.trim().length() != 0 ? other.expiryDate : this.expiryDate;
        this.brand = other.brand != null && other.brand.trim().length() != 0 ? other.brand : this.brand;
        this.model = other.model != null && other.model.trim().length() != 0 ? other.model : this.model;
        this.power = other.power != null && other.power.trim().length() != 0 ? other.power : this.power;
        this.displacement = other.displacement != null && other.displacement.trim().length() != 0 ? other.displacement : this.displacement;
        this.fuelType = other.fuelType != null && other.fuelType.trim().length() != 0 ? other.fuelType : this.fuelType;
        this.theftReport = other.theftReport != null && other.theftReport.trim().length() != 0 ? other.theftReport : this.theftReport;
        this.euroClass = other.euroClass != null && other.euroClass.trim().length() != 0 ? other.euroClass : this.euroClass;
        this.owner = other.owner != null && other.owner.trim().length() != 0 ? other.owner : this.owner;
        this.chassisNumber = other.chassisNumber != null && other.chassisNumber.trim().length() != 0 ? other.chassisNumber : this.chassisNumber;
        this.newDriverFlag = other.newDriverFlag != null && other.newDriverFlag.trim().length() != 0 ? other.newDriverFlag : this.newDriverFlag;
        this.deregistrationDate = other.deregistrationDate != null && other.deregistrationDate.trim().length() != 0 ? other.deregistrationDate : this.deregistrationDate;
        this.seats = other.seats != null && other.seats.trim().length() != 0 ? other.seats : this.seats;
        this.tareWeight = other.tareWeight != null && other.tareWeight.trim().length() != 0 ? other.tareWeight : this.tareWeight;
        this.roadTaxAmount = other.roadTaxAmount != null && other.roadTaxAmount.trim().length() != 0 ? other.roadTaxAmount : this.roadTaxAmount;
        this.marketValue = other.marketValue != null && other.marketValue.trim().length() != 0 ? other.marketValue : this.marketValue;
        this.roadTaxExpiry = other.roadTaxExpiry != null && other.roadTaxExpiry.trim().length() != 0 ? other.roadTaxExpiry : this.roadTaxExpiry;
        this.insuranceCompany = other.insuranceCompany != null && other.insuranceCompany.trim().length() != 0 ? other.insuranceCompany : this.insuranceCompany;
        this.fiscalHorsepower = other.fiscalHorsepower != null && other.fiscalHorsepower.trim().length() != 0 ? other.fiscalHorsepower : this.fiscalHorsepower;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

	public int getTheftCode() {
		return theftCode;
	}

	public void setTheftCode(int theftCode) {
		this.theftCode = theftCode;
	}

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * A null field becomes "" and is stored, so after the call a direct field read sees "" instead
     * of null. mergeFrom treats null and "" alike as blank.
     */
    public String getRegistrationDate() {
        if (registrationDate == null) registrationDate = "";
        return registrationDate;
    }

	public void setRoadTaxCode(int roadTaxCode) {
		this.roadTaxCode = roadTaxCode;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

    public String getExpiryDate() {
        if (expiryDate == null) expiryDate = "";
        return expiryDate;
    }

	public void setModel(String model) {
		this.model = model;
	}

    public String getBrand() {
        if (brand == null) brand = "";
        return brand;
    }

	public void setPower(String power) {
		this.power = power;
	}

    public String getModel() {
        if (model == null) model = "";
        return model;
    }

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

    public String getPower() {
        if (power == null) power = "";
        return power;
    }

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

    public String getDisplacement() {
        if (displacement == null) displacement = "";
        return displacement;
    }

	public void setEuroClass(String euroClass) {
		this.euroClass = euroClass;
	}

    public String getFuelType() {
        if (fuelType == null) fuelType = "";
        return fuelType;
    }

	public void setOwner(String owner) {
		this.owner = owner;
	}

    public String getTheftReport() {
        if (theftReport == null) theftReport = "";
        return theftReport;
    }

	public void setNewDriverFlag(String newDriverFlag) {
		this.newDriverFlag = newDriverFlag;
	}

    public String getEuroClass() {
        if (euroClass == null) euroClass = "";
        return euroClass;
    }

	public void setDeregistrationDate(String deregistrationDate) {
		this.deregistrationDate = deregistrationDate;
	}

    public String getOwner() {
        if (owner == null) owner = "";
        return owner;
    }

	public void setSeats(String seats) {
		this.seats = seats;
	}

    public String getChassisNumber() {
        if (chassisNumber == null) chassisNumber = "";
        return chassisNumber;
    }

	public void setTareWeight(String tareWeight) {
		this.tareWeight = tareWeight;
	}

    public String getNewDriverFlag() {
        if (newDriverFlag == null) newDriverFlag = "";
        return newDriverFlag;
    }

	public void setRoadTaxAmount(String roadTaxAmount) {
		this.roadTaxAmount = roadTaxAmount;
	}

    public String getDeregistrationDate() {
        if (deregistrationDate == null) deregistrationDate = "";
        return deregistrationDate;
    }

	public void setRoadTaxExpiry(String roadTaxExpiry) {
		this.roadTaxExpiry = roadTaxExpiry;
	}

    public String getSeats() {
        if (seats == null) seats = "";
        return seats;
    }

	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

    public String getTareWeight() {
        if (tareWeight == null) tareWeight = "";
        return tareWeight;
    }

	public void setFiscalHorsepower(String fiscalHorsepower) {
		this.fiscalHorsepower = fiscalHorsepower;
	}

    public String getRoadTaxAmount() {
        if (roadTaxAmount == null) roadTaxAmount = "";
        return roadTaxAmount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMarketValue() {
        if (marketValue == null) marketValue = "";
        return marketValue;
    }

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getRoadTaxCode() {
		return roadTaxCode;
	}

    public String getRoadTaxExpiry() {
        if (roadTaxExpiry == null) roadTaxExpiry = "";
        return roadTaxExpiry;
    }

    public String getInsuranceCompany() {
        if (insuranceCompany == null) insuranceCompany = "";
        return insuranceCompany;
    }

    public String getFiscalHorsepower() {
        if (fiscalHorsepower == null) fiscalHorsepower = "";
        return fiscalHorsepower;
    }

    /**
     * mergeFrom calls this on the other record, so a merge also sets that record's null tag to "".
     */
    public String getExtra() {
        if (extra == null) extra = "";
        return extra;
    }

    public String getNotes() {
        if (notes == null) notes = "";
        return notes;
    }
}
