/*
 * Holds the result of submitting survey answers: an auth token, a nonce, a public key, an integer
 * status and a foreign link to the SurveyAnswers row, plus the in-memory Survey it belongs to.
 * ORMLite stores only the annotated fields; all fields are set and read through the accessors.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for mapping JSON REST service response
 */

@DatabaseTable(tableName = "surveyAnswerResponse")
public class SurveyAnswerResponse implements Serializable {
	private static final long serialVersionUID = -6582623980712135041L;

	@DatabaseField(generatedId = true)
	private Integer responseAnswerID;

	@DatabaseField
	private String authToken;
	@DatabaseField
	private String nonce;
	@DatabaseField
	private String publicKey;
	/**
	 * The column defaults to -1, while the Java field itself starts at 0 until it is set.
	 */
	@DatabaseField(defaultValue = "-1")
	private int status;
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyAnswers answers;
	/**
	 * Not annotated, so ORMLite never stores it, but it is still part of Java serialization.
	 */
	private Survey currentSurvey;

	public Integer getReponseaAnswerID() {
		return responseAnswerID;
	}

	public void setReponseaAnswerID(Integer responseAnswerID) {
		this.responseAnswerID = responseAnswerID;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public SurveyAnswers getAnswers() {
		return answers;
	}

	public void setAnswers(SurveyAnswers answers) {
		this.answers = answers;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Survey getCurrentSurvey() {
		return currentSurvey;
	}

	public void setCurrentSurvey(Survey currentSurvey) {
		this.currentSurvey = currentSurvey;
	}

}
