/*
 * Static state and helpers for a survey device: single-row lookups in ORMLite tables, saving the
 * device activation reply, building answer-upload JSON and page-manager notification requests,
 * keypad dialogs that check, set and reset a four-digit PIN, and cache-directory files for survey
 * JSON and an offline image map. createHelperManager must run before most table getters, which use
 * the shared helper without a null check. Answer responses gather in a lazily created static list
 * that createAnswerStructure appends to and getSurveyAnswerResponse reads from its end. Survey
 * lists and the image map live in SurveyAdaptor, which the JSON and file methods fill and read.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.R;
import net.pelsarix.lrs.Checkpoint.SettingsActivity;
import net.pelsarix.lrs.Checkpoint.data.ActivationCode;
import net.pelsarix.lrs.Checkpoint.data.AnswerGUIDStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswerStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.CountryInfo;
import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponseBody;
import net.pelsarix.lrs.Checkpoint.data.PagerInfo;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Space;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyAnswerResponse;
import net.pelsarix.lrs.Checkpoint.data.SurveyAnswers;
import net.pelsarix.lrs.Checkpoint.data.SurveyOptions;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.data.SurveyValidationItem;
import net.pelsarix.lrs.Checkpoint.data.Transmitter;
import net.pelsarix.lrs.Checkpoint.requests.DeviceActivationRequest;
import net.pelsarix.lrs.Checkpoint.requests.RequestObject;
import net.pelsarix.lrs.Checkpoint.requests.RequestSchema;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static utility strings and methods which may be used throughout the app.
 */
public class AppHelper {

  /**
   * Log tag
   */
  public static final String TAG = "Checkpoint";

  /**
   * Default value used in numerous places in the app
   */
  public static final int DEFAULT_FOUR = 4;

  /**
   * Default value used in numerous places in the app
   */
  public static final int DEFAULT_EIGHT = 8;

  /**
   * Deactivation message
   */
  public static String DEVICE_DEACTIVATED =
      "Device has been deactivated";

  /**
   * Message for an activation code that is already in use
   */
  public static String DEVICE_CODE_ALREADY_ACTIVATED = "Device code already in use.";

  /**
   * A default length for activation codes
   */
  public static int DEFAULT_ACTIVATION_LENGTH = 12;

  /**
   * Certain magic numbers seem to appear in the app fairly regularly.  This at least provides
   * meaningful names.
   */
  public static int DEFAULT_THREE = 3;

  /**
   * Certain magic numbers seem to appear in the app fairly regularly.  This at least provides
   * meaningful names.
   */
  public static int DEFAULT_NINE = 9;

  /**
   * Certain magic numbers seem to appear in the app fairly regularly.  This at least provides
   * meaningful names.
   */
  public static int DEFAULT_ONE = 1;

  /**
   * Certain magic numbers seem to appear in the app fairly regularly.  This at least provides
   * meaningful names.
   */
  public static int DEFAULT_ZERO = 0;

  public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

  public static boolean isDeviceActive = false;

  /**
   * Database helper
   */
  private static DatabaseHelper helper;

  /**
   * Keys and text used in preferences, JSON requests and dialogs
   */
  public static String AUTH_TOKEN = "authToken";

  /**
   * Intent extra key under which verificationOfPin hands its AnswersHelper to SettingsActivity.
   */
  public static String ANSWER_HELPER_STRING = "answerHelper";

  /**
   * Preference key for the auth token; createAnsResponseJSON, createAnswerStructure and
   * callNotifyManagerAPI copy its value into requests, and the answer JSON sends it under
   * AUTH_TOKEN. A missing value becomes an empty string.
   */
  public static String AUTH_KEY = "AUTH_KEY";

  public static String NONCE_SMALL = "nonce";

  /**
   * Preference key for the nonce, which the answer JSON sends under the lowercase name
   * NONCE_SMALL.
   */
  public static String NONCE_CAP = "NONCE";

  /**
   * Preference key for the public key; its value goes out under PUBLIC_KEY_SMALL in the answer
   * JSON.
   */
  public static String PUBLIC_KEY_CAP = "PUBLIC_KEY";

  public static String PRIVATE_KEY_CAP = "PRIVATE_KEY";

  public static String ANSWER_GUID_STRING = "answerGuid";

  public static String LOCATION_GUID_STRING = "locationGuid";

  public static String QUESTION_STRING = "question";

  public static String QUESTION_GUID_STRING = "questionGuid";

  public static String QUESTIONS_STRING = "questions";

  public static String SURVEY_GUID_STRING = "surveyGuid";

  public static String SURVEY_NAME_STRING = "surveyName";

  public static String QUESTION_TYPE_STRING = "surveyQuestionType";

  public static String TIME_STAMP_STRING = "timestamp";

  public static String CATEGORY_GUID_STRING = "categoryGuid";

  public static String CATEGORY_NAME_STRING = "categoryName";

  public static String CATEGORY_STRING = "category";

  public static String VALIDATION_STRING = "validation";

  public static String VALIDATION_GUID_STRING = "validationGuid";

  public static String VALIDATION_NAME_STRING = "validationName";

  public static String VALIDATION_ITEMS_STRING = "validationItems";

  public static String VALIDATION_ITEM_GUID_STRING = "validationItemGuid";

  public static String VALIDATION_ITEM_NAME_STRING = "validationItemName";

  public static String VALIDATION_ITEM_CODE_STRING = "validationItemCode";

  public static String SURVEY_PAGE_TYPE = "surveyPageType";

  public static String SURVEY_PAGE_TYPE_GUID = "guid";

  public static String SURVEY_PAGE_TYPE_NAME = "name";

  public static String QUESTION_NUMBER_STRING = "questionNumber";

  public static String SKIPPED_STRING = "skipped";

  public static String OPTIONS_STRING = "options";

  /**
   * Answer JSON field listing every option GUID of the question, in the same order as the labels
   * under OPTIONS_STRING.
   */
  public static String OPTIONS_GUID_STRING = "optionGuids";

  public static String ID_STRING = "id";

  public static String RESPONSES_STRING = "responses";

  /**
   * Answer JSON wrapper holding a random id and the responses array.
   */
  public static String REQUEST_STRING = "requestObject";

  public static String PUBLIC_KEY_SMALL = "publicKey";

  /**
   * Top-level member of server replies: storeSurveyObject reads it as the survey array,
   * storePagerInfoObject as an object holding PAGE_MANAGER_LIST.
   */
  public static String RETURN_OBJECT_STRING = "returnObject";

  public static String PAGE_MANAGER_LIST = "pageManagerList";

  public static String COUNTRY_STRING = "country";

  public static String ACTIVE_CAP = "ACTIVE";

  /**
   * Preference key for the index, in SurveyAdaptor's list, of the survey to activate; read with
   * default 0 and removed by setDeactivate.
   */
  public static String ACTIVE_SURVEY_ID_STRING = "ACTIVE_SURVEY_ID";

  /**
   * Cache subfolder holding SURVEY_JSON_FILE_NAME and IMAGE_MAP_FILE_NAME; setDeactivate deletes
   * the files inside it.
   */
  public static String SURVEY_FOLDER_NAME = "surveyJson";

  public static String FORWARD_SLASH = "/";

  public static String INCOMPLETE_SURVEY_FOLDER_NAME = "incompleteResponseJson";

  public static String SURVEY_STRING = "survey";

  public static String SURVEY_IMAGE_STRING = "survey_image";

  public static String SURVEY_JSON_FILE_NAME = "survey.json";

  /**
   * Despite its extension, this file is read back with ObjectInputStream as a serialized HashMap
   * from GUID to local image path.
   */
  public static String IMAGE_MAP_FILE_NAME = "image.properties";

  public static String ANSWER_STRING = "answer";

  public static String ACCESS_SETTINGS_STRING = "ACCESS SETTINGS";

  public static String WRONG_CODE_STRING = "Wrong code.Try again!";

  public static String ENTER_PIN_STRING = "Enter PIN";

  public static String WRONG_PIN_STRING = "Wrong Pin, Try Again";

  public static String RESET_PIN_STRING = "RESET PIN";

  public static String RE_ENTER_PIN_STRING = "Re-enter PIN";

  public static String ACTIVE_SURVEY_GUID = "ACTIVE_SURVEY_GUID";

  /**
   * Preference key set by setDeviceActive and removed by setDeactivate.
   */
  public static String ACTIVATION_CODE_STRING = "ACTIVATION_CODE";

  public static String STATUS_ID_STRING = "STATUS_ID";

  public static String LOCATION_NAME_STRING = "LOCATION_NAME";

  public static String DEVICE_NAME_STRING = "DEVICE_NAME";

  /**
   * Used by getDateCurrentTimeZone: abbreviated month, day, year, then a 12-hour time (hh)
   * followed by the AM/PM marker (a); the quoted spaces are literal.
   */
  public static String LAST_CONNECTED_DATE_FORMAT = "MMM' 'dd,yyyy -' 'hh:mm:ss a";

  public static String LAST_CONNECTED_FILE_DATE_FORMAT = "yyyy-MM-dd' 'hh:mm:ss";

  public static String LAST_CONNECTED_STRING = "LAST_CONNECTED";

  /**
   * A 24-hour (HH) timestamp with no zone; getCurrentUTCTimeStamp formats it in UTC and appends a
   * colon-separated offset.
   */
  public static String ANSWER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  public static String GMT_FORMAT = "GMT";

