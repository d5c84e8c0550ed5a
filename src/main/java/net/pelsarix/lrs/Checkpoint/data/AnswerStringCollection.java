/*
 * Stores one answer text as a row linked to an AnswersResponse through the foreign ansResponse
 * column, which is the link that response's answerList collection follows. The static factory
 * copies a collection's strings into new items attached to a given response.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class AnswerStringCollection implements Serializable{

	private static final long serialVersionUID = -6582623980712135045L;

	/**
	 * Stays 0 on new objects, which ORMLite reads as unset, so a new key is generated on insert.
	 */
	@DatabaseField(generatedId = true)
    private int stringAnsID;
	
	@DatabaseField()
    private String strObject;
	
	public int getStringID() {
		return stringAnsID;
	}

	public void setStringID(int stringAnsID) {
		this.stringAnsID = stringAnsID;
	}

	public String getStrObject() {
		return strObject;
	}

	public void setStrObject(String strObject) {
		this.strObject = strObject;
	}

	public AnswersResponse getAnsResponse() {
		return ansResponse;
	}

	public void setAnsResponse(AnswersResponse ansResponse) {
		this.ansResponse = ansResponse;
	}

	/**
	 * Only the parent's id is stored in this column; the parent's other fields are refreshed
	 * automatically when this row is loaded.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private AnswersResponse ansResponse;
		

	/**
	 * Returns a new list holding a copy of each element of answerList, pointed at answersResponse.
	 * An empty input gives an empty list, and a null input throws.
	 */
	public static ArrayList<AnswerStringCollection> createAnswerStringCollection(AnswersResponse answersResponse, Collection<AnswerStringCollection> answerList) {
		
		
		// Presizing from the source keeps its order, and replacing the slots one by one leaves the
		// source objects as they were.
		ArrayList<AnswerStringCollection> stringCollectionList = new ArrayList<AnswerStringCollection>(answerList);
		
		for(int i =0; i<stringCollectionList.size(); i++)
		{
			// Only strObject is copied, so the new item gets a new id and a new parent while the
			// old row stays linked to its old parent.
			AnswerStringCollection answerStringCollection  = new AnswerStringCollection();
			answerStringCollection.setStrObject(stringCollectionList.get(i).getStrObject());
			answerStringCollection.setAnsResponse(answersResponse);
			stringCollectionList.set(i, answerStringCollection);
		}
				
		return stringCollectionList;
	}
}
