/*
 * Collects an activation code, sends it with the device GUID to the server, and on success stores
 * the activation and opens SurveyLaunchScreen. onCreate wires the views: a key listener inserts
 * dashes, a text watcher strips dashes the user typed and enables the activate button only at full
 * length, and touches outside text fields close the keyboard. The button calls
 * callDeviceActivationAPI, which posts a JSON body built in getBody through the shared Volley
 * queue; its response handler either activates the device or shows a red hint.
 * checkDeviceActivation runs in onCreate and onResume and leaves this screen whenever an
 * activation code is already stored.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;

import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;
import net.pelsarix.lrs.Checkpoint.requests.DeviceActivationRequest;
import net.pelsarix.lrs.Checkpoint.requests.RequestObject;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.CheckInternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After App is installed this UI appears to the user. User enters the activation code and once validated, the app is fully activated.
 */
public class DeviceActivation extends MainActivity{

    /**
     * Joined to the base URL with no separator, so the base URL is expected to end with a slash.
     */
    private static final String DEVICE_ACTIVATION_API = "api/product/activate";
    /**
     * Set in initialize; checkDeviceActivation and the network callbacks read it, so initialize
     * must run before either.
     */
    AppController appContext;
    private String activationCode;
    /**
     * Raw text of a successful response, handed to AppHelper.setDeviceActive together with the
     * code.
     */
    protected String activationResponse;
    private Button activateButton;
    private EditText activationCodeInput;
    private EditText connectURL;
    /**
     * Set by the key listener when the minus key is pressed, together with the cursor position at
     * that moment.
     */
    private boolean deleteChar;
    private int positionToDelete;
    /**
     * Shown when a request starts and dismissed on success, on an error response and on a network
     * failure.
     */
    private ProgressDialog progress;
    private EasyTracker easyTracker;
    private static final String TAG = AppController.class.getSimpleName();
    /**
     * Looks up the views and fixes the server URL. The field's current text is stored first, then
     * both the field and AppController's URL are replaced with the connect_url resource and the
     * field is disabled, so the resource value is the URL that requests use.
     */
    void initialize(){
        appContext =(AppController) getApplicationContext();
        activationCodeInput =(EditText) findViewById(R.id.activationCodeInput);
        connectURL = (EditText)findViewById(R.id.connectURL);
        String connectString = connectURL.getText().toString();
        appContext.setAppURL(connectString);
        connectURL.setText(appContext.getString(R.string.connect_url));
        appContext.setAppURL(appContext.getString(R.string.connect_url));
        connectURL.setEnabled(false);
        activateButton =(Button) findViewById(R.id.activate);
        easyTracker = EasyTracker.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_activation);
        initialize();  // Initialize the data members
        EasyTracker.getInstance(this).activityStart(this);
        // Starts at the root layout so every non-text view gets the touch listener that hides the
        // keyboard.
        setupUI(findViewById(R.id.parent));
        progress = new ProgressDialog(this);
        progress.setMessage("Activation in progress..");
        // Not cancelable, so the user cannot dismiss it while the request is still running.
        progress.setCancelable(false);

        checkDeviceActivation();    // An already activated device goes straight to the survey launch screen.