  public static String UTC_FORMAT = "UTC";

  /**
   * SimpleDateFormat pattern letter Z, which prints an offset as a sign plus four digits, such as
   * +0100.
   */
  public static String Z_DATE_STRING = "Z";

  public static String COLON = ":";

  public static String SURVEY_INDEX_STRING = "SURVEY_INDEX";

  public static String UTF_EIGHT_STRING = "UTF-8";

  public static String QUESTION_COUNT_STRING = "QUESTION_COUNT";

  /**
   * Several server flags arrive as strings; they count as set only when exactly equal to this
   * value, compared case-sensitively.
   */
  public static String BOOLEAN_TRUE_STRING = "true";

  public static String ACTIVE_SURVEY_OBJECT_STRING = "activeSurveyObject";

  /**
   * String indicating status for the device
   */
  public static String DEVICE_STATUS_STRING = "deviceStatus";

  /**
   * String representing a blank string
   */
  public static String EMPTY_STRING = "";

  /**
   * All answer responses
   */
  private static ArrayList<SurveyAnswerResponse> ansResponseList;

  /**
   * Collection of all questions in a survey
   */
  public static Collection<SurveyQuestion> questionList;

  /**
   * Boolean indicating whether the first survey has been loaded
   */
  public static boolean loadedFirstSurvey = false;

  /**
   * Boolean indicating whether all surveys have been saved
   */
  public static boolean allSurveySaved = false;

  /**
   * Boolean indicating whether the transmitter check has started
   */
  public static boolean transmitterCheckStarted = false;

  public static boolean OFFLINE_STARTED = false;

  /**
   * Boolean indicating whether or not a dialogue is shown
   */
  public static boolean diaglogShown = false;

  /**
   * Next pager request ID
   */
  private static int pagerRequestID = 1;

  public static String ERROR_STRING = "errorDetail";

  /**
   * setDeviceActive treats any reply containing this text anywhere as an error.
   */
  public static String ERROR_CAP = "ERROR";

  public static String WIFI_SSID = "WIFI_SSID";

  public static String QUESTION_INDEX_STRING = "QUESTION_INDEX";

  /**
   * Initializes the question list and obtains the database helper.
   */
  public static void createHelperManager(Context context) {
    // Created only once, with capacity 1, so calling this again keeps any questions already added.
    if (questionList == null) {
      questionList = new ArrayList<SurveyQuestion>(1);
    }

    // OpenHelperManager hands out one shared DatabaseHelper and counts each getHelper call;
    // keeping it here lets the static getters below reach the database without a Context.
    helper = OpenHelperManager.getHelper(context,
        DatabaseHelper.class);
  }

  /**
   * Getter for the database connection.
   * 
   * @return Connection to the SQLite database.
   */
  public static DatabaseHelper getDatabaseHelper() {
    // Null until createHelperManager has run; setDeactivate checks for that case before dropping
    // tables.
    return helper;
  }

  /**
   * Returns the PIN row only when the Pin table holds exactly one row; an empty table, several
   * rows, a query failure or a missing helper all give null. verificationOfPin compares against it
   * and storePin updates it.
   */
  public static Pin getPinCode() {
    Pin pin = null;

    if (helper != null) {
      try {
        Dao<Pin, Integer> dao =
            helper.getPinDao();
        List<Pin> pinList = dao.queryForAll();
        if (pinList.size() == 1) {
          pin = pinList.get(0);
        }
      } catch (SQLException e) {
        Log.e(TAG, "Error while fetching data from Pin table.", e);
      }
    }

    return pin;
  }

  /**
   * Same exactly-one-row rule as getPinCode, but without the null check on helper, so
   * createHelperManager must have run.
   */
  public static Transmitter getTransmitterCode() {
    Transmitter transmitter = null;
    try {
      Dao<Transmitter, Integer> dao =
          helper
              .getTransmitterDao();
      List<Transmitter> transmitterList = dao.queryForAll();
      if (transmitterList.size() == 1) {
        transmitter = transmitterList.get(0);
      }
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from Transmitter table.", e);
    }
    return transmitter;
  }

  /**
   * Unlike the single-row getters, any number of rows is accepted and the last one returned by
   * queryForAll is taken; an empty table gives null.
   */
  public static CountryInfo getCountryInfo() {
    CountryInfo countryInfo = null;
    try {
      Dao<CountryInfo, Integer> dao =
          helper
              .getCountryInfoDao();
      List<CountryInfo> countryInfoList = dao.queryForAll();
      if (countryInfoList.size() > 0) {
        countryInfo = countryInfoList.get(countryInfoList.size() - 1);
      }
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from country table.", e);
    }
    return countryInfo;
  }

  /**
   * Returns the stored activation reply only when exactly one row exists; storeActivationResponse
   * relies on this to update that row rather than add another. The result, or null, is logged at
   * debug level.
   */
  public static DeviceActivationResponse getDeviceActivationResponse() {
    DeviceActivationResponse deviceActiveResponse = null;
    try {
      Dao<DeviceActivationResponse, Integer> dao =
          helper
              .getDeviceActivationResponseDao();
      List<DeviceActivationResponse> deviceActivationResponseList = dao.queryForAll();
      if (deviceActivationResponseList.size() == 1) {
        deviceActiveResponse = deviceActivationResponseList.get(0);
      }
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from DeviceActivationResponse table.", e);
    }
    Log.d(TAG, "deviceActiveResponse="
        + (deviceActiveResponse == null ? "null" : deviceActiveResponse.toString()));

    return deviceActiveResponse;
  }

  /**
   * Same exactly-one-row rule; callNotifyManagerAPI reads the device GUID and space GUID from this
   * row.
   */
  public static DeviceActivationResponseBody getDeviceActivationResponseBody() {
    DeviceActivationResponseBody deviceActiveResponseBody = null;
    try {
      Dao<DeviceActivationResponseBody, Integer> dao =
          helper
              .getDeviceActivationResponseBodyDao();

      List<DeviceActivationResponseBody> activeSurveysList = dao.queryForAll();
      if (activeSurveysList.size() == 1) {
        deviceActiveResponseBody = activeSurveysList.get(0);
      }
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from DeviceActivationResponseBody table.", e);
    }
    return deviceActiveResponseBody;
  }

  /**
   * Takes the last Space row; storeActivationResponse calls it again after saving so the body
   * links to the stored instance.
   */
  public static Space getSpace() {
    Space space = null;
    try {
      Dao<Space, Integer> dao =
          helper.getSpaceDao();

      List<Space> spaceList = dao.queryForAll();

      if (spaceList.size() > 0) {
        space = spaceList.get(spaceList.size() - 1);
      }

    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from Space table.", e);
    }
    return space;
  }

  /**
   * @param jsonResponse
   */
  public static void storeSurveyObject(String jsonResponse) {

    // Parses the reply as a generic tree, turns its RETURN_OBJECT_STRING array into surveys and
    // replaces SurveyAdaptor's list with them. Malformed JSON is logged and leaves the list as it
    // was; only JsonParseException is caught here.
    Gson gson = new GsonBuilder().serializeNulls().create();
    try {
      // convert the input to JSON.
      JsonElement jelem = gson.fromJson(jsonResponse, JsonElement.class);
      JsonObject jsonObj = jelem.getAsJsonObject();
      // get response object from the JSON.
      ArrayList<Survey> surveyList =
          Survey.createSurveyCollection(jsonObj
              .getAsJsonArray(RETURN_OBJECT_STRING), null);

      SurveyAdaptor.getInstance().setSurveyList(surveyList);

    } catch (JsonParseException e) {
      Log.e(TAG, "Exception: ", e);
    }
  }

  /**
   * Finds the survey to show: from the in-memory list if it has any, otherwise by loading the
   * cached survey JSON and image map from disk. Returns null when nothing is in memory and no
   * survey file exists.
   */
  public static Survey getActiveSurveyOnDeviceFromJSON() {

    Survey survey = null;
    int index = 0;
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()
            .getApplicationContext());
    // Fallback index when no survey in memory is flagged as on the device, and the index marked
    // active after a disk load.
    index = prefs.getInt(ACTIVE_SURVEY_ID_STRING, 0);

    ArrayList<Survey> surveyList = SurveyAdaptor.getInstance().getSurveyList();

    if (surveyList.size() > 0) {

      // The first survey flagged as on the device wins over the stored index. Example: flags
      // false, true, true pick index 1.
      for (int i = 0; i < surveyList.size(); i++) {
        if (surveyList.get(i).isStatusOnDevice()) {
          index = i;
          break;
        }
      }
      survey = surveyList.get(index);
      return survey;
    }

