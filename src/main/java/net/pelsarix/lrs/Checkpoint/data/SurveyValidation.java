package net.pelsarix.lrs.Checkpoint.data;

import java.io.Serializable;
import java.util.Collection;

/**
 * The validation of a validation page: the items whose codes the page accepts.
 */
public class SurveyValidation implements Serializable {

	private static final long serialVersionUID = 3944771196624329448L;
	private String guid;
	private String name;
	/**
	 * Null unless filled in. The getter hands out this collection itself, not a copy.
	 */
	private Collection<SurveyValidationItem> surveyValidationItems;

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public Collection<SurveyValidationItem> getSurveyValidationItems() {
		return surveyValidationItems;
	}
}
