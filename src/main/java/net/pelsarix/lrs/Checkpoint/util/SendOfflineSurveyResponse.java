/*
 * Uploads every response JSON file kept in the cache folder "responseJson", one POST per file in
 * sorted name order, and deletes each file once the server's reply carries no error marker.
 * doInBackground lists and sorts the names and reads each file into one string. It waits ten
 * seconds, then passes the text and path to callSendSurveyAnswerAPI. That method queues a Volley
 * request whose listener either deletes the file or, on a deactivation error, marks the device
 * deactivated and opens DeviceActivation. AppHelper.OFFLINE_STARTED is true from onPreExecute
 * until doInBackground has returned.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.DeviceActivation;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SendOfflineSurveyResponse.
 */
public class SendOfflineSurveyResponse extends AsyncTask<String, Void, String> {

    /** The context. */
    final private Context context;

    /**
     * Instantiates a new send offline survey response.
     *
     * @param context
     *            the context
     */
    public SendOfflineSurveyResponse(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before the background loop starts and cleared in onPostExecute, so
        // it covers all the reading, waiting and queuing.
        AppHelper.OFFLINE_STARTED = true;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        AppHelper.OFFLINE_STARTED = false;
    }

    @Override
    protected String doInBackground(String... params) {

        /*
         * update all offline response Json request
         */

        File mediaStorageDir = new File(context.getCacheDir().getAbsolutePath(), "responseJson");
        // If the folder does not exist the list stays empty, the sort does nothing and no request
        // is made.
        ArrayList<String> fileList = new ArrayList<String>(1);
        if (mediaStorageDir.isDirectory() == true) {
            // list() gives bare file names, so the full path is rebuilt from the folder path for
            // each file below.
            String children[] = mediaStorageDir.list();

            for (String f : children) {
                fileList.add(f);
                Log.d("Checkpoint", "Unsorted LIST== >" + f);
            }
        }
        // The order is by name string, not by number or time: "r10" sorts before "r9".
        Collections.sort(fileList);

        if (fileList.size() > 0) {
            for (String file : fileList) {
                Log.d("Checkpoint", "Sorted LIST== >" + file);
                StringBuffer strBuffer = new StringBuffer();
                String filePath = mediaStorageDir.getAbsolutePath() + File.separator + file;
                Log.d("Checkpoint", "FilePath:" + filePath);
                try {
                    File f = new File(filePath);
                    if (f.exists()) {
                        FileReader fReader = new FileReader(f);
                        BufferedReader bReader = new BufferedReader(fReader);
                        String strLine = null;
                        // readLine drops line terminators, so a file written over several lines is
                        // sent as one joined string.
                        while ((strLine = bReader.readLine()) != null) {
                            strBuffer.append(strLine);
                        }
                        bReader.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Checkpoint", "Error while reading response JSON from device.", e);
                } catch (IOException e) {
                    Log.e("Checkpoint", "Error while reading response JSON from device.", e);
                }
                

                /*
                 * Pause before sending each stored response.
                 */
                try {
                    // The wait runs on the background thread for each file, so n files take at
                    // least 10n seconds; an interrupt is only logged and the send still follows.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.e("Checkpoint", "Thread interrupted in offline Survey mode.", e);
                }

                // A missing, empty or unreadable file is skipped without deletion, so a later run
                // tries it again.
                if (strBuffer != null && strBuffer.length() > 0) {
                    // Send answer json object.

                    callSendSurveyAnswerAPI(strBuffer.toString(), filePath);
                }

            }
        }

        return null;

    }

    /**
     * Call send survey answer api.
     *
     * @param jsonObject
     *            the json object
     * @param filePath
     *            the file path
     */
    private void callSendSurveyAnswerAPI(final String jsonObject, final String filePath) {
        try {
            /* Call the service with only URL. */

            AppController appController = AppController.getInstance();
            final String appURL = appController.getAppURL();
            String URL;
            // The path is appended with no separator, so the base URL must already end with a
            // slash.
            URL = appURL + "api/v1/surveyresponse/collect";

            // The body argument is null; the getBody override below posts the stored text as it
            // is, without parsing it into a JSONObject.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Success is a substring test on the whole reply: any reply whose text
                            // contains ERROR_CAP anywhere is handled as an error and the file is
                            // kept.
                            if (!(response.toString().contains(AppHelper.ERROR_CAP))) {
                                Log.d("Checkpoint", "FILE DELETED: " + filePath);

                                File mediaStorageDir = new File(filePath);
                                if (mediaStorageDir.isFile() == true) {
                                    // Deleting the file is what stops it from being sent again on
                                    // the next run.
                                    mediaStorageDir.delete();
                                }

                                Log.i("Checkpoint", "Response message: " + response.toString());

                            } else {

                                Gson gson = new GsonBuilder().serializeNulls().create();
                                String errorString = null;
                                try {

                                    // The error field holds JSON text, which Gson parses into an
                                    // ErrorDetail below.
                                    errorString = response.getString(AppHelper.ERROR_STRING);

                                } catch (JSONException e) {
                                    Log.e("Checkpoint", "Error while parsing Error JSON.", e);
                                }

                                // If the error field could not be read, errorString and error are
                                // null, and the file is kept for the next send.
                                ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);

                                if (error == null) {
                                    return;
                                }
                                // Either a matching error text or the code alone starts
                                // deactivation.
                                errorString = error.getErrorText();

                                /*
                                 * Set the deactivate flag to true and start the
                                 * deactivation activity.
                                 */
                                if (AppHelper.DEVICE_DEACTIVATED.equals(errorString)
                                        || error.getCode() == 1012) { // Error
                                                                      // Code
                                                                      // 1012 -
                                                                      // Device
                                                                      // has
                                                                      // been
                                                                      // deactivated
                                    AppHelper.setDeactivate();
                                    // NEW_TASK lets the activity start from a non-Activity
                                    // context, and CLEAR_TASK drops the existing back stack.
                                    Intent deactivate = new Intent(context, DeviceActivation.class);
                                    deactivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    context.startActivity(deactivate);
                                    AppHelper.diaglogShown = false;
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures are only logged, so the file stays for a
                            // later run.
                            Log.e("Checkpoint", "Error: " + error.getMessage());
                        }
                    }) {
                @Override
                public byte[] getBody() {

                    // The text is encoded with the platform default charset.
                    return jsonObject.getBytes();
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");

        } catch (Exception e) {
            // A failure while building or queuing one request is logged, and the loop goes on to
            // the next file.
            Log.e("Checkpoint", "Exception: ", e);
        }
    }
}