        // This still runs after checkDeviceActivation has called finish(), because finish() does
        // not return early. The helper's onCreate is called directly with the writable database,
        // not left to SQLiteOpenHelper, which calls it only when the database file is first
        // created.
        DatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
        OpenHelperManager.setHelper(helper);
        final SQLiteDatabase db = helper.getWritableDatabase();
        ConnectionSource connectionSource = helper.getConnectionSource();
        helper.onCreate(db, connectionSource);
        // 30 is the normal size; the error paths shrink it to 20 and the key and touch handlers
        // restore it.
        activationCodeInput.setTextSize(30);
        easyTracker.send(MapBuilder.createEvent("Login Screen", "Activate", "Login Screen", null).build());

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or paste bar appears for the code field.
        activationCodeInput.setCustomSelectionActionModeCallback( new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }}
        );

        activationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is disabled on every edit and enabled again at the end only when the
                // text reaches the full activation length.
                activateButton.setBackgroundResource(R.drawable.bg_activation_code);
                activateButton.setEnabled(false);
                // Cursor position after the edit has been applied.
                int cursorPosition = activationCodeInput.getSelectionStart();
                Log.d("Checkpoint", Integer.toString(cursorPosition));
                String currentString = activationCodeInput.getText().toString();
                int length = currentString.length();
                // First group: cursor inside the first three characters. A dash just before the
                // cursor is one the user typed, so it is removed.
                if(length > AppHelper.DEFAULT_ZERO && length <= AppHelper.DEFAULT_ACTIVATION_LENGTH && cursorPosition>AppHelper.DEFAULT_ZERO && length>=cursorPosition && cursorPosition<=AppHelper.DEFAULT_THREE && cursorPosition != AppHelper.DEFAULT_FOUR ){
                    if(currentString.charAt(cursorPosition-AppHelper.DEFAULT_ONE)=='-')
                    {
                        Log.d("Checkpoint", activationCodeInput.getText().toString());
                        // Deleting from the Editable calls afterTextChanged again with the shorter
                        // text, so these checks run once more.
                        activationCodeInput.getText().delete(cursorPosition-AppHelper.DEFAULT_ONE,cursorPosition);
                        currentString = activationCodeInput.getText().toString();
                        Log.d("Checkpoint", activationCodeInput.getText().toString());
                    }
                }
                else if(currentString.length()>AppHelper.DEFAULT_ZERO && currentString.length()<=AppHelper.DEFAULT_ACTIVATION_LENGTH && cursorPosition>AppHelper.DEFAULT_ZERO && currentString.length()>=cursorPosition && currentString.length()>AppHelper.DEFAULT_ZERO && cursorPosition>AppHelper.DEFAULT_FOUR && cursorPosition!=AppHelper.DEFAULT_NINE)
                {
                    if(currentString.charAt(cursorPosition-AppHelper.DEFAULT_ONE)=='-')
                    {
                        Log.d("Checkpoint", activationCodeInput.getText().toString());
                        activationCodeInput.getText().delete(cursorPosition-AppHelper.DEFAULT_ONE,cursorPosition);
                        currentString = activationCodeInput.getText().toString();
                        Log.d("Checkpoint", activationCodeInput.getText().toString());
                    }
                }

                // Final pass: this also catches a dash left before the cursor when the text is
                // shorter than the full length. Lengths 4 and 9 are skipped because a
                // dash the listener just inserted ends the text there.
                if(currentString.length()>0 && currentString.length()<AppHelper.DEFAULT_ACTIVATION_LENGTH && cursorPosition>AppHelper.DEFAULT_ZERO  && currentString.length()>cursorPosition  && currentString.charAt(cursorPosition-AppHelper.DEFAULT_ONE)=='-'&& currentString.length()!=AppHelper.DEFAULT_FOUR && currentString.length()!=AppHelper.DEFAULT_NINE)
                    activationCodeInput.getText().delete(cursorPosition-AppHelper.DEFAULT_ONE,cursorPosition);

                // Length is read from the field again because the deletes above may have shortened
                // it.
                if(activationCodeInput.getText().length()==AppHelper.DEFAULT_ACTIVATION_LENGTH)
                {
                    activateButton.setEnabled(true);
                    activateButton.setBackgroundResource(R.drawable.bg_activation_code_enabled);
                }
            }
        });


        // Copies the field's text into AppController before each change, so the stored URL is the
        // text as it stood before that edit.
        connectURL.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                appContext.setAppURL(connectURL.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Inserts a dash when a key is pressed with the cursor at 3 or 8, building a
        // code shaped like xxx-xxxx-... Delete and left and right arrow keys are excluded so the
        // user can edit and move the cursor.
        activationCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reset on every key so the flag only reflects the latest key.
                deleteChar = false;
                // Any key restores the normal size and clears a red error hint left by a failed
                // activation.
                activationCodeInput.setTextSize(30);
                activationCodeInput.setHint(AppHelper.EMPTY_STRING);
                String currentString = activationCodeInput.getText().toString();
                int length = currentString.length();
                int cursorPosition = activationCodeInput.getSelectionStart();
                Log.v("Checkpoint", " key=" + Integer.toString(keyCode));
                // Records where the cursor was when the minus key was pressed.
                if (keyCode == KeyEvent.KEYCODE_MINUS) {
                    deleteChar = true;
                    positionToDelete = cursorPosition;
                    Log.d("Checkpoint", Integer.toString(cursorPosition));
                }
                // No dash is inserted where one already follows, at a length of 4 or 9.
                if(keyCode!=KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && ( cursorPosition == AppHelper.DEFAULT_THREE || cursorPosition == AppHelper.DEFAULT_EIGHT ) && (length!=AppHelper.DEFAULT_FOUR && length!= AppHelper.DEFAULT_NINE)) {
                    activationCodeInput.getText().insert(cursorPosition, "-");
                }
                // Returning false lets the EditText handle the key as well, so the typed character
                // lands after any dash inserted above.
                return false;
            }
        });

        activateButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus() is null if no view has focus; then no keyboard is open.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // The code is sent exactly as shown in the field, dashes included.
                activationCode = activationCodeInput.getText().toString();

                CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getApplicationContext());

                // Connectivity is checked here and again in callDeviceActivationAPI; the progress
                // dialog is shown only when the device is online.
                if ( checkInternetConnection.isConnectingToInternet() ) {
                    progress.show();
                    callDeviceActivationAPI(activationCode);
                }
                else
                    Toast.makeText(getApplicationContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
            }
        } );

    }

    /**
     * MainActivity.onResume runs first and reloads the survey and helper manager; then a device
     * activated elsewhere is sent on to the launch screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkDeviceActivation();
    }

    /**
     * Redirects whenever any value is stored under ACTIVATION_CODE_STRING, whatever that value is.
     * The second setFlags call replaces the first, so the intent carries only NO_HISTORY and
     * CLEAR_TOP. finish() is called before startActivity, but both still take effect.
     */
    public void checkDeviceActivation(){
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String activeCode = appPreferences.getString(AppHelper.ACTIVATION_CODE_STRING, null);
        if ( activeCode != null ){
            Intent surveyIntent = new Intent(this.getBaseContext(), SurveyLaunchScreen.class);
            surveyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            surveyIntent.putExtra(AppHelper.DEVICE_STATUS_STRING, true);
            surveyIntent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(surveyIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Empty on purpose, so the back key cannot leave the activation screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Walks the view tree depth first and adds a touch listener to every view that is not an
     * EditText. The listener hides the keyboard and returns false, so the touched view still
     * handles the touch itself.
     */
    public void setupUI(View view) {
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    String currentString = activationCodeInput.getText().toString();
                    // Only an empty field is reset, so a code the user has typed keeps its size;
                    // this clears the red hint shown after a failed attempt.
                    if ( currentString.equals(AppHelper.EMPTY_STRING)) {
                        activationCodeInput.setTextSize(30);
                        activationCodeInput.setHint(AppHelper.EMPTY_STRING);
                        activationCodeInput.setHintTextColor(Color.WHITE);
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Returns right away; Volley calls the listeners later on the main thread, which is why they
     * can update views and the dialog directly.
     */
    private void callDeviceActivationAPI(final String activationCode) {

        CheckInternetConnection checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        if ( checkInternetConnection.isConnectingToInternet() ) {
            try {
                // The URL is read at call time, so it uses whatever URL AppController holds when
                // the button is pressed.
                final String URL = appContext.getAppURL() + DEVICE_ACTIVATION_API;

                // The JSON argument is null because the request body comes from the getBody
                // override below.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                        Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Checkpoint", TAG + " : SUCCESS " + appContext.getAppURL() + " => " + response.toString());
                        // Success is decided by the response text not containing ERROR_CAP
                        // anywhere, so that string appearing even inside a value sends the
                        // response to the error branch.
                        if (!response.toString().contains(AppHelper.ERROR_CAP)) {
                            activationResponse = response.toString();
                            // Persists the activation before the launch screen opens, so
                            // checkDeviceActivation redirects on later starts.
                            AppHelper.setDeviceActive(activationResponse, activationCode);

                            easyTracker.send(MapBuilder.createEvent("Activation", "activation", "Activation", null).build());
                            Intent surveyIntent = new Intent(getBaseContext(), SurveyLaunchScreen.class);
                            surveyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            surveyIntent.putExtra(AppHelper.DEVICE_STATUS_STRING, true);
                            AppHelper.isDeviceActive = true;
                            surveyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            progress.dismiss();
                            startActivity(surveyIntent);
                            finish();
                        } else {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.serializeNulls();
                            Gson gson = gsonBuilder.create();

                            String errorBody = null;
                            try {
                                // If the error field is missing, errorBody stays null, the Gson
                                // lookup gives null, and the wrong-code hint is shown.
                                errorBody = response.getString(AppHelper.ERROR_STRING);
                            } catch (JSONException e) {
                                Log.e("Checkpoint", "Error while parsing Error JSON.", e);
                            }

                            ErrorDetail errorDetail = gson.fromJson(errorBody, ErrorDetail.class);
                            // Clearing the text makes the hint visible and, through the text
                            // watcher, disables the activate button.
                            activationCodeInput.setText(AppHelper.EMPTY_STRING);
                            // Code 2006 selects the already-activated hint; any other code, a
                            // missing error field or a failed parse shows the wrong-code hint.
                            if (errorDetail != null && errorDetail.getCode() == 2006) {
                                activationCodeInput.setHint(AppHelper.DEVICE_CODE_ALREADY_ACTIVATED);
                            } else {
                                activationCodeInput.setHint(AppHelper.WRONG_CODE_STRING);
                            }
                            // The hint is shown smaller and in red until the next key or touch
                            // restores size 30.
                            activationCodeInput.setTextSize(20);
                            activationCodeInput.setHintTextColor(Color.RED);
                        }
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {
                    // A network or HTTP failure is shown to the user the same way as a wrong code.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activationCodeInput.setText(AppHelper.EMPTY_STRING);
                        activationCodeInput.setHint(AppHelper.WRONG_CODE_STRING);
                        activationCodeInput.setTextSize(20);
                        activationCodeInput.setHintTextColor(Color.RED);
                        progress.dismiss();
                        Log.e("Checkpoint", "Error: " + error.getMessage());
                    }
                }
                ) {
                    @Override
                    public byte[] getBody() {

                        DeviceActivationRequest deviceActivationRequest = new DeviceActivationRequest();
                        String deviceGUID = appContext.getDeviceGUID();
                        deviceActivationRequest.setDeviceGUID(deviceGUID);
                        deviceActivationRequest.setActivationCode(activationCode);

                        RequestObject requestObject = new RequestObject();
                        requestObject.setRequestObject(deviceActivationRequest);
                        requestObject.setPublicKey(null);

                        GsonBuilder deviceDetailBuilder = new GsonBuilder();
                        deviceDetailBuilder.serializeNulls();
                        Gson deviceDetailGSON = deviceDetailBuilder.create();
                        String requestObjectBody = deviceDetailGSON.toJson(requestObject);
                        Log.d("Checkpoint", "Device Activation Result: " + requestObjectBody);
                        return requestObjectBody.getBytes();
                    }
                } ;
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
            } catch (Exception e) {
                Log.e("Checkpoint", "Exception: ", e);
            }
        } else {
            // The offline path also dismisses the dialog, which onClick shows only when the first
            // check passed.
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
