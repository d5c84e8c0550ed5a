package net.pelsarix.lrs.Checkpoint.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;

/**
 * Holds the answer-flow state between screens; it is Serializable so it can be passed or restored
 * whole, and every field type it holds must stay serializable too.
 */
public class AnswersHelper implements Serializable{
    
    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6426697018242148999L;
    /** The answers list. */
    private HashMap<Integer, AnswersResponse> answersList=new HashMap<Integer, AnswersResponse>(1);
    
    /** The question list. */
    private HashMap<String, SurveyQuestion> questionList=new HashMap<String, SurveyQuestion>(1);
    
    /** The question back list. */
    private ArrayList<Integer> backQuestion=new ArrayList<Integer>();
    
    /** The current survey. */
    private Survey currentSurvey;
    
    
    
    /**
     * Gets the answers list.
     *
     * @return the answers list
     */
    public HashMap<Integer, AnswersResponse> getAnswersList() {
        // Returns the live map, not a copy, so callers' changes show up here.
        return answersList;
    }
    
    /**
     * Sets the answers list.
     *
     * @param answersList the answers list
     */
    public void setAnswersList(HashMap<Integer, AnswersResponse> answersList) {
        this.answersList = answersList;
    }
    
    /**
     * Gets the question list.
     *
     * @return the question list
     */
    public HashMap<String, SurveyQuestion> getQuestionList() {
        return questionList;
    }
    
    /**
     * Sets the question list.
     *
     * @param questionList the question list
     */
    public void setQuestionList(HashMap<String, SurveyQuestion> questionList) {
        this.questionList = questionList;
    }
    
    /**
     * Gets the back question.
     *
     * @return the back question
     */
    public ArrayList<Integer> getBackQuestion() {
        return backQuestion;
    }
    
    /**
     * Sets the back question.
     *
     * @param backQuestion the back question
     */
    public void setBackQuestion(ArrayList<Integer> backQuestion) {
        // Replaces the list reference; no copy is taken, so later changes by the caller are seen
        // here.
        this.backQuestion = backQuestion;
    }
    
    /**
     * Gets the current survey.
     *
     * @return the current survey
     */
    public Survey getCurrentSurvey() {
        return currentSurvey;
    }
    
    /**
     * Sets the current survey.
     *
     * @param currentSurvey the new current survey
     */
    public void setCurrentSurvey(Survey currentSurvey) {
        this.currentSurvey = currentSurvey;
    }
    
    
    

}
