package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for the "errorDetail" object of an error reply: its code and text.
 */
@DatabaseTable(tableName = "errorDetail")
public class ErrorDetail implements Serializable {

	private static final long serialVersionUID = -6582623980712135031L;
	@DatabaseField(generatedId = true)
	private Integer errorID;
	/**
	 * A primitive, so a code that was never set reads as 0, not null.
	 */
	@DatabaseField
	private int code;
	@DatabaseField
	private String errorText;

	public int getCode() {
		return code;
	}

	public String getErrorText() {
		return errorText;
	}

	@Override
	public String toString() {
		// The text is printed in quotes; a null text shows as 'null'.
		return "ErrorDetail{code=" + code + ", errorText='" + errorText + "'}";
	}
}
