package net.pelsarix.lrs.Checkpoint.data;

import java.io.Serializable;

/**
 * The page type of a survey question: TEXT, VALIDATION, SURVEY_START, SURVEY_END or QUESTION.
 */
public class SurveyPageType implements Serializable {

	private static final long serialVersionUID = -6582623980712135040L;
	private String guid;
	/**
	 * Not an enum: whatever name the data gives is kept as it stands.
	 */
	private String name;

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}
}
