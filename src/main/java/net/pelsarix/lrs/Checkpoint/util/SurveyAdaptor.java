/*
 * Holds the app's survey list and offline image map in one shared instance, created on first use
 * through a holder class. The static helpers read and change that instance's list, and the getters
 * hand out the live collections, not copies.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.data.Survey;

/**
 * SurveyAdaptor: this used as a singleton object
 */
public class SurveyAdaptor {

    private ArrayList<Survey> surveyList = new ArrayList<>();
    private HashMap<String, String> offlineImageMap = new HashMap<>();


    public static SurveyAdaptor getInstance() {
        return SurveyAdaptor.SingletonHolder.INSTANCE;
    }

    /**
     * Block needed for the implementation of the Singleton.
     */
    static class SingletonHolder {
        /**
         * The JVM initializes this holder once, on the first getInstance call, so every caller
         * gets the same object.
         */
        static final SurveyAdaptor INSTANCE = new SurveyAdaptor();
    }

    /**
     * position must be a valid index into the current list, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public static synchronized void setStatusOnDevice(int position, boolean value) {

        Survey survey = SurveyAdaptor.getInstance().getSurveyList().get(position);
        survey.setStatusOnDevice(value);
    }

    public static synchronized void ClearAllSurveys() {

        SurveyAdaptor.getInstance().getSurveyList().clear();
    }

    /**
     * Deactivates all the surveys present in application
     */
    public static synchronized void deactivateAllSurveys() {

       ArrayList<Survey> surveys = SurveyAdaptor.getInstance().getSurveyList();

        for(Survey item : surveys) {
            item.setStatusOnDevice(false);
        }
    }

    private SurveyAdaptor() {

    }

    public ArrayList<Survey> getSurveyList() {
        return surveyList;
    }

    public HashMap<String, String> getOfflineImageMap() {

        return offlineImageMap;
    }

    public synchronized void setOfflineImageMap(HashMap<String, String> offlineImageMap) {

        Log.d("Checkpoint", "setOfflineImageMap called");
        this.offlineImageMap = offlineImageMap;
    }

    /**
     * Replaces the reference, so lists fetched earlier through getSurveyList no longer reflect the
     * adaptor.
     */
    public synchronized void setSurveyList(ArrayList<Survey> surveyList) {

        Log.d("Checkpoint", "setSurveyList called");
        this.surveyList = surveyList;
    }
}
