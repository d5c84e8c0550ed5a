package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for the "country" object of a pager in the pager list reply.
 */
@DatabaseTable(tableName = "countryinfo")
public class CountryInfo implements Serializable {

	private static final long serialVersionUID = -6582623980712135059L;
	@DatabaseField(generatedId = true)
	private Integer countryID;
	/**
	 * No setter here, so the value is filled in only by field access.
	 */
	@DatabaseField
	private String countryPhoneCode;

	public String getCountryPhoneCode() {
		return countryPhoneCode;
	}
}
