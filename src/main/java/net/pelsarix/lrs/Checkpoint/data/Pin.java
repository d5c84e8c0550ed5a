/*
 * Persists a numeric PIN in the pin table, together with an isSet flag that records whether a PIN
 * has been set; instances are filled and read only through plain accessors.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for mapping JSON REST service response
 */
@DatabaseTable(tableName = "pin")
public class Pin implements Serializable {
	private static final long serialVersionUID = -6582623980712135038L;
	@DatabaseField(generatedId = true)
	private Integer pinID;
	@DatabaseField(width = 4)
	private Integer pin;
	/**
	 * A primitive flag, so a new Pin reads false until setSet(true) is called.
	 */
	@DatabaseField
	private boolean isSet;
	
	public Integer getPinID() {
		return pinID;
	}

	public void setPinID(Integer pinID) {
		this.pinID = pinID;
	}

	public Integer getPin() {
		return pin;
	}

	public void setPin(Integer pin) {
		this.pin = pin;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}
}
