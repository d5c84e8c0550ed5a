package net.pelsarix.lrs.Checkpoint.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.PagerInfo;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.Transmitter;

/**
 * The Class SendPagerNotificationAsyncTask.
 */
public class SendPagerNotificationAsyncTask extends AsyncTask<String, Void, String>{


    /** The answer index. */
    final private int answerIndex;
    
    /** The answer value. */
    final private String answerValue;

    /** The answers helper. */
    final private AnswersHelper answersHelper;

    /** The context. */
    final private Context context;
    
    /**
     * Instantiates a new send pager notification async task.
     *
     * @param answerIndex the answer index
     * @param answerValue the answer value
     * @param answersHelper the answers helper
     * @param activeSurvey the active survey
     * @param context the context
     */

    public SendPagerNotificationAsyncTask(int answerIndex,String answerValue,AnswersHelper answersHelper,Survey activeSurvey,Context context){
       
        this.context=context;
        this.answerIndex =answerIndex;
        this.answerValue=answerValue;
        this.answersHelper=answersHelper;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result) {
       
    }
    
    @Override
    protected String doInBackground(String... params) {
        // Paging is only tried with a network, a connected transmitter and at least one active
        // pager.
        CheckInternetConnection connection = new CheckInternetConnection(context);
        if (connection.isConnectingToInternet()) {

            /*
             * Check if the transmitter is connected or not. If
             * connected then send the request to the transmitter.
             */

            Transmitter transmitter = AppHelper.getTransmitterCode();
            List<PagerInfo> pagerInfoList = AppHelper.getActivePagerList();
            if (transmitter != null && transmitter.isConnected()==true && pagerInfoList.size()>0) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                try (Socket client = new Socket(transmitter.getIp(), 3700)) {

                    if (client.isConnected()==true) {

                        /*
                         * Send First INITIL header String
                         */
                        String message = "LRS";
                        // Handshake order is fixed: header, one reply line, login, one reply line,
                        // then page requests.
                        byte[] buffer = message.getBytes(AppHelper.UTF_EIGHT_STRING);
                        OutputStream out = client.getOutputStream();
                        out.write(buffer);
                        out.flush();

                        /* Get the return message from the server */

                        InputStreamReader inputStreamReader = new InputStreamReader(
                                client.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        bufferedReader.readLine();

                        /*
                         * SEND LOGIN String One to register with the
                         * host
                         */
                        message = "<Login services=\"Heartbeat;NetPage;TableMan;Config\" />\r\n";
                        buffer = (message).getBytes(AppHelper.UTF_EIGHT_STRING);
                        out = client.getOutputStream();
                        out.write(buffer);
                        out.flush();

                        /* Get the return message from the server */
                        bufferedReader.readLine();

                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(context);
                        // Missing system id defaults to 0, which still takes the first capcode
                        // formula.
                        int systemid = sharedPreferences.getInt(AppHelper.STATUS_ID_STRING, 0);

                        @SuppressWarnings("unused")
                        String locationName = sharedPreferences.getString(
                                AppHelper.LOCATION_NAME_STRING, null);

                        int surveyIndex=sharedPreferences.getInt(AppHelper.SURVEY_INDEX_STRING, 0);
                        
                        ArrayList<Survey> surveyList=  SurveyAdaptor.getInstance().getSurveyList();
                        // Throws if the stored index is beyond the survey list; the constructor's
                        // activeSurvey argument is not used.
                        Survey activeSurvey=surveyList.get(surveyIndex);

                        @SuppressWarnings("unused")
                        String deviceName = sharedPreferences.getString(
                                AppHelper.DEVICE_NAME_STRING, null);
                        
                        String smsMessage = AppHelper.getMessageString(activeSurvey,
                                answersHelper,answerIndex,answerValue);
                        for (int i = 0; i < pagerInfoList
                                .size(); i++) {

                            // Pagers with a null or empty number are skipped; a non-numeric number
                            // throws NumberFormatException, which ends the paging.
                            if (pagerInfoList.get(i).getPagerNumber()!= null && !(pagerInfoList.get(i).getPagerNumber().equals(AppHelper.EMPTY_STRING))) {
                                message = "<PageRequest id=\""
                                        + AppHelper.getPagerRequestID()
                                        + "\" Power=\"5\">"
                                        + "<Pager Type=\"Text\" ID=\""
                                        + pagerInfoList.get(i).getPagerNumber()
                                        + ";2" + "\" SystemID=\""
                                        + systemid + "\" CapCode=\""
                                        + getCapcodeWithPagerNumber(Integer.parseInt(pagerInfoList.get(i).getPagerNumber()))
                                        + "\"/>" + "<Message>"
                                        + smsMessage
                                        + "</Message>" + "</PageRequest>"
                                        + "\r\n";

                                Log.i("Checkpoint", "REPLY:"
                                        + message);

                                buffer = (message)
                                        .getBytes(AppHelper.UTF_EIGHT_STRING);
                                out = client.getOutputStream();
                                out.write(buffer);
                                out.flush();

                                // Two reply lines are read per page request, through the one
                                // reader of the connection; changing this count desyncs later
                                // reads.
                                bufferedReader.readLine();

                                /*
                                 * Get the return message from the
                                 * server
                                 */
                                bufferedReader.readLine();

                            }
                        }

                        /*
                         * close the socket client connection
                         */
                        client.close();

                    }

                } catch (IOException | NumberFormatException e) {
                    Log.e("Checkpoint", "Error while paging manager.", e);
                }
            }
        }

        return null;
    }

    /**
     * Gets the capcode with pager number.
     *
     * @param number the number
     * @return the capcode with pager number
     */
    protected  int getCapcodeWithPagerNumber(int number){

        // Capcode from system id and pager number. Below 14: 700000 + 100000·id + 8·number, e.g.
        // id 2, pager 5 gives 900040. From 14: 10000 + 100000·((id−14)/9) + 10000·((id−14)%9) +
        // 8·number, e.g. id 25, pager 5 gives 130040.
        int capCode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int systemid = sharedPreferences.getInt(AppHelper.STATUS_ID_STRING, 0);
        if (systemid < 14) {
            capCode = 100000 * systemid + number * 8 + 700000;
        } else {
            // (systemid - 14) / 9 is already integer division, so Math.floor has no effect.
            capCode = (int) (10000 + 100000 * Math.floor((systemid - 14) / 9) + 10000
                    * ((systemid - 14) % 9) + number * 8);
        }
        return capCode;
    }



}
