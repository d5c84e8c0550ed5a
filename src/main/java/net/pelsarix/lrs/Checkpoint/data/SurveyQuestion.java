/*
 * Holds one survey question both as a Gson-parsed JSON object and as an ORMLite row, with its
 * image, page type and validation as foreign references and its options as a child collection. The
 * static builder turns a JSON array of questions into objects in array order. For each one it
 * attaches a local image path from the offline image map and builds the options with a back
 * reference to the question. Questions sort by their numeric display order through compareTo.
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

public class SurveyQuestion implements Serializable, Comparable<SurveyQuestion>{
	private static final long serialVersionUID = -6582623980712135036L;
	@DatabaseField (generatedId = true)
    private Integer questID; //local question ID, set from the array index starting at 0
	@DatabaseField
    private String questionText;
	@DatabaseField
    private String displayOrder;
	@DatabaseField
    private String surveyQuestionType;
	@DatabaseField
    private String isDeleted;
	@DatabaseField
    private String required;
	/**
	 * With foreignAutoRefresh, ORMLite loads the referenced image row whenever this question is
	 * queried, rather than leaving only its id filled.
	 */
	@DatabaseField (canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyImage surveyImage;
	@DatabaseField (canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyPageType surveyPageType;
	@DatabaseField
	private String createdDate;
	@DatabaseField
	private String deletedDate;
	@DatabaseField
	private String spaceName;
	@DatabaseField
	private String headerText;
	@DatabaseField (canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private SurveyValidation surveyValidation;
	@DatabaseField
	private String bodyText;
	@DatabaseField
	private String shortQuestionText;
	@DatabaseField
	private String notifyShortQuestionText;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String notifyName;
	@DatabaseField
	private String notifyValue;
	/**
	 * Eager, so the options are read together with the question row; the builder below replaces
	 * whatever Gson parsed into this field.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<SurveyOptions> optionList;
	
	public SurveyValidation getSurveyValidation() {
		return surveyValidation;
	}

	public void setSurveyValidation(SurveyValidation surveyValidation) {
		this.surveyValidation = surveyValidation;
	}

	public SurveyPageType getSurveyPageType() {
		return surveyPageType;
	}

	public void setSurveyPageType(SurveyPageType surveyPageType) {
		this.surveyPageType = surveyPageType;
	}

	/**
	 * Parses each question of the JSON array with GSON, sets the local image
	 * path of its image when an offline copy is known, and builds its option
	 * collection. The question ID is set to the array index for internal use only.
	 * @param jsonQuestionsArray (JSON Array)
	 * @param surveyObject
	 * @return the parsed questions
	 */
	public static ArrayList<SurveyQuestion> createSurveyQuestionCollection(JsonArray jsonQuestionsArray,Survey surveyObject)
	{
		Gson gson = new GsonBuilder().serializeNulls().create();
		ArrayList<SurveyQuestion> surveyQuestionList = new ArrayList<SurveyQuestion>(1);
		// A null array gives back an empty list rather than null.
		if (jsonQuestionsArray!=null) {
			   int size=jsonQuestionsArray.size();
			   for (int i=0;i<size; i++) {
				    
				   //This is the json object for each question being parsed
				    JsonElement jsonElement = jsonQuestionsArray.get(i); 
					// Gson fills fields whose names match the JSON keys, including the nested
					// image, page type and validation objects; keys without a matching field are
					// dropped.
					SurveyQuestion quest =  gson.fromJson(jsonElement, SurveyQuestion.class);

					
					SurveyImage surveyImage = quest.getSurveyImage();
					if(surveyImage != null)
					{
						// The map is keyed by image guid; when the guid is absent, the image keeps
						// whatever local URL it was parsed with.
						HashMap<String, String> imageMap = SurveyAdaptor.getInstance().getOfflineImageMap();
						if(imageMap.containsKey(surveyImage.getGuid())){
							String imagePath = imageMap.get(surveyImage.getGuid());
							surveyImage.setImageLocalURL(imagePath);
						}
					}
					
					//get JsonElement from Gson object by converting json object(jsonElement) to String 
					JsonElement jelem =	gson.fromJson(jsonElement.toString(), JsonElement.class);
					JsonObject jsonObj= jelem.getAsJsonObject();
					// Yields null when the options key is missing, which the options builder reads
					// as no options.
					JsonArray jsonOptionsArray =  jsonObj.getAsJsonArray(AppHelper.OPTIONS_STRING);
					
					// Any parsed ID is overwritten, so in a three-item array the questions get IDs
					// 0, 1 and 2.
					quest.setQuestID(i);
					quest.setOptionList(SurveyOptions.createSurveyOptionsCollection(jsonOptionsArray, quest));
					// The list keeps the JSON array order, not the display order; callers sort
					// with compareTo for that.
					surveyQuestionList.add(quest);
				}
		}
			
		return surveyQuestionList;
	}
	


	public Integer getQuestID() {
		return questID;
	}

	public void setQuestID(Integer questID) {
		this.questID = questID;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getSurveyQuestionType() {
		return surveyQuestionType;
	}

	public void setSurveyQuestionType(String surveyQuestionType) {
		this.surveyQuestionType = surveyQuestionType;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public SurveyImage getSurveyImage() {
		return surveyImage;
	}

	public void setSurveyImage(SurveyImage surveyImage) {
		this.surveyImage = surveyImage;
	}
	
	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getDeletedDate() {
		return deletedDate;
	}

	public void setDeletedDate(String deletedDate) {
		this.deletedDate = deletedDate;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public Collection<SurveyOptions> getOptionList() {
		return optionList;
	}

	public void setOptionList(Collection<SurveyOptions> optionList) {
		this.optionList = optionList;
	}


	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}


	public String getNotifyName() {
		return notifyName;
	}

	public void setNotifyName(String notifyName) {
		this.notifyName = notifyName;
	}

	public String getNotifyValue() {
		return notifyValue;
	}

	public void setNotifyValue(String notifyValue) {
		this.notifyValue = notifyValue;
	}

	public String getShortQuestionText() {
		return shortQuestionText;
	}

	public void setShortQuestionText(String shortQuestionText) {
		this.shortQuestionText = shortQuestionText;
	}

	public String getNotifyShortQuestionText() {
		return notifyShortQuestionText;
	}

	public void setNotifyShortQuestionText(String notifyShortQuestionText) {
		this.notifyShortQuestionText = notifyShortQuestionText;
	}



	/**
	 * Orders ascending by display order: "3" against "5" gives 3 - 5 = -2, so the first sorts
	 * before the second. A null or non-numeric value on either side makes parseInt throw
	 * NumberFormatException.
	 */
	@Override
	public int compareTo(SurveyQuestion another) {
		int displayOrder = Integer.parseInt(another.getDisplayOrder());
		int displayNumber = Integer.parseInt(getDisplayOrder());
		return displayNumber - displayOrder;
	}	
	

}
