/*
 * Groups a set of AnswersResponse rows under one ORMLite record and builds that record from an
 * AnswersHelper.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;

@DatabaseTable(tableName = "surveyAns")
public class SurveyAnswers implements Serializable {
    private static final long serialVersionUID = -6582623980712135043L;
    @DatabaseField(generatedId = true)
    private Integer surveyAnsID;
    /**
     * Eager: ORMLite loads all the child responses whenever this record is queried.
     */
    @ForeignCollectionField(eager = true)
    private Collection<AnswersResponse> ansResponseList;

    public Integer getSurveyAnsID() {
        return surveyAnsID;
    }

    public void setSurveyAnsID(Integer surveyAnsID) {
        this.surveyAnsID = surveyAnsID;
    }

    public Collection<AnswersResponse> getAnsResponseList() {
        return ansResponseList;
    }

    public void setAnsResponseList(Collection<AnswersResponse> ansResponseList) {
        this.ansResponseList = ansResponseList;
    }

    /**
     * Creates the parent first and hands it, with the helper, to
     * AnswersResponse.createAnswersResponseCollection, then stores the collection it returns. The
     * parent's list is still null while that call runs.
     */
    public static SurveyAnswers createSurveyAnswersCollection(AnswersHelper answerHelper) {

        SurveyAnswers surveyAnswers = new SurveyAnswers();

        surveyAnswers.setAnsResponseList(AnswersResponse.createAnswersResponseCollection(surveyAnswers, answerHelper));

        return surveyAnswers;

    }
}
