/*
 * Maps pager entries from a JSON array into ORMLite rows, each linked to a country record.
 * createPagerInfoCollection is the entry point. For each element it uses Gson to read the pager
 * and its nested country object, then writes the country through AppHelper's database helper. It
 * then attaches AppHelper's current country and stores the pager only when its status matches
 * AppHelper.ACTIVE_CAP. Database errors are logged and the loop moves on to the next element, so
 * one failed write does not stop the rest.
 */
package net.pelsarix.lrs.Checkpoint.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

/**
 * POJO class for mapping JSON REST service response
 */

@DatabaseTable(tableName = "pagerinfo")
public class PagerInfo implements Serializable {

	private static final long serialVersionUID = -6582623980712135058L;
	@DatabaseField(generatedId = true)
	private Integer pagerID;
	@DatabaseField
	private String name;
	@DatabaseField
	private String phoneNo;
	@DatabaseField
	private String status;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String pagerNumber;
	/**
	 * Nullable foreign link to a CountryInfo row, reloaded automatically when the pager is
	 * queried.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private CountryInfo countryInfo;

	public Integer getPagerID() {
		return pagerID;
	}

	public void setPagerID(Integer pagerID) {
		this.pagerID = pagerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPagerNumber() {
		return pagerNumber;
	}

	public void setPagerNumber(String pagerNumber) {
		this.pagerNumber = pagerNumber;
	}

	/**
	 * 
	 * This method creates collection of pager from JSon data
	 * 
	 * @param jsonArray
	 *            JsonArray
	 * 
	 */
	public static void createPagerInfoCollection(JsonArray jsonArray) {

		Gson gson = new GsonBuilder().serializeNulls().create();

		PagerInfo pageInfoObject = null;

		for (int i = 0; i < jsonArray.size(); i++) {
			JsonElement jsonElem = jsonArray.get(i);
			pageInfoObject = gson.fromJson(jsonElem, PagerInfo.class);

			// The country is a nested object under the AppHelper.COUNTRY_STRING key, so it is read
			// separately from the pager's own fields.
			JsonObject jsonObj = jsonElem.getAsJsonObject();
			jsonObj = jsonObj
					.getAsJsonObject(AppHelper.COUNTRY_STRING);
			CountryInfo countryInfo = gson.fromJson(jsonObj, CountryInfo.class);

			try {
				Dao<CountryInfo, Integer> countryInfoDao = AppHelper
						.getDatabaseHelper().getCountryInfoDao();
				countryInfoDao.createOrUpdate(countryInfo);
			} catch (SQLException e) {
				Log.e("Checkpoint",
						"Error while Country table in database.", e);
			}
			// The pager is linked to the CountryInfo returned by AppHelper.getCountryInfo(), not
			// to the object just parsed from this element.
			countryInfo = AppHelper.getCountryInfo();

			try {
				pageInfoObject.setCountryInfo(countryInfo);
				Dao<PagerInfo, Integer> pageInfoDao = AppHelper
						.getDatabaseHelper().getPagerInfoDao();
				// Only pagers whose status equals AppHelper.ACTIVE_CAP are written; all others are
				// parsed and then dropped. createOrUpdate inserts a new row, or updates the row
				// with the same pagerID.
				if (pageInfoObject.getStatus().equals(AppHelper.ACTIVE_CAP)) {

					pageInfoDao.createOrUpdate(pageInfoObject);
				}

			} catch (SQLException e) {
				Log.e("Checkpoint",
						"Error while PageInfo table in database.", e);
			}
		}
	}

	public CountryInfo getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(CountryInfo countryInfo) {
		this.countryInfo = countryInfo;
	}
}
