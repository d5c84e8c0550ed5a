package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The activation code the device was activated with, kept for the PIN reset.
 */
@DatabaseTable(tableName = "activationCode")
public class ActivationCode implements Serializable {

	/**
	 * Serialization ids across these classes differ only in their last digits.
	 */
	private static final long serialVersionUID = -6582623980712135039L;
	/**
	 * Filled in by the database when the row is inserted; no getter here exposes it.
	 */
	@DatabaseField(generatedId = true)
	private Integer codeID;
	@DatabaseField
	private String activationCode;

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
}
