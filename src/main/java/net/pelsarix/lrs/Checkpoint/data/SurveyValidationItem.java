/*
 * An ORMLite row for one validation item, holding a guid, a name, a code and the id of its
 * validation. It also holds a foreign reference to its category, and items sort by name.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class SurveyValidationItem implements Serializable,Comparable<SurveyValidationItem>  {
	private static final long serialVersionUID = 3944771196624329449L;
	@DatabaseField (generatedId = true)
	private Integer validationItemId;
	@DatabaseField
	private String guid;
	/**
	 * A plain integer column rather than a foreign reference, so no validation object is loaded
	 * from it.
	 */
	@DatabaseField
	private Integer surveyValidationId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String code;
	@DatabaseField (canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyValidationCategory surveyValidationCategory;
	
	
	public Integer getValidationItemId() {
		return validationItemId;
	}



	public void setValidationItemId(Integer validationItemId) {
		this.validationItemId = validationItemId;
	}



	public String getGuid() {
		return guid;
	}



	public void setGuid(String guid) {
		this.guid = guid;
	}



	public Integer getSurveyValidationId() {
		return surveyValidationId;
	}



	public void setSurveyValidationId(Integer surveyValidationId) {
		this.surveyValidationId = surveyValidationId;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getCode() {
		return code;
	}



	public void setCode(String code) {
		this.code = code;
	}



	public SurveyValidationCategory getSurveyValidationCategory() {
		return surveyValidationCategory;
	}



	public void setSurveyValidationCategory(
			SurveyValidationCategory surveyValidationCategory) {
		this.surveyValidationCategory = surveyValidationCategory;
	}



	/**
	 * Compares names with case-sensitive String.compareTo, so "Zone" sorts before "area". A null
	 * item or a null name on either side counts as equal (0), which leaves such items where the
	 * sort finds them.
	 */
	@Override
	public int compareTo(SurveyValidationItem item) {
		if(item != null && getName() != null && item.getName() != null)
		{
			return getName().compareTo(item.getName());
		}
		
		return 0;
	}
	
}
