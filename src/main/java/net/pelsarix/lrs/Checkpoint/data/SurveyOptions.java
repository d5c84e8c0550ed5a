/*
 * Models one answer option of a survey question: label, value, short answer text, branch target,
 * page manager and a display order kept as a string. createSurveyOptionsCollection turns a JSON
 * array into options numbered by their position. compareTo orders options by display order, so
 * sorting a collection puts the options in display order.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POJO class represents the JSON data received from rest service
 */
@DatabaseTable(tableName = "surveyOptions")
public class SurveyOptions implements Serializable, Comparable<SurveyOptions> {
	private static final long serialVersionUID = -6582623980712135045L;
	@DatabaseField
	private String branchTo;
	@DatabaseField
	private String value;
	@DatabaseField
	private String displayOrder;
	@DatabaseField
	private String label;
	@DatabaseField
	private String pageManager;
	/**
	 * ORMLite generates this on insert, but createSurveyOptionsCollection overwrites it with the
	 * array index.
	 */
	@DatabaseField(generatedId = true)
	private Integer questOptionsID;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String shortAnswerText;

	public String getBranchTo() {
		return branchTo;
	}

	public void setBranchTo(String branchTo) {
		this.branchTo = branchTo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPageManager() {
		return pageManager;
	}

	public void setPageManager(String pageManager) {
		this.pageManager = pageManager;
	}

	/**
	 * This method returns the list of QuestionOptions from JSON data.
	 * @param jsonOptionsArray JsonArray.
	 * @param quest SurveyQuestion.
	 * @returns surveyOptionsList ArrayList<SurveyOptions>.
	 */

	public static ArrayList<SurveyOptions> createSurveyOptionsCollection(
			JsonArray jsonOptionsArray, SurveyQuestion quest) {
		// A null options array skips the loop and returns an empty list. Elements keep their array
		// order; for example, three options get questOptionsID 0, 1 and 2.
		Gson gson = new GsonBuilder().serializeNulls().create();
		ArrayList<SurveyOptions> surveyOptionsList = new ArrayList<SurveyOptions>(
				1);
		for (int i = 0; jsonOptionsArray != null && i < jsonOptionsArray.size(); i++) {
			JsonElement jsonElem = jsonOptionsArray.get(i);
			SurveyOptions option = gson.fromJson(jsonElem, SurveyOptions.class);
			option.setQuestOptionsID(i);
			surveyOptionsList.add(option);

		}
		return surveyOptionsList;
	}

	public Integer getQuestOptionsID() {
		return questOptionsID;
	}

	public void setQuestOptionsID(Integer questOptionsID) {
		this.questOptionsID = questOptionsID;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getShortAnswerText() {
		return shortAnswerText;
	}

	public void setShortAnswerText(String shortAnswerText) {
		this.shortAnswerText = shortAnswerText;
	}
	  /**
	   * Parses both displayOrder strings as ints and subtracts them. For example, this option at
	   * "2" against another at "5" gives -3, so this option sorts first. A null or non-numeric
	   * displayOrder makes Integer.parseInt throw NumberFormatException.
	   */
	  @Override
	    public int compareTo(SurveyOptions another) {
	        int order= Integer.parseInt(another.getDisplayOrder()) ;
	        int orderThis = Integer.parseInt(this.getDisplayOrder()) ;
	        
	        //ascending order of display order.
	        
	        return orderThis-order;
	    }
}
