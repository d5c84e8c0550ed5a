/*
 * Holds one string row that belongs to an AnswersResponse through the foreign ansResponse column,
 * which is how that response's answerGuidList collection finds its rows. The static factory
 * rebuilds a whole collection so that every item points at a new parent response.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class AnswerGUIDStringCollection implements Serializable{
	
	private static final long serialVersionUID = -6582623980712135046L;
		
	/**
	 * An int generated id of 0 counts as unset, so ORMLite assigns a new key on insert.
	 */
	@DatabaseField(generatedId = true)
    private int stringGuidID;
	
	@DatabaseField()
    private String strObject;
	
	public int getStringID() {
		return stringGuidID;
	}

	public void setStringID(int id) {
		this.stringGuidID = id;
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
	 * Only the parent's id is stored; foreignAutoRefresh reloads the parent's fields when this row
	 * is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private AnswersResponse ansResponse;
		

	/**
	 * Returns a new list holding a copy of each element of answerList, pointed at answersResponse.
	 * An empty input gives an empty list, and a null input throws.
	 */
	public static ArrayList<AnswerGUIDStringCollection> createAnswerGUIDStringCollection(AnswersResponse answersResponse, Collection<AnswerGUIDStringCollection> answerList) {
		
		
		// Copying into the list fixes its size and keeps the source order; each slot is then
		// replaced, so the source elements themselves are never changed.
		ArrayList<AnswerGUIDStringCollection> stringCollectionList = new ArrayList<AnswerGUIDStringCollection>(answerList);
		
		for(int i =0; i<stringCollectionList.size(); i++)
		{
			// The fresh item keeps id 0, so inserting it makes a new row and does not overwrite
			// the source row.
			AnswerGUIDStringCollection answerStringCollection  = new AnswerGUIDStringCollection();
			answerStringCollection.setStrObject(stringCollectionList.get(i).getStrObject());
			answerStringCollection.setAnsResponse(answersResponse);
			// For example, items "a" and "b" under an old parent become two new items "a" and "b"
			// that point at answersResponse, in the same order.
			stringCollectionList.set(i, answerStringCollection);
		}
				
		return stringCollectionList;
	}
}
