/*
 * Maps the answersResponse table, where each row is one answered question with its location,
 * survey, question, type, category, validation and skip details. Each row links to a parent
 * SurveyAnswers and eagerly loads two child collections of answer strings and answer GUID strings.
 * createAnswersResponseCollection takes the responses held in an AnswersHelper, copies each one,
 * attaches the copy to a SurveyAnswers and rebuilds both child collections so that they point at
 * the copy.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;

@DatabaseTable(tableName = "answersResponse")
public class AnswersResponse implements Serializable{
		
	private static final long serialVersionUID = -6582623980712135045L;
	
	/**
	 * Copies every stored field except ansResponseID and surveyAns, which stay null, so the copy
	 * is inserted as a new row. The two collections are shared with the source, not copied.
	 */
	public AnswersResponse(AnswersResponse answersResponse)
    {
		this.locationGuid = answersResponse.locationGuid;
		this.locationName = answersResponse.locationName;
		this.surveyName = answersResponse.surveyName;
		this.surveyGuid = answersResponse.surveyGuid;
		this.question = answersResponse.question;
		this.questionGuid = answersResponse.questionGuid;
		this.timestamp  = answersResponse.timestamp;
		this.answerGuidList = answersResponse.answerGuidList;
		this.answerList = answersResponse.answerList;
		this.surveyQuestionType = answersResponse.surveyQuestionType;
		this.questionObjectID = answersResponse.questionObjectID;
		this.categoryGuid = answersResponse.categoryGuid;
		this.validationGuid = answersResponse.validationGuid;
		this.validationName = answersResponse.validationName;
		this.skip = answersResponse.skip;
    }
	
	public AnswersResponse() {
	}
	
	/**
	 * Reads the same field as getAnsResponseID further down.
	 */
	public Integer getAnsReponseID() {
		return ansResponseID;
	}

	public void setAnsReponseID(Integer ansResponseID) {
		this.ansResponseID = ansResponseID;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSurveyGuid() {
		return surveyGuid;
	}

	public void setSurveyGuid(String surveyGuid) {
		this.surveyGuid = surveyGuid;
	}
	
	public String getSurveyQuestionType() {
		return surveyQuestionType;
	}

	public void setSurveyQuestionType(String questionType) {
		this.surveyQuestionType = questionType;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
	
	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String pagerlocation) {
		this.locationName = pagerlocation;
	}

	public String getLocationGuid() {
		return locationGuid;
	}

	public void setLocationGuid(String locationGuid) {
		this.locationGuid = locationGuid;
	}
	
	public String getQuestionGuid() {
		return questionGuid;
	}

	public void setQuestionGuid(String questionGUID) {
		this.questionGuid = questionGUID;
	}

	public Collection<AnswerGUIDStringCollection> getAnswerGuidList() {
		return answerGuidList;
	}

	public void setAnswerGuidList(Collection<AnswerGUIDStringCollection> answerList) {
		this.answerGuidList = answerList;
	}
	
	public Collection<AnswerStringCollection> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(Collection<AnswerStringCollection> answerList) {
		this.answerList = answerList;
	}

	public SurveyAnswers getSurveyAns() {
		return surveyAns;
	}

	public void setSurveyAns(SurveyAnswers surveyAns) {
		this.surveyAns = surveyAns;
	}

	/**
	 * Null until insert; the copy constructor leaves it null so that copies never reuse a key.
	 */
	@DatabaseField(generatedId = true)
    private Integer ansResponseID;
	
	
	/**
	 * Parent link; only its id is stored, and the parent's fields are refreshed on read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SurveyAnswers surveyAns;
	
	@DatabaseField
    private String locationGuid;
	
	@DatabaseField
    private String locationName;
	
	@DatabaseField
    private String surveyName;
	
	@DatabaseField
    private String surveyGuid;
	
	@DatabaseField
    private String question;
	
	@DatabaseField 
    private String questionGuid;
	
	@DatabaseField 
    private String timestamp;
	
	/**
	 * Filled from the AnswerGUIDStringCollection rows whose ansResponse column holds this row's
	 * id, and loaded together with this row because eager is true.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<AnswerGUIDStringCollection> answerGuidList;
	
	/**
	 * Loaded the same way from the AnswerStringCollection rows that point at this response.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<AnswerStringCollection> answerList;
	
	@DatabaseField 
    private String surveyQuestionType;
	
	@DatabaseField 
    private int questionObjectID;
	
	@DatabaseField 
    private String categoryGuid;
	
	@DatabaseField 
    private String validationGuid;
	
	@DatabaseField 
    private String validationName;
	
	/**
	 * Sets the column default to false, so rows written without this value read back as not
	 * skipped.
	 */
	@DatabaseField(defaultValue = "false")
    private boolean skip;
	
	/**
	 * Returns one entry per value in the helper's map, in HashMap iteration order rather than key
	 * order. Null values stay null in the result, and each other value is replaced by a copy
	 * attached to surveyAnswers. For example, a map {1: A, 2: null} gives a list holding A' and
	 * null, where A'.surveyAns is surveyAnswers.
	 */
	public static ArrayList<AnswersResponse> createAnswersResponseCollection(SurveyAnswers surveyAnswers, AnswersHelper answerHelper) 
	{
		HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
		// Takes a snapshot of the values; the helper's map itself is never changed.
		ArrayList<AnswersResponse> list = new ArrayList<AnswersResponse>(answersList.values());
	
		for(int i =0; i < list.size(); i++)
		{
			if(list.get(i)!=null)
			{
				// Working on a copy means setSurveyAns and the list rebuilding below never touch
				// the helper's original objects.
				AnswersResponse answersResponse = new AnswersResponse(list.get(i));
				answersResponse.setSurveyAns(surveyAnswers);
				
				Collection<AnswerStringCollection> answerList = answersResponse.getAnswerList();
				Collection<AnswerGUIDStringCollection> answerGUIDList = answersResponse.getAnswerGuidList();
				if(answerList!=null)
				{
					// The child items must point at the copy, because its row is the one that will
					// be inserted. At this point the copy still shares the original's collection,
					// and the new list replaces it.
					ArrayList<AnswerStringCollection> strAnswerList = AnswerStringCollection.createAnswerStringCollection(answersResponse,answerList);
					answersResponse.setAnswerList(strAnswerList);
				}
				if(answerGUIDList!=null)
				{
					ArrayList<AnswerGUIDStringCollection> strAnswerGUIDList = AnswerGUIDStringCollection.createAnswerGUIDStringCollection(answersResponse,answerGUIDList);
					answersResponse.setAnswerGuidList(strAnswerGUIDList);
				}
				
				// Puts the copy in the original's slot, so positions match the snapshot.
				list.set(i, answersResponse);
			}
		}
		
		return list;
	}

	public Integer getAnsResponseID() {
		return ansResponseID;
	}

	public void setAnsResponseID(Integer ansResponseID) {
		this.ansResponseID = ansResponseID;
	}

	public int getQuestionObjectID() {
		return questionObjectID;
	}

	public void setQuestionObjectID(int questionObjectID) {
		this.questionObjectID = questionObjectID;
	}

	public String getValidationGuid() {
		return validationGuid;
	}

	public void setValidationGuid(String validationGuid) {
		this.validationGuid = validationGuid;
	}

	public String getValidationName() {
		return validationName;
	}

	public void setValidationName(String validationName) {
		this.validationName = validationName;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	public String getCategoryGuid() {
		return categoryGuid;
	}

	public void setCategoryGuid(String categoryGuid) {
		this.categoryGuid = categoryGuid;
	}

}