    // Reached only when the list in memory is empty.
    FileReader fReader;
    try {
      Log.d(TAG, "FILE READING");
      fReader =
          new FileReader(new File(AppController.getInstance().getApplicationContext()
              .getCacheDir().getAbsolutePath()
              + File.separator + SURVEY_FOLDER_NAME, SURVEY_JSON_FILE_NAME));
      BufferedReader bReader = new BufferedReader(fReader);
      StringBuffer strBuffer = new StringBuffer();
      String strLine;
      // Lines are joined without separators, which leaves JSON meaning intact since line breaks
      // there are only whitespace.
      while ((strLine = bReader.readLine()) != null) {
        strBuffer.append(strLine);
      }
      bReader.close();
      try {
        String filePath =
            AppController
                .getInstance()
                .getApplicationContext()
                .getCacheDir()
                .getAbsolutePath()
                + File.separator
                + SURVEY_FOLDER_NAME
                + File.separator
                + IMAGE_MAP_FILE_NAME;
        File file = new File(filePath);
        HashMap<String, String> hashFromFile = null;
        // The map file is optional; when present, its contents replace SurveyAdaptor's image map
        // before the surveys are parsed.
        if (file.exists() && file.getTotalSpace() > 0) {
          FileInputStream fileStream = new FileInputStream(file);
          // An empty file is skipped without opening an ObjectInputStream, whose constructor reads
          // a stream header; the map then handed to SurveyAdaptor is null.
          if (fileStream.available() > 0) {
            ObjectInputStream objectStream = new ObjectInputStream(fileStream);
            hashFromFile = (HashMap<String, String>) objectStream.readObject();
            objectStream.close();
          }
          fileStream.close();
          SurveyAdaptor.getInstance().setOfflineImageMap(hashFromFile);
        }
      } catch (ClassNotFoundException e) {
        Log.e(TAG, "Error while copying hash map from Map file.", e);
      }
      if (strBuffer != null) {
        Log.d(TAG, strBuffer.toString());
        storeSurveyObject(strBuffer.toString());
      }
      // Re-read because storeSurveyObject replaced the adaptor's list. Every survey is cleared as
      // on-device, then the one at the stored index is flagged, so the next call finds it in
      // memory through the loop above.
      surveyList = SurveyAdaptor.getInstance().getSurveyList();
      if (surveyList.size() > 0) {
        SurveyAdaptor.deactivateAllSurveys();
        SurveyAdaptor.setStatusOnDevice(index, true);
        survey = surveyList.get(index);
      }

    } catch (FileNotFoundException e) {
      // No stored survey file; no survey is returned.
    } catch (IOException e) {
      Log.e(TAG, "Error while reading Survey json file from device.", e);
    }

