/*
 * Holds one vehicle's lookup result as values ready to show: a plate, three status groups
 * (insurance, theft and road tax), each a text plus an int colour plus a Drawable icon, and
 * technical and ownership fields kept as strings. Every accessor reads or writes its field
 * directly, with no validation, conversion or default. Callers fill an instance through the
 * setters and then read it back for display.
 */
package com.pelberix.controlloinfotarga.model;

import android.graphics.drawable.Drawable;

/**
 * Only the implicit no-argument constructor exists, so reference fields start null and the colour
 * ints start at 0 until their setters run.
 */
public class ListItem {
	private String plate;
	private String insuranceText;
	/**
	 * The colour, text and icon of a group are separate fields that nothing links, so a caller
	 * must set all three to keep a group consistent.
	 */
	private int insuranceColor;
	/**
	 * Setters store the Drawable reference as passed, so this item shares the caller's object
	 * rather than holding its own.
	 */
	private Drawable insuranceIcon;
	private String otherInfo;
	private String marketValue;
	private String theftText;
	private Drawable theftIcon;
	private String brand;
	private String model;
	private String registrationDate;
	/**
	 * Kept as a string rather than a boolean, so its values are whatever the caller of
	 * setNewDrivers supplies.
	 */
	private String newDrivers;
	private String chassisNumber;
	private String seats;
	/**
	 * insuranceColor, theftColor and roadTaxColor are plain ints with no range check, so negative
	 * values are stored as given.
	 */
	private int theftColor;
	/**
	 * Fiscal horsepower, horsepower and kilowatt power are independent strings; none is derived
	 * from another, so each must be set on its own.
	 */
	private String fiscalHorsepower;
	private String displacement;
	private String horsepower;
	private Drawable roadTaxIcon;
	private String tareWeight;
	private String powerKw;
	private int roadTaxColor;

	private String euroClass;
	private String roadTaxText;


	private String owner;

    private String fuelType;
	
	/**
	 * Returns null until setPlate is called, because no getter here supplies a default.
	 */
	public String getPlate() {
		return plate;
	}

    public void setInsuranceColor(int insuranceColor) {
        this.insuranceColor = insuranceColor;
    }

    public void setInsuranceIcon(Drawable insuranceIcon) {
        this.insuranceIcon = insuranceIcon;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getInsuranceText() {
		return insuranceText;
	}

	public void setTheftColor(int theftColor) {
		this.theftColor = theftColor;
	}

	public void setTheftIcon(Drawable theftIcon) {
		this.theftIcon = theftIcon;
	}

	public void setInsuranceText(String insuranceText) {
		this.insuranceText = insuranceText;
	}

    /**
     * Returns 0 when setInsuranceColor was never called; if applied as an ARGB colour, 0 is fully
     * transparent.
     */
    public int getInsuranceColor() {
        return insuranceColor;
    }

    public void setRoadTaxColor(int roadTaxColor) {
        this.roadTaxColor = roadTaxColor;
    }

    public void setRoadTaxIcon(Drawable roadTaxIcon) {
        this.roadTaxIcon = roadTaxIcon;
    }

	public void setTheftText(String theftText) {
		this.theftText = theftText;
	}

    public Drawable getInsuranceIcon() {
        return insuranceIcon;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getTheftText() {
        return theftText;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getTheftColor() {
		return theftColor;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public void setFiscalHorsepower(String fiscalHorsepower) {
		this.fiscalHorsepower = fiscalHorsepower;
	}

	public Drawable getTheftIcon() {
        return theftIcon;
    }

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

    public String getBrand() {
        return brand;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getModel() {
        return model;
    }

    public void setHorsepower(String horsepower) {
        this.horsepower = horsepower;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setPowerKw(String powerKw) {
        this.powerKw = powerKw;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getFiscalHorsepower() {
        return fiscalHorsepower;
    }

    public void setEuroClass(String euroClass) {
		this.euroClass = euroClass;
	}

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getHorsepower() {
        return horsepower;
    }

    public void setChassisNumber(String chassisNumber) {
		this.chassisNumber = chassisNumber;
	}

    public String getPowerKw() {
        return powerKw;
    }

    public void setNewDrivers(String newDrivers) {
        this.newDrivers = newDrivers;
    }

    public String getEuroClass() {
		return euroClass;
	}

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getOwner() {
        return owner;
    }

    public void setTareWeight(String tareWeight) {
        this.tareWeight = tareWeight;
    }

    public String getChassisNumber() {
		return chassisNumber;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

    public String getNewDrivers() {
        return newDrivers;
    }

	public void setRoadTaxText(String roadTaxText) {
		this.roadTaxText = roadTaxText;
	}

    public String getOtherInfo() {
        return otherInfo;
    }

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

    public String getTareWeight() {
        return tareWeight;
    }

	public String getSeats() {
		return seats;
	}

	public String getRoadTaxText() {
		return roadTaxText;
	}

	public String getMarketValue() {
		return marketValue;
	}

    public int getRoadTaxColor() {
        return roadTaxColor;
    }

	/**
	 * Null if setRoadTaxIcon was never called.
	 */
	public Drawable getRoadTaxIcon() {
		return roadTaxIcon;
	}

}
