/*
 * Posts one stored survey-response JSON file to the collect endpoint and deletes it once the reply
 * has no error marker. The path is given to the constructor. doInBackground reads the file into
 * one string and passes it to callSendSurveyAnswerAPI, which queues a Volley request. That
 * request's listener deletes the file, or marks the device deactivated and opens DeviceActivation
 * when the error says so. Unlike the offline sender there is no pause and no OFFLINE_STARTED flag.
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

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.DeviceActivation;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will send the offline json object.
 */
public class SendSurveyResponse extends AsyncTask<String, Void, String> {

    /** The file path. */
    final private String filePath;

    /** The context. */
    final private Context context;

    /**
     * Instantiates a new send survey response.
     *
     * @param filePath
     *            the file path
     * @param context
     */
    public SendSurveyResponse(String filePath, Context context) {
        // The same path is read here and deleted later from the response listener, so it must not
        // change between the two.
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // The buffer starts empty and stays empty if the file is missing or unreadable, which
        // blocks the send below.
        StringBuffer strBuffer = new StringBuffer();
        try {

            File f = new File(filePath);
            if (f.exists()) {
                FileReader fReader = new FileReader(f);
                BufferedReader bReader = new BufferedReader(fReader);
                String strLine = null;
                // Line terminators are dropped, so the lines are joined into one string.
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

        // Nothing is sent for an empty or unread file, and the file is left where it is.
        if (strBuffer != null && strBuffer.length() > 0) {
            // Send answer json object.

            callSendSurveyAnswerAPI(strBuffer.toString());
        }

        return null;
    }

    /**
     * Call send survey answer api.
     *
     * @param jsonObject
     *            the json object
     */
    private void callSendSurveyAnswerAPI(final String jsonObject) {

        try {
            // The whole request body is logged before sending.
            Log.d("Checkpoint", jsonObject);

            /* Call the service with only URL. */

            AppController appController = AppController.getInstance();
            final String appURL = appController.getAppURL();
            String URL;
            // The base URL must end with a slash, because the path is appended directly.
            URL = appURL + "api/v1/surveyresponse/collect";

            // The null body is replaced by getBody below, which posts the raw file text without
            // parsing it.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // The whole reply text is searched for ERROR_CAP; a match anywhere
                            // counts as an error and keeps the file.
                            if (!(response.toString().contains(AppHelper.ERROR_CAP))) {
                                /*
                                 * In this case we need to delete the file
                                 * stored in device.
                                 */

                                File mediaStorageDir = new File(filePath);
                                if (mediaStorageDir.isFile() == true) {
                                    // The file is removed only after a reply without the error
                                    // marker, so a failed send leaves it for a later attempt.
                                    mediaStorageDir.delete();
                                }

                                Log.i("Checkpoint", "Response message: " + response.toString());
                            } else {

                                Gson gson = new GsonBuilder().serializeNulls().create();
                                String errorString = null;
                                try {

                                    // The error field is itself JSON text, which is parsed into an
                                    // ErrorDetail.
                                    errorString = response.getString(AppHelper.ERROR_STRING);

                                } catch (JSONException e) {
                                    Log.e("Checkpoint", "Error while parsing Error JSON.", e);
                                }

                                // A missing error field gives a null error, and the file is
                                // kept.
                                ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);

                                if (error == null) {
                                    return;
                                }
                                // Deactivation happens when either the error text matches or the
                                // code does.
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
                                    // NEW_TASK allows starting from a non-Activity context, and
                                    // CLEAR_TASK removes the existing back stack.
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
                            // Transport and HTTP failures are only logged, and the file is kept.
                            Log.e("Checkpoint", "Error: " + error.getMessage());
                        }
                    }) {
                @Override
                public byte[] getBody() {

                    // Bytes come from the platform default charset.
                    return jsonObject.getBytes();
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");

        } catch (Exception e) {

            // Errors while building or queuing the request are logged, and the file is left
            // unsent.
            Log.e("Checkpoint", "Exception: ", e);

        }
    }
}