    return survey;
  }

  /**
   * @param ansResponse
   * @return
   */
  public static JSONObject createAnsResponseJSON(SurveyAnswerResponse ansResponse) {
    // convert list to JSON object.
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()
            .getApplicationContext());

    // Builds { authToken, nonce, publicKey, requestObject: { id, responses[] } }, one responses
    // entry per answer in ansResponse. Credentials come from preferences, empty when unset. Any
    // exception is logged and the object built so far is returned, possibly without requestObject.
    JSONObject jsonMainObject = new JSONObject();
    try {
      jsonMainObject.put(AUTH_TOKEN, prefs.getString(AUTH_KEY, EMPTY_STRING));
      jsonMainObject.put(NONCE_SMALL, prefs.getString(NONCE_CAP, EMPTY_STRING));

      jsonMainObject.put(PUBLIC_KEY_SMALL, prefs.getString(PUBLIC_KEY_CAP, EMPTY_STRING));

      JSONObject requestObjectJSON = new JSONObject();

      // Copied into a list so answers can be read by position.
      ArrayList<AnswersResponse> ansResponseList =
          new ArrayList<AnswersResponse>(ansResponse.getAnswers().getAnsResponseList());

      JSONArray ansJsonArray = new JSONArray();

      JSONArray ansStringJsonArray;

      for (int i = 0; i < ansResponseList.size(); i++) {
        JSONObject answer = new JSONObject();
        AnswersResponse answerResponse = ansResponseList.get(i);
        ansStringJsonArray = new JSONArray();
        // A null answer list still yields an empty answer array, so every entry carries the field.
        if (answerResponse.getAnswerList() != null) {

        ArrayList<AnswerStringCollection> ansStringList =
            new ArrayList<AnswerStringCollection>(answerResponse.getAnswerList());
        if (ansStringList != null) {
          if (ansStringList.size() > 0) {
            for (int k = 0; k < ansStringList.size(); k++) {
              ansStringJsonArray.put(ansStringList.get(k).getStrObject());
            }
          }
        }
        }
        answer.put(ANSWER_STRING, ansStringJsonArray);
        JSONArray ansGUIDStringJSONArray = new JSONArray();
        if (answerResponse.getAnswerGuidList() != null) {
          ArrayList<AnswerGUIDStringCollection> ansGUIDStringList =
              new ArrayList<AnswerGUIDStringCollection>(answerResponse.getAnswerGuidList());
          if (ansGUIDStringList != null) {
            if (ansGUIDStringList.size() > 0) {
              for (int k = 0; k < ansGUIDStringList.size(); k++) {
                ansGUIDStringJSONArray.put(ansGUIDStringList.get(k).getStrObject());
              }
            }
          }
        }
        answer.put(ANSWER_GUID_STRING, ansGUIDStringJSONArray);
        // org.json drops a key when put with null, so any of these getters returning null leaves
        // that field out of the entry.
        answer.put(LOCATION_GUID_STRING, answerResponse.getLocationGuid());
        answer.put(LOCATION_NAME_STRING, answerResponse.getLocationName());
        answer.put(QUESTION_STRING, answerResponse.getQuestion());
        answer.put(QUESTION_GUID_STRING, answerResponse.getQuestionGuid());
        answer.put(SURVEY_GUID_STRING, answerResponse.getSurveyGuid());
        answer.put(SURVEY_NAME_STRING, answerResponse.getSurveyName());
        answer.put(QUESTION_TYPE_STRING, answerResponse.getSurveyQuestionType());
        answer.put(TIME_STAMP_STRING, answerResponse.getTimestamp());
        // The question object id is used as a position in the current survey's question list,
        // which must be an ArrayList holding that index; that question supplies page type, display
        // order, options and validation.
        int questionIndex = answerResponse.getQuestionObjectID();
        Survey currentSurvey = ansResponse.getCurrentSurvey();
        ArrayList<SurveyQuestion> questionList =
            (ArrayList<SurveyQuestion>) currentSurvey.getQuestions();
        SurveyQuestion question = questionList.get(questionIndex);
        JSONObject surveyPageType = new JSONObject();
        surveyPageType.put(SURVEY_PAGE_TYPE_GUID, question.getSurveyPageType().getGuid());
        surveyPageType.put(SURVEY_PAGE_TYPE_NAME, question.getSurveyPageType().getName());
        answer.put(SURVEY_PAGE_TYPE, surveyPageType);
        answer.put(SKIPPED_STRING, answerResponse.isSkip());
        answer.put(QUESTION_NUMBER_STRING, question.getDisplayOrder());
        // Labels and GUIDs go into two parallel arrays in the same order, so options[i] belongs
        // with optionGuids[i].
        Collection<SurveyOptions> options = question.getOptionList();
        ArrayList<SurveyOptions> optionList = new ArrayList<SurveyOptions>(options);
        JSONArray optionListJsonArray = new JSONArray();
        for (int j = 0; j < optionList.size(); j++) {
          optionListJsonArray.put(optionList.get(j).getLabel());
        }
        answer.put(OPTIONS_STRING, optionListJsonArray);
        JSONArray optionGUIDListJsonArray = new JSONArray();
        for (int j = 0; j < optionList.size(); j++) {
          optionGUIDListJsonArray.put(optionList.get(j).getGuid());
        }
        answer.put(OPTIONS_GUID_STRING, optionGUIDListJsonArray);

        // The validation block appears only for questions that have one.
        if (question.getSurveyValidation() != null) {
          JSONObject validation = new JSONObject();
          validation.put(VALIDATION_GUID_STRING, question.getSurveyValidation().getGuid());
          validation.put(VALIDATION_NAME_STRING, question.getSurveyValidation()
              .getName());

          JSONArray validationItems = new JSONArray();

          // Attached before it is filled; org.json keeps the array instance itself, so items put
          // afterwards still appear in the output.
          validation.put(VALIDATION_ITEMS_STRING, validationItems);

          for (SurveyValidationItem item : question.getSurveyValidation()
              .getSurveyValidationItems()) {
            JSONObject itemJSON = new JSONObject();

            itemJSON.put(VALIDATION_ITEM_GUID_STRING, item.getGuid());
            itemJSON.put(VALIDATION_ITEM_NAME_STRING, item.getName());
            itemJSON.put(VALIDATION_ITEM_CODE_STRING, item.getCode());

            JSONObject categoryJSON = new JSONObject();

            // Items without a category get no category field.
            if (item.getSurveyValidationCategory() != null) {
              categoryJSON.put(CATEGORY_GUID_STRING, item.getSurveyValidationCategory()
                  .getGuid());
              categoryJSON.put(CATEGORY_NAME_STRING, item.getSurveyValidationCategory()
                  .getName());

              itemJSON.put(CATEGORY_STRING, categoryJSON);
            }
            validationItems.put(itemJSON);
          }
          answer.put(VALIDATION_STRING, validation);
        }
        ansJsonArray.put(answer);
      }

      // A fresh random id on each call, so building twice from the same answers gives two
      // different request ids.
      UUID guidForAnswer = UUID.randomUUID();
      requestObjectJSON.put(ID_STRING, guidForAnswer.toString());
      requestObjectJSON.put(RESPONSES_STRING, ansJsonArray);
      jsonMainObject.put(REQUEST_STRING, requestObjectJSON);

    } catch (Exception e) {
      Log.e(TAG, "Error while creating request JSON .", e);
    }
    return jsonMainObject;
  }

  /**
   * Ask the user for their PIN code.  If entered correctly, bring the user to the
   * settings menu.  If the user has selected the "RESET" button, ask the user for
   * their activation code and let them set a new PIN.
   * 
   * @param context
   * @param answerHelperObj
   */
  public static void verificationOfPin(final Context context,
      final AnswersHelper answerHelperObj) {
    // The stored PIN is read once, when the dialog is built, and the keypad handler compares
    // against this object.
    final Dialog pinDialog = new Dialog(context);

    final Pin pinCode = getPinCode();

    // Create and display the dialog.
    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    pinDialog.setContentView(R.layout.pin_dialog);
    pinDialog.setCancelable(false);

    final RelativeLayout enterPinLayout =
        (RelativeLayout) pinDialog.findViewById(R.id.layout);
    enterPinLayout.setBackgroundColor(Color.DKGRAY);

    TextView title = (TextView) pinDialog.findViewById(R.id.title);
    title.setText(ACCESS_SETTINGS_STRING);

    Button reset = (Button) pinDialog.findViewById(R.id.reset);
    // Made visible here to offer the activation-code route; addPin uses the same layout and gives
    // this button a different job.
    reset.setVisibility(View.VISIBLE);
    reset.setOnClickListener(new View.OnClickListener() {
      boolean deleteChar = false;
      int positionToDelete = -1;

      /**
       * Ask for the activation code so the PIN can be reset.
       */
      @Override
      public void onClick(View v) {
        // The PIN dialog is only dismissed, not discarded, so cancelling the reset dialog can show
        // it again.
        pinDialog.dismiss();
        final Dialog resertDialog = new Dialog(context);

        resertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resertDialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(Color.TRANSPARENT));
        resertDialog.setContentView(R.layout.reset_pin);
        resertDialog.setCancelable(false);
        resertDialog.show();
        final EditText activationCodeInput =
            (EditText) resertDialog.findViewById(R.id.activationCodeInput);
        activationCodeInput.setText(EMPTY_STRING);
        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so the cut, copy and paste bar never appears for this field.
        activationCodeInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
          }
        });
        activationCodeInput.addTextChangedListener(new TextWatcher() {
          public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
          }

          public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
          }

          // Strips dashes the user puts outside the two separator places. Deleting from the
          // Editable calls this method again, and the calls stop once no stray dash sits before
          // the cursor.
          public void afterTextChanged(Editable arg0) {
            int cursorPosition = activationCodeInput.getSelectionStart();
            String str = activationCodeInput.getText().toString();
            int length = str.length();

            // First case, cursor in the first three positions: a dash just before it is removed,
            // so "12-" becomes "12".
            if (length > DEFAULT_ZERO && length <= DEFAULT_ACTIVATION_LENGTH && cursorPosition > DEFAULT_ZERO
                && length >= cursorPosition && cursorPosition <= DEFAULT_THREE && cursorPosition != DEFAULT_FOUR) {
              if (str.charAt(
                  cursorPosition -
                  DEFAULT_ONE)
                  == '-') {
                Log.d(TAG,
                    "Activation Code length: " + activationCodeInput.getText().length());
                activationCodeInput.getText().delete(
                    cursorPosition -
                    DEFAULT_ONE, cursorPosition);

                str = activationCodeInput.getText().toString();
                Log.d(TAG,
                    "Activation Code length: " + activationCodeInput.getText().length());
              }
            } else if (str.length() > DEFAULT_ZERO && str.length() <= DEFAULT_ACTIVATION_LENGTH
                && cursorPosition > DEFAULT_ZERO && str.length() >= cursorPosition) {
              if (str.length() > DEFAULT_ZERO) {
                if (cursorPosition > DEFAULT_FOUR && cursorPosition != DEFAULT_NINE) {
                  if (str.charAt(
                      cursorPosition -
                      DEFAULT_ONE)
                      == '-') {
                    Log.d(TAG,
                        "Activation Code length:" + activationCodeInput.getText().length());
                    activationCodeInput.getText().delete(
                        cursorPosition -
                        DEFAULT_ONE, cursorPosition);

                    str = activationCodeInput.getText().toString();
                    Log.d(TAG,
                        "Activation Code length:" + activationCodeInput.getText().length());
                  }
                }
              }
            }
            // Third case: a dash just before the cursor inside the text is removed unless the text
            // is exactly 4 or 9 characters long.
            if (str.length() > DEFAULT_ZERO && str.length() < DEFAULT_ACTIVATION_LENGTH && cursorPosition > DEFAULT_ZERO
                && str.length() > cursorPosition) {
              if (str.charAt(cursorPosition - DEFAULT_ONE) == '-') {
                if (str.length() != DEFAULT_FOUR && str.length() != DEFAULT_NINE) {
                  activationCodeInput.getText().delete(
                      cursorPosition -
                      DEFAULT_ONE, cursorPosition);
                }
              }
            }
          }
        });
        activationCodeInput.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            /*
             * Inserts a dash at the separator positions when a key other than
             * delete or left/right is pressed.
             */
            deleteChar = false;
            // Every key also restores the text size and clears any wrong-code hint, so the field
            // looks normal again once the user types.
            activationCodeInput.setTextSize(20.0F);
            activationCodeInput.setHint(EMPTY_STRING);
            String str =
                activationCodeInput.getText().toString();
            int length = str.length();
            int cursorPosition =
                activationCodeInput.getSelectionStart();
            Log.v(TAG,
                " key=" + Integer.toString(keyCode));
            // The cursor position is recorded when the user types a dash.
            if (keyCode == KeyEvent.KEYCODE_MINUS) {
              deleteChar = true;
              positionToDelete = cursorPosition;
              Log.d(TAG,
                  "SELECTION CODE: " + Integer.toString(cursorPosition));
            }
            // Any key other than delete, D-pad left and D-pad right at cursor position 3 or 8
            // inserts a separator dash, unless one already follows there, so codes follow a
            // "xxx-xxxx-xxxx" style layout. Returning false lets the key continue to the field as
            // normal.
            if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
              // Example: with "123" entered and the cursor at 3, a digit key first inserts a dash,
              // and the typed character then follows it, giving "123-4".
              if (cursorPosition == DEFAULT_THREE || cursorPosition == DEFAULT_EIGHT) {
                // No dash is added while the text is exactly 4 or 9 characters long.
                if (length != DEFAULT_FOUR && length != DEFAULT_NINE) {
                  activationCodeInput.getText().insert(cursorPosition, "-");
                }
              }
            }
            return false;
          }
        });

        /*
         * Dialog Window
         */
        Window window = resertDialog.getWindow();
        window.setLayout(AppController.getInstance().getResetDialogueSize(),
            LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        Button cancelButton =
            (Button) resertDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
          /**
           * The user has hit cancel.
           */
          @Override
          public void onClick(View v) {
            resertDialog.cancel();
            pinDialog.show();
          }
        });

        Button confirmButton =
            (Button) resertDialog.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // obtain the text
            String enteredCode = activationCodeInput.getText().toString();
            // Compares the typed text, dashes included, exactly with the newest stored activation
            // code; with no code stored every attempt fails.
            ActivationCode code = getActivationCode();
            if (code != null && enteredCode.equals(code.getActivationCode())) {
              // A match opens addPin in reset mode, which stores the new PIN over the old row.
              addPin(context, true);
              resertDialog.dismiss();
            } else {
              activationCodeInput.setText(EMPTY_STRING);
              activationCodeInput.setHintTextColor(Color.RED);
              activationCodeInput.setHint(WRONG_CODE_STRING);

              resertDialog.show();
            }
          }
        });
      }
    });

    ImageButton btn_cancel = (ImageButton) pinDialog.findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pinDialog.cancel();
      }
    });

    ImageButton buttonDelete =
        (ImageButton) pinDialog.findViewById(R.id.buttonDeleteBack);
    buttonDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Backspace drops the last digit shown; nothing happens on an empty box.
        TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
        String userEntered = pinBox.getText().toString();
        if (userEntered != null && userEntered.length() > 0) {
          userEntered = userEntered.substring(0, userEntered.length() - 1);
          pinBox.setText(userEntered);
        }
      }
    });

    /*
     * Set an OnClick listener for each number on the keypad
     *
     */
    View.OnClickListener pinButtonHandler = new View.OnClickListener() {
      // Handler state lives in the listener and lasts as long as this dialog; oldInnerPin holds
      // the parsed attempt, or -1 while none is complete.
      String userEntered = EMPTY_STRING;
      int oldInnerPin = -1;
      TextView statusView = null;
      AnswersHelper answerHelper = answerHelperObj;

      @Override
      public void onClick(View v) {
        Button pressedButton = (Button) v;
        TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
        statusView = (TextView) pinDialog.findViewById(R.id.status_message);

        userEntered = pinBox.getText().toString();
        // Digits are appended only while the box holds at most four characters; each complete
        // attempt clears it.
        if ((userEntered != null) && (userEntered.length() <= 4)) {
          /*
           * Reset the PIN display colour and status text.
           */
          enterPinLayout.setBackgroundColor(Color.DKGRAY);
          statusView.setText(ENTER_PIN_STRING);

          /*
           * Append the pressed digit to the display.
           */
          userEntered += pressedButton.getText();

          // The box is the only record of typed digits: each click rereads it, so edits made by
          // the delete button are honoured.
          pinBox.setText(String.valueOf(userEntered));
          Log.v(TAG, "User entered digits=" + userEntered.length());

          /*
           * If this is the 4th character we've entered...
           */
          if (userEntered.length() == 4) {
            /*
             * If this is our 1st PIN entered...
             */
            if (oldInnerPin == -1) {
              // Parsed as an int, so leading zeros vanish: "0123" becomes 123 and matches a stored
              // PIN of 123, which is also how addPin stores "0123".
              oldInnerPin = Integer.parseInt(userEntered);
              userEntered = EMPTY_STRING;
            }

            /*
             * If the PIN matches, open the settings; otherwise show an error
             * and start over.
             */
            if ((oldInnerPin != -1) && (oldInnerPin == pinCode.getPin())) {

              enterPinLayout.setBackgroundResource(R.color.pin_correct);
              // The green background shows briefly: the dialog closes after 100 ms, while the
              // settings screen is started at once.
              Handler handlerInner = new Handler();
              handlerInner.postDelayed(new Runnable() {
                public void run() {
                  pinDialog.dismiss();
                }
              }, 100);

              Intent settingsAction = new Intent(context, SettingsActivity.class);
              settingsAction.putExtra(ANSWER_HELPER_STRING, answerHelper);
              context.startActivity(settingsAction);
            } else {
              // Both arms of the conditional yield -1, so the next four digits start a new
              // attempt.
              oldInnerPin = (oldInnerPin == -1 ? oldInnerPin : -1);
              statusView.setText(WRONG_PIN_STRING);
              enterPinLayout.setBackgroundColor(Color.RED);
              userEntered = EMPTY_STRING;
              pinBox.setText(EMPTY_STRING);
              // Shown again and re-sized so the red error state stays visible over the cleared
              // box.
              pinDialog.show();

              /*
               * Dialog Window
               */
              Window window = pinDialog.getWindow();
              window.setLayout(AppController.getInstance().getDialgueSize(),
                  LayoutParams.WRAP_CONTENT);
              window.setGravity(Gravity.CENTER);
            }
          }
        }
      }
    };

    /*
     * Associate each button with OnClickListener.
     */
    Button button0 = (Button) pinDialog.findViewById(R.id.button0);
    button0.setOnClickListener(pinButtonHandler);
    Button button1 = (Button) pinDialog.findViewById(R.id.button1);
    button1.setOnClickListener(pinButtonHandler);
    Button button2 = (Button) pinDialog.findViewById(R.id.button2);
    button2.setOnClickListener(pinButtonHandler);
    Button button3 = (Button) pinDialog.findViewById(R.id.button3);
    button3.setOnClickListener(pinButtonHandler);
    Button button4 = (Button) pinDialog.findViewById(R.id.button4);
    button4.setOnClickListener(pinButtonHandler);
    Button button5 = (Button) pinDialog.findViewById(R.id.button5);
    button5.setOnClickListener(pinButtonHandler);
    Button button6 = (Button) pinDialog.findViewById(R.id.button6);
    button6.setOnClickListener(pinButtonHandler);
    Button button7 = (Button) pinDialog.findViewById(R.id.button7);
    button7.setOnClickListener(pinButtonHandler);
    Button button8 = (Button) pinDialog.findViewById(R.id.button8);
    button8.setOnClickListener(pinButtonHandler);
    Button button9 = (Button) pinDialog.findViewById(R.id.button9);
    button9.setOnClickListener(pinButtonHandler);

    // Shown before its window is sized; the width comes from AppController and the height wraps
    // the content.
    pinDialog.show();

    /*
     * Dialog Window
     */
    Window window = pinDialog.getWindow();
    window.setLayout(AppController.getInstance().getDialgueSize(),
        LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
  }

  /**
   * @param answerHelper
   * @param applicationContext
   */
  public static void createAnswerStructure(AnswersHelper answerHelper, Context applicationContext) {
    // Snapshots the credentials and the helper's current survey and answers into a new
    // SurveyAnswerResponse and appends it to the static list, where getSurveyAnswerResponse finds
    // it as the last entry.
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(applicationContext);
    String publicKey = prefs.getString(PUBLIC_KEY_CAP, EMPTY_STRING);
    String authKey = prefs.getString(AUTH_KEY, EMPTY_STRING);
    String nonce = prefs.getString(NONCE_CAP, EMPTY_STRING);
    SurveyAnswerResponse ansResponse = new SurveyAnswerResponse();
    ansResponse.setAuthToken(authKey);
    ansResponse.setNonce(nonce);
    ansResponse.setPublicKey(publicKey);
    ansResponse.setCurrentSurvey(answerHelper.getCurrentSurvey());
    ansResponse.setAnswers(SurveyAnswers.createSurveyAnswersCollection(answerHelper));
    ArrayList<SurveyAnswerResponse> ansList = getAnsResponseList();
    ansList.add(ansResponse);
    // getAnsResponseList returns the live list, so this stores the same list back.
    setAnsResponseList(ansList);
  }

  /**
   * Shows a dialog that asks for a new PIN twice and stores it when both entries match.
   * 
   * @param context
   * @param isReset
   */
  public static void addPin(final Context context, final boolean isReset) {
    // Same keypad layout as verificationOfPin, but the digits are entered twice and stored only if
    // both entries match.
    final Dialog pinDialog = new Dialog(context);

    // Create and display the dialog.
    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    pinDialog.setContentView(R.layout.pin_dialog);
    pinDialog.setCancelable(false);

    final RelativeLayout enterPinLayout =
        (RelativeLayout) pinDialog.findViewById(R.id.layout);
    ImageButton buttonDelete =
        (ImageButton) pinDialog.findViewById(R.id.buttonDeleteBack);
    enterPinLayout.setBackgroundColor(Color.DKGRAY);

    // In reset mode the title reads RESET PIN; otherwise the layout's own title stays.
    if (isReset) {
      TextView title = (TextView) pinDialog.findViewById(R.id.title);
      title.setText(RESET_PIN_STRING);
    }

    Button reset = (Button) pinDialog.findViewById(R.id.reset);
    // Here the reset button only clears the digits shown; a first entry already taken stays in the
    // keypad handler.
    reset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
        pinBox.setText(EMPTY_STRING);
      }
    });

    buttonDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
        String userEntered = pinBox.getText().toString();
        if (userEntered != null && userEntered.length() > 0) {
          userEntered = userEntered.substring(0, userEntered.length() - 1);
          pinBox.setText(userEntered);
        }
      }
    });

    ImageButton btn_cancel =
        (ImageButton) pinDialog.findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pinDialog.cancel();
      }
    });

    /*
     * Set an OnClick listener for each number on the keypad
     *
     */
    View.OnClickListener pinButtonHandler = new View.OnClickListener() {
      // oldInnerPin holds the first entry and newInnerPin the confirmation, each -1 until its four
      // digits are in.
      String userEntered = EMPTY_STRING;
      int oldInnerPin = -1;
      int newInnerPin = -1;
      TextView statusView = null;

      @Override
      public void onClick(View v) {
        Button pressedButton = (Button) v;
        TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
        statusView = (TextView) pinDialog.findViewById(R.id.status_message);

        // Reread from the box each time, as in verificationOfPin, so the reset and delete buttons
        // take effect.
        userEntered = pinBox.getText().toString();
        if ((userEntered != null) && (userEntered.length() <= 4)) {
          /*
           * Need to reset the pin display to a brand new, blank window.
           */
          enterPinLayout.setBackgroundColor(Color.DKGRAY);
          statusView.setBackgroundColor(Color.TRANSPARENT);

          /*
           * If we didn't enter a PIN, let the user know to enter it first
           */
          if (oldInnerPin == -1) {
            statusView.setText(ENTER_PIN_STRING);
          }

          /*
           * Append the pressed digit to the display.
           */
          userEntered += pressedButton.getText();

          pinBox.setText(String.valueOf(userEntered));
          Log.v(TAG, "User entered digits=" + userEntered.length());

          /*
           * If this is the 4th character we've entered...
           */
          if (userEntered.length() == 4) {
            /*
             * If this is our 1st PIN entered...
             */
            if (oldInnerPin == -1) {
              // The first four digits become the candidate and the box clears for the
              // confirmation; the check below then fails because newInnerPin is still -1, which
              // only clears the box again.
              oldInnerPin = Integer.parseInt(userEntered);
              statusView.setText(RE_ENTER_PIN_STRING);
              userEntered = EMPTY_STRING;
              pinBox.setText(EMPTY_STRING);
            } else {
              newInnerPin = Integer.parseInt(userEntered);
            }
            /*
             * If both entries match, store the PIN; otherwise clear the display
             * and start over.
             */
            if ((oldInnerPin != -1) && (newInnerPin != -1)
                && (oldInnerPin == newInnerPin)) {

              // Example: 1234 then 1234 stores 1234 and closes; 1234 then 1243 drops both entries
              // and shows the error.
              pinBox.setTextColor(Color.WHITE);
              enterPinLayout
                  .setBackgroundResource(R.color.pin_correct);
              // Shows the stored PIN as a number, so "0123" appears as 123 before the dialog
              // closes.
              pinBox.setText(String.valueOf(oldInnerPin));

              // set the value of PIN
              storePin(oldInnerPin);
              pinDialog.dismiss();
            } else {
              // Both entries are dropped only after a real mismatch; right after the first entry
              // this branch just clears the box.
              if ((oldInnerPin != -1) && (newInnerPin != -1)) {
                oldInnerPin = -1;
                newInnerPin = -1;
                statusView.setText(WRONG_PIN_STRING);
                enterPinLayout.setBackgroundColor(Color.RED);
              }

              userEntered = EMPTY_STRING;
              pinBox.setText(EMPTY_STRING);
              pinDialog.show();
              /*
               * Dialog Window
               */
              Window window = pinDialog.getWindow();
              window.setLayout(AppController.getInstance().getDialgueSize(),
                  LayoutParams.WRAP_CONTENT);
              window.setGravity(Gravity.CENTER);
            }
          }
        }
      }
    };

    /*
     * Associate each button with OnClickListener.
     */
    Button button0 = (Button) pinDialog.findViewById(R.id.button0);
    button0.setOnClickListener(pinButtonHandler);
    Button button1 = (Button) pinDialog.findViewById(R.id.button1);
    button1.setOnClickListener(pinButtonHandler);
    Button button2 = (Button) pinDialog.findViewById(R.id.button2);
    button2.setOnClickListener(pinButtonHandler);
    Button button3 = (Button) pinDialog.findViewById(R.id.button3);
    button3.setOnClickListener(pinButtonHandler);
    Button button4 = (Button) pinDialog.findViewById(R.id.button4);
    button4.setOnClickListener(pinButtonHandler);
    Button button5 = (Button) pinDialog.findViewById(R.id.button5);
    button5.setOnClickListener(pinButtonHandler);
    Button button6 = (Button) pinDialog.findViewById(R.id.button6);
    button6.setOnClickListener(pinButtonHandler);
    Button button7 = (Button) pinDialog.findViewById(R.id.button7);
    button7.setOnClickListener(pinButtonHandler);
    Button button8 = (Button) pinDialog.findViewById(R.id.button8);
    button8.setOnClickListener(pinButtonHandler);
    Button button9 = (Button) pinDialog.findViewById(R.id.button9);
    button9.setOnClickListener(pinButtonHandler);

    pinDialog.show();
    /*
     * Dialog Window
     */
    Window window = pinDialog.getWindow();
    window.setLayout(AppController.getInstance().getDialgueSize(),
        LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
  }

  /**
   * @param oldInnerPin
   */
  private static void storePin(int oldInnerPin) {
    // Updates the single row getPinCode finds, or creates one when it finds none, and flags it
    // with setSet(true); createOrUpdate chooses insert or update from the object's id.
    Pin pinCode = getPinCode();

    try {
      if (pinCode == null) {
        pinCode = new Pin();
      }
      pinCode.setPin(oldInnerPin);
      pinCode.setSet(true);

      // Requires createHelperManager to have run, since getDatabaseHelper is dereferenced
      // directly.
      Dao<Pin, Integer> dao = getDatabaseHelper().getPinDao();

      dao.createOrUpdate(pinCode);

    } catch (SQLException e) {
      Log.e(TAG, "Error while creating Pin in database.", e);
    }
  }

  /**
   * Undoes activation: removes the activation preferences, deletes cached survey and
   * incomplete-response files, empties the in-memory surveys and drops every database table.
   */
  public static void setDeactivate() {

    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(
            AppController.getInstance()
                .getApplicationContext());
    SharedPreferences.Editor editor = prefs.edit();
    // The removals share one editor; each apply commits what is pending to memory at once and to
    // disk asynchronously.
    editor.remove(ACTIVATION_CODE_STRING).apply();
    editor.remove(STATUS_ID_STRING).apply();
    editor.remove(LOCATION_NAME_STRING).apply();
    editor.remove(DEVICE_NAME_STRING).apply();
    editor.remove(ACTIVE_SURVEY_ID_STRING).apply();
    editor.apply();

    /*
     * Delete surveyJson and its contents present on device
     */
    File mediaStorageDir =
        new File(AppController.getInstance().getApplicationContext().getCacheDir()
            .getAbsolutePath(), SURVEY_FOLDER_NAME);

    // Only plain files inside the folder are deleted; subfolders and the folder itself stay.
    if (mediaStorageDir.isDirectory()) {
      String[] children = mediaStorageDir.list();
      for (String element : children) {
        File file = new File(mediaStorageDir + File.separator + element);
        if (file.exists() && file.isFile()) {
          file.delete();
        }
      }
    }

    /*
     * Delete records present in incompleteResponseJson folder on device
     */
    File incompleteStorageDir =
        new File(AppController.getInstance().getApplicationContext().getCacheDir()
            .getAbsolutePath(), INCOMPLETE_SURVEY_FOLDER_NAME);

    if (incompleteStorageDir.isDirectory()) {
      String[] children = incompleteStorageDir.list();
      for (String element : children) {
        File file = new File(incompleteStorageDir + File.separator + element);
        if (file.exists() && file.isFile()) {
          file.delete();
        }
      }
    }
    isDeviceActive = true;
    // Clear the data structure holding all surveys from the previous device
    // activation details
    SurveyAdaptor.ClearAllSurveys();

    // Deactivation can run before the helper exists, so it is created here to reach the connection
    // source.
    if (getDatabaseHelper() == null) {
      AppHelper.createHelperManager(AppController.getInstance()
          .getApplicationContext());
    }

    // Clear database
    DatabaseHelper.dropAllTables(AppHelper.getDatabaseHelper().getConnectionSource());

  }

  /**
   * Returns the newest response appended by createAnswerStructure, or null when the list is empty.
   */
  public static SurveyAnswerResponse getSurveyAnswerResponse() {
    SurveyAnswerResponse surveyAnswerResponse = null;
    List<SurveyAnswerResponse> surveyAnswerResponseList = getAnsResponseList();
    if (surveyAnswerResponseList.size() > 0) {
      surveyAnswerResponse =
          surveyAnswerResponseList.get(surveyAnswerResponseList.size() - 1);
    }
    return surveyAnswerResponse;
  }

  /**
   * @param jsonResponse
   * @param activationCode
   */
  public static void setDeviceActive(String jsonResponse, String activationCode) {

    // Stores the activation code in preferences even when the reply reports an error; only a reply
    // without error text is parsed and written to the database.
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()
            .getApplicationContext());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(ACTIVATION_CODE_STRING, activationCode);
    editor.apply();

    Gson gson = new GsonBuilder().serializeNulls().create();

    // A plain substring test: ERROR anywhere in the text, values included, skips storing.
    if (!jsonResponse.contains(ERROR_CAP)) {
      DeviceActivationResponse activationResponse =
          gson.fromJson(jsonResponse, DeviceActivationResponse.class);
      storeActivationResponse(activationResponse, activationCode);
    }

  }

  /**
   * Writes the activation response and the activation code to the database.
   * 
   * @param response
   * @param activationCode
   */
  public static void storeActivationResponse(DeviceActivationResponse response, String activationCode) {
    // Merges the reply into the stored single rows: existing rows get fields overwritten, missing
    // ones are built from the reply. Space is saved first and read back, then the body pointing to
    // it, then the reply pointing to the body, so each parent references a stored child.
    DeviceActivationResponse activationResponse =
        getDeviceActivationResponse();
    DeviceActivationResponseBody responseBody =
        getDeviceActivationResponseBody();
    DeviceActivationResponseBody body = response.getReturnObject();
    Space spaceDB = getSpace();
    Space space = body.getSpace();

    // This local helper shadows the static field for the saves below; the getters called above
    // still use the static helper.
    DatabaseHelper helper =
        OpenHelperManager
            .getHelper(AppController.getInstance()
                .getApplicationContext(), DatabaseHelper.class);

    try {
      if (activationResponse == null) {
        activationResponse = new DeviceActivationResponse(response);
      } else {
        // An existing reply row keeps its id and takes only the type and error detail; its body is
        // reattached below.
        activationResponse.setResponseType(response.getResponseType());
        activationResponse.setErrorDetail(response.getErrorDetail());
      }

      if (responseBody == null) {
        responseBody = new DeviceActivationResponseBody(body);
      } else {
        // Only these six fields are copied onto an existing body; its space is set after the Space
        // row is saved.
        responseBody.setAccountname(body.getAccountname());
        responseBody.setPublicKey(body.getPublicKey());
        responseBody.setPrivateKey(body.getPrivateKey());
        responseBody.setDeviceGuid(body.getDeviceGuid());
        responseBody.setStatus(body.getStatus());
        responseBody.setName(body.getName());
      }

      if (spaceDB == null) {
        // A new Space copied from the reply, then set field by field like an existing row.
        spaceDB = new Space(space);
      }

      spaceDB.setAddressLine1(space.getAddressLine1());
      spaceDB.setAddressLine2(space.getAddressLine2());
      spaceDB.setAddressLine3(space.getAddressLine3());
      spaceDB.setCity(space.getCity());
      spaceDB.setDescription(space.getDescription());
      spaceDB.setGuid(space.getGuid());
      spaceDB.setLatitude(space.getLatitude());
      spaceDB.setLongitude(space.getLongitude());
      spaceDB.setName(space.getName());
      spaceDB.setProducts(space.getProducts());
      spaceDB.setProvince(space.getProvince());
      spaceDB.setSpaceType(space.getSpaceType());
      spaceDB.setZipCode(space.getZipCode());

      Dao<Space, Integer> spaceDao =
          helper.getSpaceDao();
      spaceDao.createOrUpdate(spaceDB);
      // Re-read so the body links to the row as stored.
      spaceDB = getSpace();
      responseBody.setSpace(spaceDB);

      Dao<DeviceActivationResponseBody, Integer> responseBodydao =
          helper.getDeviceActivationResponseBodyDao();
      responseBodydao.createOrUpdate(responseBody);
      responseBody = getDeviceActivationResponseBody();
      activationResponse.setReturnObject(responseBody);
      Log.d(TAG, "stored activation response");
      Dao<DeviceActivationResponse, Integer> activationDao =
          helper.getDeviceActivationResponseDao();

      activationDao.createOrUpdate(activationResponse);
      Log.d(TAG, "Wrote Device Activation Response to DB.\n"
          + activationResponse.toString());

      // A new ActivationCode object on each call; getActivationCode reads the last row, so the
      // newest code is the one a PIN reset checks.
      ActivationCode code = new ActivationCode();
      code.setActivationCode(activationCode);
      Dao<ActivationCode, Integer> activationCodeDao =
          helper.getActivationCodeDao();
      activationCodeDao.createOrUpdate(code);
    } catch (SQLException e) {
      Log.e(TAG, "Error while creating ActivationCode table in database.", e);
    }
  }

  /**
   * Last row wins, matching the one new row per activation written by storeActivationResponse; an
   * empty table gives null.
   */
  public static ActivationCode getActivationCode() {
    ActivationCode activationCode = null;
    try {
      Dao<ActivationCode, Integer> dao =
          helper.getActivationCodeDao();

      List<ActivationCode> activationCodeList = dao.queryForAll();
      if (activationCodeList.size() > 0) {
        activationCode = activationCodeList.get(activationCodeList.size() - 1);
      }
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching ActivationCode from database.", e);
    }
    return activationCode;
  }

  /**
   * Returns the current time as a date/time string using the app's defaults.
   * 
   * @return
   */
  public static String getDateCurrentTimeZone() {
    // Uses the device's default time zone and locale: month abbreviation, day, year, then a
    // 12-hour time with AM/PM. callNotifyManagerAPI stamps messages with it.
    DateFormat date = new SimpleDateFormat(LAST_CONNECTED_DATE_FORMAT);
    String dateString = date.format(new Date());
    return dateString;

  }

  /**
   * Returns the current time in UTC format as a date/time string using the app's
   * standard.
   * 
   * @return
   */
  public static String getCurrentUTCTimeStamp() {
    DateFormat date = new SimpleDateFormat(ANSWER_DATE_FORMAT);
    // The date and time part is formatted in UTC.
    date.setTimeZone(TimeZone.getTimeZone(UTC_FORMAT));
    String dateString = date.format(new Date());
    Calendar calendar =
        Calendar.getInstance(TimeZone.getTimeZone(GMT_FORMAT), Locale.getDefault());
    calendar.setTimeZone(TimeZone.getTimeZone(UTC_FORMAT));
    String timeZone =
        new SimpleDateFormat(Z_DATE_STRING).format(calendar.getTime());

    // Turns the four-digit offset into hh:mm form: characters 0 to 3 keep the sign and hours, 3 to
    // 5 the minutes, so +0100 becomes +01:00 and is appended after the seconds.
    String offSetHourString =
        timeZone.substring(DEFAULT_ZERO, DEFAULT_THREE) +
        COLON +
        timeZone.substring(3, 5);
    return dateString + offSetHourString;

  }

  /**
   * @param answerIndex
   * @param answerValue
   * @param answersHelper
   * @param activeSurvey
   * @param context
   */
  public static void callNotifyManagerAPI(final int answerIndex,
      final String answerValue, final AnswersHelper answersHelper,
      final Survey activeSurvey, final Context context) {

    // Queues one POST to the page-manager path under AppController's base URL; the body is built
    // in getBody when Volley sends the request, so it reflects stored state at send time.
    try {

      AppController appController = AppController.getInstance();
      String appURL;
      appURL = appController.getAppURL();
      // The path is appended directly, so the base URL supplies any separating slash.
      String URL = appURL + "api/pageManager/page";
      JsonObjectRequest jsonObjReq =
          new JsonObjectRequest(Request.Method.POST, URL, null,
              new Response.Listener<JSONObject>() {
                /* (non-Javadoc)
                 * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
                 */
                @Override
                public void onResponse(JSONObject response) {
                  if (!response.toString().contains(ERROR_CAP)) {
                  }
                }

              }, new Response.ErrorListener() {
                /* (non-Javadoc)
                 * @see com.android.volley.Response.ErrorListener
                 * #onErrorResponse(com.android.volley.VolleyError)
                 */
                @Override
                public void onErrorResponse(VolleyError error) {
                  Log.e(TAG, "Error: " + error.getMessage());
                }
              }) {

            @Override
            public byte[] getBody() {
              // Runs when Volley sends the request, after this method has returned, so the try
              // around the queueing does not cover it. Device and space GUIDs come from the single
              // stored activation body; credentials from preferences, empty when unset.
              GsonBuilder builder = new GsonBuilder();
              Gson gson = builder.serializeNulls().create();

              DeviceActivationRequest activationRequest =
                  new DeviceActivationRequest();
              DeviceActivationResponseBody responseBody =
                  getDeviceActivationResponseBody();

              activationRequest.setDeviceGUID(responseBody.getDeviceGuid());

              SharedPreferences prefs =
                  PreferenceManager.getDefaultSharedPreferences(context);

              RequestObject request = new RequestObject();
              request.setPublicKey(prefs.getString(PUBLIC_KEY_CAP, EMPTY_STRING));
              request.setNonce(prefs.getString(NONCE_CAP, EMPTY_STRING));
              request.setAuthToken(prefs.getString(AUTH_KEY, EMPTY_STRING));
              RequestSchema requestSchema = new RequestSchema();
              // The sender name, a local-time stamp from getDateCurrentTimeZone and the message
              // text make up the schema.
              requestSchema.setMsgFrom("LRS");
              requestSchema.setMsgTimestamp(getDateCurrentTimeZone());
              String messageText =
                  getMessageString(activeSurvey, answersHelper, answerIndex, answerValue);

              requestSchema.setMsgText(messageText);

              requestSchema.setSpaceGuid(responseBody.getSpaceGuid());

              request.setRequestObject(requestSchema);

              String json = gson.toJson(request);
              // getBytes uses the platform default charset.
              return json.getBytes();
            }
          };

      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(jsonObjReq,
          "jobj_req");
    } catch (Exception e) {
      Log.e(TAG, "Exception: ", e);
    }

  }

  /**
   * Comma-joins values: on an empty builder the value is added bare, otherwise after ", ", so "A"
   * then "B" gives "A, B". A null value is appended as the text null.
   */
  private static StringBuilder smartAppend(StringBuilder messageText, String value) {
      if (messageText.length() > 0) {
          messageText.append(", ");
      }
      messageText.append(value);
      return messageText;
  }

  /**
   * @param activeSurvey
   * @param answersHelper
   * @param answerIndex
   * @param answerValue
   * @return
   */
  public static String getMessageString(Survey activeSurvey,
      AnswersHelper answersHelper, int answerIndex, String answerValue) {
    // Builds the notification text in a fixed order: survey name, device name, per-question
    // validation parts, then the chosen question's short text and short answers.
    StringBuilder messageText = new StringBuilder();
    // A blank or null short name falls back to the full survey name.
    if (activeSurvey.isNotifyShortName()) {
      String shortName = activeSurvey.getShortName();
      if (shortName != null && shortName.trim().length() > 0) {
          smartAppend(messageText, shortName);
      } else {
          smartAppend(messageText, activeSurvey.getName());
      }
    }
    if (activeSurvey.isNotifyDeviceName()) {
      smartAppend(messageText, activeSurvey.getDeviceName());
    }

    int answerNumber = 0;
    HashMap<String, String> questionsByGuid = new HashMap<String, String>();
    HashMap<String, String> answersByGuid = new HashMap<String, String>();
    // One pass over the questions both fills the lookup maps and pairs each question with the
    // answer at the same position in answersHelper's list, which needs at least as many entries as
    // there are questions.
    for (SurveyQuestion question : activeSurvey.getQuestions()) {
        if (BOOLEAN_TRUE_STRING.equals(question.getNotifyShortQuestionText())) {
            String shortQuestionText = question.getShortQuestionText();
            if (shortQuestionText != null && shortQuestionText.trim().length() > 0) {
                questionsByGuid.put(question.getGuid(), shortQuestionText);
            } else {
                questionsByGuid.put(question.getGuid(), question.getQuestionText());
            }
        }
        if (question.getOptionList() != null) {
            for (SurveyOptions options : question.getOptionList()) {
                // Only options flagged for the page manager get an entry, keyed by option GUID,
                // holding the short answer text or else the label.
                if (options.getPageManager().equals(BOOLEAN_TRUE_STRING)) {
                    String shortAnswerText = options.getShortAnswerText();
                    if (shortAnswerText != null && shortAnswerText.trim().length() > 0) {
                        answersByGuid.put(options.getGuid(), shortAnswerText);
                    } else {
                        answersByGuid.put(options.getGuid(), options.getLabel());
                    }
                }
            }
        }
        AnswersResponse ar = answersHelper.getAnswersList().get(answerNumber);
        // A null answer entry skips the validation part for that question.
        if (ar != null && question.getSurveyValidation() != null) {
            if (BOOLEAN_TRUE_STRING.equals(question.getNotifyName())) {
                smartAppend(messageText, question.getSurveyValidation().getName());
            }
            if (BOOLEAN_TRUE_STRING.equals(question.getNotifyValue())) {
                Collection<AnswerStringCollection> asc = ar.getAnswerList();
                // For each answer string, the first validation item whose code matches, ignoring
                // case, adds its name; an answer matching no code adds nothing. Example: answer
                // "b" with items A/Alpha and B/Bravo adds Bravo.
                for (AnswerStringCollection answerString: asc) {
                    for (SurveyValidationItem item: question.getSurveyValidation().getSurveyValidationItems()) {
                        String answerValueText = answerString.getStrObject(); 
                        if (item.getCode().equalsIgnoreCase(answerValueText)) {
                            smartAppend(messageText, item.getName());
                            break;
                        }
                    }
                }
            }
        }
        answerNumber++;
    }

    // The notified answer is looked up by answerIndex, apart from the loop; its question text and
    // chosen options are added only where the maps above hold them.
    AnswersResponse ar = answersHelper.getAnswersList().get(answerIndex);
    if (ar != null) {
        String questionGuid = ar.getQuestionGuid();
        String shortQuestionText = questionsByGuid.get(questionGuid);
        if (shortQuestionText != null) {
            smartAppend(messageText, shortQuestionText);
        }
        // Example: survey short name Lobby, device name Door 2 and one chosen option flagged with
        // short text Yes give "Lobby, Door 2, Yes".
        for (AnswerGUIDStringCollection answerGuid: ar.getAnswerGuidList()) {
            String shortAnswerValue = answersByGuid.get(answerGuid.getStrObject());
            if (shortAnswerValue != null) {
                smartAppend(messageText, shortAnswerValue);
            }
        }
    }
    return messageText.toString();
}

  /**
   * Instance accessors for a static flag; every instance reads and changes the same value.
   */
  public boolean isLoadedFirstSurvey() {
    return loadedFirstSurvey;
  }

  /**
   * @param loadedFirstSurvey
   */
  public void setLoadedFirstSurvey(boolean loadedFirstSurvey) {
    AppHelper.loadedFirstSurvey = loadedFirstSurvey;
  }

  /**
   * Created on first use; callers get the live list, not a copy.
   */
  static ArrayList<SurveyAnswerResponse> getAnsResponseList() {
    if (ansResponseList == null) {
      ansResponseList = new ArrayList<SurveyAnswerResponse>(1);
    }
    return ansResponseList;
  }

  /**
   * @param ansResponseList
   */
  static void setAnsResponseList(ArrayList<SurveyAnswerResponse> ansResponseList) {
    AppHelper.ansResponseList = ansResponseList;
  }

  /**
   * Starts GetImageFromURL through execute and returns without waiting.
   */
  public static void getImagesForOffline() {
    GetImageFromURL fetchURL = new GetImageFromURL();
    fetchURL.execute();
  }

  /**
   * @param imageView
   * @param imagePath
   */
  public static void displayImageView(ImageView imageView, String imagePath) {
    // A null path or missing file leaves the view unchanged; a file that cannot be decoded gives a
    // null bitmap, which clears the view.
    if (imagePath != null) {
      File imgFile = new File(imagePath);
      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
            .getAbsolutePath());
        imageView.setImageBitmap(myBitmap);
      }
    }
  }

  /**
   * @param image_url
   * @param guid
   */
  public static void downloadIncompleteImage(String image_url, String guid) {
    // Permitting everything in this thread's StrictMode policy lets the network read below run on
    // the calling thread, the main thread included, without the platform's network-on-main-thread
    // exception.
    StrictMode.ThreadPolicy policy =
        new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    URL url;
    InputStream is;
    BufferedInputStream bis;
    ByteArrayBuffer baf;

    // The local name is the URL text after its last slash, query included; a URL with no slash
    // uses the whole string.
    String fileName =
        image_url
            .substring(image_url
                .lastIndexOf('/') + 1);

    try {
      url = new URL(image_url);

      File mediaStorageDir =
          new File(AppController.getInstance().getApplicationContext()
              .getCacheDir().getAbsolutePath()
              + FORWARD_SLASH + "images");

      // create the storage directory if it does not exist
      if (!mediaStorageDir.exists()) {
        if (!mediaStorageDir.mkdirs()) {
          Log.d(TAG, "Oops! Failed create "
              + "checkpoint" + " directory");
        }
      }

      File file = new File(mediaStorageDir.getPath()
          + File.separator + fileName);

      // Only an image already present is downloaded again and replaced; a missing file is left
      // alone.
      if (file.exists()) {

        Log.d(TAG, "download url:" + url);
        Log.d(TAG, "downloaded file name:"
            + fileName);
        /* Open a connection to that URL. */
        URLConnection ucon = url.openConnection();

        /* Define InputStreams to read from the URLConnection. */
        is = ucon.getInputStream();
        bis = new BufferedInputStream(is);

        /*
         * Read bytes to the Buffer until there is nothing more to read(-1).
         */
        baf = new ByteArrayBuffer(50);
        int current = 0;
        while ((current = bis.read()) != -1) {
          baf.append((byte) current);
        }
        bis.close();

        /* Convert the Bytes read to a ByteArrayBuffer and store it in disc. */
        // Written beside the image and then moved over it, as GetImageFromURL does.
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream fos = new FileOutputStream(part)) {
          fos.write(baf.toByteArray());
        }
        part.renameTo(file);
        String localPath = file.getPath();

        // The GUID then points at the local copy, and storeImageMapInFile writes the map out and
        // merges the file back.
        HashMap<String, String> imageMap =
            SurveyAdaptor.getInstance().getOfflineImageMap();
        imageMap.put(guid, localPath);
        SurveyAdaptor.getInstance()
            .setOfflineImageMap(imageMap);
        storeImageMapInFile();
      }
    } catch (IOException e) {
      // Download failures are ignored.
    }
  }

  /**
   * @param jsonResponse
   */
  public static void storePagerInfoObject(String jsonResponse) {

    // Parses returnObject.pageManagerList from the reply and passes the array to
    // PagerInfo.createPagerInfoCollection, whose return value is not kept here. Malformed JSON is
    // logged.
    Gson gson = new GsonBuilder().serializeNulls().create();
    try {
      // convert the input to JSON.
      JsonElement jelem = gson.fromJson(jsonResponse, JsonElement.class);
      JsonObject jsonObj = jelem.getAsJsonObject();
      jsonObj = jsonObj.getAsJsonObject(RETURN_OBJECT_STRING);

      JsonArray jsonArray = jsonObj.getAsJsonArray(PAGE_MANAGER_LIST);
      PagerInfo
          .createPagerInfoCollection(jsonArray);
      jelem.getAsJsonObject();

    } catch (JsonParseException e) {

      Log.e(TAG, "Exception: ", e);

    }
  }

  /**
   * All PagerInfo rows, an empty list when there are none, or null when the query fails.
   */
  public static List<PagerInfo> getActivePagerList() {
    List<PagerInfo> pagerInfoList = null;
    try {
      Dao<PagerInfo, Integer> dao =
          helper.getPagerInfoDao();
      pagerInfoList = dao.queryForAll();
    } catch (SQLException e) {
      Log.e(TAG, "Error while fetching data from PageInfo from database.", e);
    }
    return pagerInfoList;
  }

  /**
   * Returns the next pager request ID.
   * 
   * @return
   */
  static int getPagerRequestID() {
    // Post-increment: the first call returns 1, the next 2, and so on for the life of the process.
    return pagerRequestID++;
  }

  /**
   * The map is written first and then read back from disk, one call at a time, so the read sees
   * this call's write. What is read is added to the map in memory, which stays the one that the
   * image downloads hold and fill.
   */
  public static synchronized void storeImageMapInFile() {
    WriteImageMapInFile download = new WriteImageMapInFile();
    download.execute();

    try {
      String filePath =
          AppController.getInstance().getApplicationContext()
              .getCacheDir().getAbsolutePath()
              + File.separator
              + SURVEY_FOLDER_NAME
              + File.separator
              + IMAGE_MAP_FILE_NAME;
      File file = new File(filePath);
      // Creates an empty file when absent; that file then fails the available() test below, so
      // nothing is merged.
      if (!file.exists()) {
        file = new File(filePath);
        FileOutputStream fos = new FileOutputStream(file);
        fos.close();
      }
      HashMap<String, String> hashFromFile = null;
      if (file.exists() && file.getTotalSpace() > 0) {
        FileInputStream fileStream = new FileInputStream(file);
        if (fileStream.available() > 0) {
          ObjectInputStream objectStream = new ObjectInputStream(fileStream);
          hashFromFile = (HashMap<String, String>) objectStream.readObject();
          objectStream.close();
        }
        fileStream.close();
        // putAll lets entries read from the file replace in-memory entries with the same GUID.
        if (hashFromFile != null) {
          SurveyAdaptor.getInstance().getOfflineImageMap().putAll(hashFromFile);
        }
      }
    } catch (IOException e) {
      Log.e(TAG, "Error while creating image for survey.", e);
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Error while creating image for survey.", e);
    }
  }
}
