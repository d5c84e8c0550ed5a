/*
 * Represents a survey with its metadata, an optional image, its question list and its parent
 * ActiveSurveysResponse, read from JSON with Gson and annotated for ORMLite columns.
 * createSurveyCollection turns a JSON array into Survey objects. It resolves each survey's image
 * against SurveyAdaptor's offline image map and numbers the surveys by array position. It then
 * builds their questions through SurveyQuestion.createSurveyQuestionCollection, passing the owning
 * survey along. The question list is an eager foreign collection, so ORMLite loads it together
 * with the survey.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

/**
 * POJO class represents the JSON data received from rest service
 */
public class Survey implements Serializable {

	private static final long serialVersionUID = -6582623980712135033L;
	@DatabaseField(generatedId = true)
	private Integer surveyID;
	@DatabaseField
	private String copyCount;
	@DatabaseField
	private String accountId;
	@DatabaseField
	private String deviceName;
	@DatabaseField
	private String spaceName;
	@DatabaseField
	private String status;
	@DatabaseField(width = 500)
	private String name;
	@DatabaseField
	private String surveyInstructions;
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyImage surveyImage;
	/**
	 * Eager foreign collection: ORMLite fills it with the related SurveyQuestion rows whenever a
	 * survey is loaded. createSurveyCollection replaces it with freshly parsed questions.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<SurveyQuestion> questionList;
	/**
	 * The column defaults to false when a row omits it, and the Java field also starts out false.
	 */
	@DatabaseField(defaultValue = "false")
	private boolean statusOnDevice;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String shortName;
	@DatabaseField
	private boolean notifyShortName;
	@DatabaseField
	private boolean notifyDeviceName;
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private ActiveSurveysResponse surveyResonse;

	public Integer getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(Integer surveyID) {
		this.surveyID = surveyID;
	}

	public String getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(String copyCount) {
		this.copyCount = copyCount;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurveyInstructions() {
		return surveyInstructions;
	}

	public void setSurveyInstructions(String surveyInstructions) {
		this.surveyInstructions = surveyInstructions;
	}

	public SurveyImage getSurveyImage() {
		return surveyImage;
	}

	public void setSurveyImage(SurveyImage surveyImage) {
		this.surveyImage = surveyImage;
	}

	public Collection<SurveyQuestion> getQuestions() {
		return questionList;
	}

	public void setQuestions(Collection<SurveyQuestion> questions) {
		questionList = questions;
	}

	public boolean isStatusOnDevice() {
		return statusOnDevice;
	}

	public void setStatusOnDevice(boolean statusOnDevice) {
		this.statusOnDevice = statusOnDevice;
	}

	/**
	 * This method returns the list of Survey from JSON data.
	 * 
	 * @param jsonArray
	 *            JsonArray.
	 * @returns sureveyList ArrayList<Survey>.
	 */

	public static ArrayList<Survey> createSurveyCollection(
			JsonArray jsonArray, ActiveSurveysResponse responseFromJSON) {

		// Parses each element into a Survey, fixes up its image and its questions, and returns the
		// surveys in array order. An empty array gives an empty list.
		Gson gson = new GsonBuilder().serializeNulls().create();

		ArrayList<Survey> surveyList = new ArrayList<Survey>(1);
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonElement jsonElem = jsonArray.get(i);
			Survey survey = gson.fromJson(jsonElem, Survey.class);
			SurveyImage surveyImage = survey.getSurveyImage();
			// Surveys without an image skip this step. If SurveyAdaptor's offline map already
			// holds a local path for the image guid, that path is used. Otherwise AppHelper starts
			// a download of imageURL keyed by the same guid, and imageLocalURL stays as it was
			// parsed.
			if (surveyImage != null) {
				HashMap<String, String> imageMap = SurveyAdaptor.getInstance()
						.getOfflineImageMap();
				if (imageMap.containsKey(surveyImage.getGuid())) {
					String imagePath = imageMap.get(surveyImage.getGuid());
					surveyImage.setImageLocalURL(imagePath);
				} else {
					AppHelper.downloadIncompleteImage(
							surveyImage.getImageURL(), surveyImage.getGuid());
				}
			}

			// Re-parses the element's JSON text into a JsonElement, so the questions array can be
			// read under the AppHelper.QUESTIONS_STRING key.
			JsonElement jelem = gson.fromJson(jsonElem.toString(),
					JsonElement.class);
			JsonObject jsonObj = jelem.getAsJsonObject();

			JsonArray jsonQuestionsArray = jsonObj
					.getAsJsonArray(AppHelper.QUESTIONS_STRING);
			// surveyID is overwritten with the array index, replacing any value Gson set. For
			// example, the third element gets 2.
			survey.setSurveyID(i);
			// The questions are built after surveyID is set, and this survey is passed in as their
			// owner.
			survey.setQuestions(SurveyQuestion.createSurveyQuestionCollection(
					jsonQuestionsArray, survey));
			// Index i always equals the list's current size here, so this call appends.
			surveyList.add(i, survey);
		}
		return surveyList;
	}

	public ActiveSurveysResponse getSurveyResonse() {
		return surveyResonse;
	}

	public void setSurveyResonse(ActiveSurveysResponse surveyResonse) {
		this.surveyResonse = surveyResonse;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setNotifyShortName(boolean notifyShortName) {
		this.notifyShortName = notifyShortName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean isNotifyShortName() {
		return notifyShortName;
	}

	public boolean isNotifyDeviceName() {
		return notifyDeviceName;
	}

	public void setNotifyDeviceName(boolean notifyDeviceName) {
		this.notifyDeviceName = notifyDeviceName;
	}
}
