/*
 * Once the task finishes, it deletes cached partial-response files and builds the answer structure
 * from the AnswersHelper. It then either posts the current survey answer response to the server
 * or, with no connection, saves it as a timestamped JSON file under the cache folder responseJson.
 * doInBackground does nothing, so all of this runs in onPostExecute on the main thread. The server
 * reply decides what happens next. Without the error marker, the response is dropped from the
 * pending list kept by AppHelper; otherwise the error detail is parsed and may deactivate the
 * device and open DeviceActivation.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.DeviceActivation;
import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;
import net.pelsarix.lrs.Checkpoint.data.SurveyAnswerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSurveyResponseAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Used to build the answer structure, for the connectivity check and to start the activation
     * screen from the Volley callback, so it is still needed after onPostExecute returns.
     */
    private final Context context;
    private final AnswersHelper answerHelper;

    public SendSurveyResponseAsyncTask(Context context, AnswersHelper answerHelper) {
        this.context = context;
        this.answerHelper = answerHelper;
    }

    @Override
    protected void onPostExecute(String result) {

        //Delete incomplete response json from phone
        File folder = new File(AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(),
                "incompleteResponseJson");

        // Only plain files directly inside incompleteResponseJson are deleted; subfolders and
        // their contents stay, and a missing folder is skipped.
        if (folder.isDirectory()) {
            String[] children = folder.list();
            for (String aChildren : children) {
                File myFile = new File(folder + File.separator + aChildren);
                if (myFile.exists() && myFile.isFile()) {
                    myFile.delete();
                }
            }
        }

        AppHelper.createAnswerStructure(answerHelper, context);

        CheckInternetConnection cic = new CheckInternetConnection(context);
        SurveyAnswerResponse ansResponse;

        ansResponse = AppHelper.getSurveyAnswerResponse();
        // When online, the response is sent only if it exists and has at least one answer;
        // otherwise nothing is sent or stored on this pass.
        if (cic.isConnectingToInternet()) {
            if (ansResponse != null) {

                ArrayList<AnswersResponse> ansResponseList = new ArrayList<>(ansResponse.getAnswers().getAnsResponseList());

                if (ansResponseList.size() > 0) {

                    final JSONObject json = AppHelper.createAnsResponseJSON(ansResponse);

                    callSendSurveyAnswerAPI(json, ansResponse);
                }
            }

        } else {

            // Offline, the response is written only when createAnsResponseJSON yields a JSON
            // object.
            final JSONObject json = AppHelper.createAnsResponseJSON(ansResponse);

            if (json != null) {
                try {
                    String surveyJson = json.toString();

                    File mediaStorageDir = new File(AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(),
                            "responseJson");

                    // A failed mkdirs is only logged; the write below then fails and is caught by
                    // the outer handler.
                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            Log.d("Checkpoint", "Oops! Failed create checkpoint directory");
                        }
                    }

                    // The file name is the current time in
                    // AppHelper.LAST_CONNECTED_FILE_DATE_FORMAT followed by _response.json. Two
                    // saves that format to the same text share one file, and the later write
                    // replaces the earlier one.
                    String timeStamp = android.text.format.DateFormat.format(
                            AppHelper.LAST_CONNECTED_FILE_DATE_FORMAT, new Date()).toString();
                    File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                            + timeStamp + "_response.json");
                    // Written with the platform default charset; any failure is logged and the
                    // response is not stored.
                    try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                        fos.write(surveyJson.getBytes());
                    }

                } catch (Exception e) {
                    Log.e("Checkpoint", "Error while writing response JSON on device.", e);
                }
            }
        }
    }

    /**
     * No background work happens here; onPostExecute ignores the null result.
     */
    @Override
    protected String doInBackground(String... strings) {

        return null;
    }

    /**
     * Queues a POST of the JSON to the collect endpoint on the app's Volley queue and returns at
     * once, so the outcome arrives later on the listeners. The request body comes from getBody
     * rather than the constructor's null request object. The ansResponse passed in is what gets
     * removed from the pending list on success.
     */
    private void callSendSurveyAnswerAPI(final JSONObject json, final SurveyAnswerResponse ansResponse) {

        try {
            AppController myApp = AppController.getInstance();
            String appURL = myApp.getAppURL();
            String URL;
            // No separator is added, so a base URL ending in / gives the path
            // .../api/v1/surveyresponse/collect.
            URL = appURL + "api/v1/surveyresponse/collect";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                                /* Remove the response from the pending list unless the server reported an error;
                                 * on an error, deactivate the device if the server says so
                                 */
                            if (!response.toString().contains(AppHelper.ERROR_CAP)) {

                                // Any reply whose text lacks AppHelper.ERROR_CAP counts as
                                // success. The shared list is fetched, the sent response is
                                // removed by equals, and the list is stored back.
                                ArrayList<SurveyAnswerResponse> surveyAnswerResponseList = AppHelper.getAnsResponseList();

                                surveyAnswerResponseList.remove(ansResponse);
                                AppHelper.setAnsResponseList(surveyAnswerResponseList);
                            } else {
                                final Gson gson = new GsonBuilder().serializeNulls().create();

                                String errorString = null;
                                try {
                                    errorString = response.getString(AppHelper.ERROR_STRING);
                                } catch (JSONException e) {
                                    Log.e("Checkpoint", "Error while parsing Error JSON.", e);
                                }
                                // If the error field is missing, errorString stays null; Gson
                                // returns null for a null string, so the branch below is skipped.
                                ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);

                                if (error != null) {
                                    errorString = error.getErrorText();

                                    // Deactivation happens when the error text equals
                                    // AppHelper.DEVICE_DEACTIVATED or the code is 1012; any other
                                    // error leaves the response in the pending list.
                                    if (errorString.equals(AppHelper.DEVICE_DEACTIVATED) || error.getCode() == 1012) {
                                        AppHelper.setDeactivate();
                                        Intent deactivate = new Intent(context, DeviceActivation.class);
                                        // NEW_TASK lets a non-activity context start the screen,
                                        // and CLEAR_TASK removes the existing task so the user
                                        // cannot go back to earlier screens.
                                        deactivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        context.startActivity(deactivate);
                                    }
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures are only logged; the response stays pending
                    // because removal happens only in onResponse.
                    Log.e("Checkpoint", "Error: " + error.getMessage());
                }
            }) {

                @Override
                public byte[] getBody() {
                    // The body sent is the raw text of json, encoded with the platform default
                    // charset.
                    String jsonString = json.toString();

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(jsonString);
                    gson.toJson(je);

                    return jsonString.getBytes();
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    "jobj_req");
        } catch (Exception e) {
            Log.e("Checkpoint", "Exception: ", e);
        }
    }
}
