/*
 * Opens lrsSurvey.db through ORMLite, creates its tables and hands out DAOs that are built once
 * and then reused. The first time the database is created, it looks for an older WebView
 * local-storage SQLite file. It reads the activation values and the active survey id from that
 * file, stores them, opens the matching screen and deletes the file. onUpgrade drops some tables
 * and runs onCreate again. The static methods drop or empty tables through a given
 * ConnectionSource.
 */
package net.pelsarix.lrs.Checkpoint.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.DeviceActivation;
import net.pelsarix.lrs.Checkpoint.R;
import net.pelsarix.lrs.Checkpoint.SurveyLaunchScreen;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

		/**
		 * Two candidate locations of the older file, relative to the app's data directory;
		 * onCreate tries this one first and falls back to the next.
		 */
		private static final String FILE_DATABASE_PATH = "app_webview/Local Storage/file__0.localstorage";
		private static final String FILE_422_DATABASE_PATH = "app_database/localstorage/file__0.localstorage";
		private static final String DATABASE_NAME = "lrsSurvey.db";
		/**
		 * Every row of the older file is scanned; column 0 holds the key and column 1 the value,
		 * both as blobs.
		 */
		private static final String SELECT_QUERY  = "SELECT  * FROM itemTable";
		private static final String ACTIVE_SURVEY_ID = "ACTIVE_SURVEY_ID";
		private static final String ACTIVATION = "ACTIVATION";
		private static final String ACTIVATION_KEY = "ACTIVATION_KEY";
		/**
		 * Every character except ASCII letters, digits, hyphen, comma, equals sign, braces, colon,
		 * square brackets and double quote is stripped, so `{"a": 1}` becomes `{"a":1}`.
		 */
		private static final String PATTERN = "[^a-zA-Z0-9\\-,=\\{\\}:\\[\\]\"]";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 3;

	private Dao<Space, Integer> spaceDao = null;


	/**
	 * Passing the raw ormlite_config resource makes ORMLite read table configs from that file,
	 * which has the name DatabaseConfigUtil writes.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		// Only java.sql.SQLException from TableUtils is caught here; if one table fails to be
		// created, the remaining tables and the migration are skipped.
		try {
			TableUtils.createTableIfNotExists(connectionSource, Space.class);
			TableUtils.createTableIfNotExists(connectionSource, ErrorDetail.class);
			TableUtils.createTableIfNotExists(connectionSource, DeviceActivationResponseBody.class);
			TableUtils.createTableIfNotExists(connectionSource, DeviceActivationResponse.class);
			TableUtils.createTableIfNotExists(connectionSource, Pin.class);
			TableUtils.createTableIfNotExists(connectionSource, ActivationCode.class); //Store Activation code
			TableUtils.createTableIfNotExists(connectionSource, PagerInfo.class); 
			TableUtils.createTableIfNotExists(connectionSource, Transmitter.class);
			TableUtils.createTableIfNotExists(connectionSource, CountryInfo.class);
			
			String filePath = AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath();
			// Drops the last path segment, so a cache directory of /data/data/app/cache gives the
			// data directory /data/data/app.
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
	    	File mediaStorageDir = new File(filePath , FILE_DATABASE_PATH);
	    	Log.d("Checkpoint",mediaStorageDir.getAbsolutePath()+ " == "+filePath);
	    	if(!mediaStorageDir.exists())
	    	{	    	
	    		mediaStorageDir = new File(filePath , FILE_422_DATABASE_PATH);
	    		Log.d("Checkpoint",mediaStorageDir.getAbsolutePath()+ " == "+filePath);
	    	}
	    	// Both values stay null unless their keys are found, which selects the deactivation
	    	// branch below.
	    	String activation = null;
	    	String activation_key = null;
	    	//path to migrate the preference and file formats
    		if(mediaStorageDir.exists())
	    	{
	    		SQLiteDatabase mDataBase=SQLiteDatabase.openDatabase(mediaStorageDir.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		    	 Cursor mCur=mDataBase.rawQuery(SELECT_QUERY, null);
		    	 // An empty table skips the loop, so an empty file leads to deactivation.
		    	 if(mCur.moveToFirst())
		    	 {
		    		 do{
		    			 // The blob is decoded with the platform's default charset; trim removes
		    			 // leading and trailing characters up to U+0020, NUL included, before the
		    			 // exact key comparisons.
		    			 String key = new String(mCur.getBlob(0));
		    			 Log.d("Checkpoint", key.trim());
		    			 key = key.trim();
		    			 // If a key appears more than once, the last row read wins.
		    			 if(key.equals(ACTIVATION))
		    			 {
		    				 activation = new String(mCur.getBlob(1));	 
		    				 activation = activation.replaceAll(PATTERN, "");
		    			 }
		    			 if(key.equals(ACTIVATION_KEY))
		    			 {
		    				 activation_key = new String(mCur.getBlob(1));	
		    				 activation_key = activation_key.replaceAll(PATTERN, "");
		    			 }
		    			 // The survey id is saved as soon as it is read, whatever the activation
		    			 // outcome; apply writes asynchronously.
		    			 if(key.equals(ACTIVE_SURVEY_ID))
		    			 {
		    				 String activeGUIDSurvey = new String(mCur.getBlob(1));
		    				 activeGUIDSurvey = activeGUIDSurvey.replaceAll(PATTERN, "");	  
		    				 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
		    				 SharedPreferences.Editor editor = sharedPreferences.edit();
					         editor.putString(AppHelper.ACTIVE_SURVEY_GUID, activeGUIDSurvey);
					         editor.apply();	
					         Log.d("Checkpoint",activeGUIDSurvey);
		    			 }
		    		 }while (mCur.moveToNext());
		    	 }
	    		
	    		// Both values are needed to mark the device active; if either one is missing, the
	    		// device is deactivated and the activation screen opens.
	    		if(activation !=null && activation_key !=null)
	    		{
	    			AppHelper.setDeviceActive(activation, activation_key);
	    			Context context = AppController.getInstance().getApplicationContext();
	    			Intent intent = new Intent(context, SurveyLaunchScreen.class);
		    		intent.putExtra(AppHelper.DEVICE_STATUS_STRING, true);
		            // Android requires this flag when an activity is started from the application
		            // context, which is not an Activity.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            AppHelper.isDeviceActive=true;
		            context.startActivity(intent);
	    		}
	    		else
	    		{
	    			Context context = AppController.getInstance().getApplicationContext();
	    			AppHelper.setDeactivate();
	    			Intent intent = new Intent(context, DeviceActivation.class);		            
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(intent);
	    		}
	    			    		 
		    	 // The file is closed before it is deleted; deleting it keeps later onCreate runs,
		    	 // such as the one triggered by onUpgrade, from migrating again.
		    	 mCur.close();
		    	 mDataBase.close();
		    	 mediaStorageDir.delete();
	    	}
	    	else
	    	{
	    		Log.d("Checkpoint","No Migration");
	    	}
		} catch (SQLException e) {
			Log.e("Checkpoint", "Unable to create database", e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer,
			int newVer) {
		try {
			// With ignoreErrors set to true, missing tables do not throw.
			// DeviceActivationResponse, DeviceActivationResponseBody, Pin and ActivationCode are
			// not dropped, so they keep their rows.
			TableUtils.dropTable(connectionSource, ErrorDetail.class, true);
			TableUtils.dropTable(connectionSource, Space.class, true);
			TableUtils.dropTable(connectionSource, PagerInfo.class, true);
			TableUtils.dropTable(connectionSource, Transmitter.class, true);
			TableUtils.dropTable(connectionSource, CountryInfo.class, true);
							
			// onCreate uses createTableIfNotExists, so it rebuilds only the dropped tables and
			// runs the migration again only if the older file still exists.
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log
					.e("Checkpoint", "Unable to upgrade database from version " + oldVer + " to new "
							+ newVer, e);
		}
	}
	
	private Dao<Transmitter, Integer> transmitterDao = null;
	/**
	 * Each DAO getter builds its DAO on the first call and returns the same instance for the rest
	 * of this helper's life; getDao's SQLException passes through to the caller.
	 */
	public Dao<Transmitter, Integer> getTransmitterDao() throws SQLException {
		if (transmitterDao == null) {
			transmitterDao = getDao(Transmitter.class);
		}
		return transmitterDao;
	}
	
	private Dao<ActiveSurveysResponse, Integer> activeSurveyResponseDao = null;
	public Dao<ActiveSurveysResponse, Integer> getActiveSurveyResponseDao() throws SQLException {
		if (activeSurveyResponseDao == null) {
			activeSurveyResponseDao = getDao(ActiveSurveysResponse.class);
		}
		return activeSurveyResponseDao;
	}
	
	private Dao<DeviceActivationResponse, Integer> deviceActivationResponseDao = null;
	public Dao<DeviceActivationResponse, Integer> getDeviceActivationResponseDao() throws SQLException {
		if (deviceActivationResponseDao == null) {
			deviceActivationResponseDao = getDao(DeviceActivationResponse.class);
		}
		return deviceActivationResponseDao;
	}
	
	private Dao<DeviceActivationResponseBody, Integer> deviceActivationResponseBodyDao = null;
	public Dao<DeviceActivationResponseBody, Integer> getDeviceActivationResponseBodyDao() throws SQLException {
		if (deviceActivationResponseBodyDao == null) {
			deviceActivationResponseBodyDao = getDao(DeviceActivationResponseBody.class);
		}
		return deviceActivationResponseBodyDao;
	}
	
	
	private Dao<PagerInfo, Integer> pagerInfoDao = null;
	public Dao<PagerInfo, Integer> getPagerInfoDao() throws SQLException {
		if (pagerInfoDao == null) {
			pagerInfoDao = getDao(PagerInfo.class);
		}
		return pagerInfoDao;
	}

	private Dao<CountryInfo, Integer> countryInfoDao = null;
	public Dao<CountryInfo, Integer> getCountryInfoDao() throws SQLException {
		if (countryInfoDao == null) {
			countryInfoDao = getDao(CountryInfo.class);
		}
		return countryInfoDao;
	}

	private Dao<ErrorDetail, Integer> errorDetailDao = null;
	public Dao<ErrorDetail, Integer> getErrorDetailDao() throws SQLException {
		if (errorDetailDao == null) {
			errorDetailDao = getDao(ErrorDetail.class);
		}
		return errorDetailDao;
	}

	/**
	 * Uses the same lazy caching as the other getters, with its field declared near the top of the
	 * class.
	 */
	public Dao<Space, Integer> getSpaceDao() throws SQLException {
		if (spaceDao == null) {
			spaceDao = getDao(Space.class);
		}
		return spaceDao;
	}

	/**
	 * pinDao is declared after this method, which Java allows for instance fields.
	 */
	public Dao<Pin, Integer> getPinDao() throws SQLException {
		if (pinDao == null) {
			pinDao = getDao(Pin.class);
		}
		return pinDao;
	}

    private Dao<Pin, Integer> pinDao = null;

	/**
	 * Drops all nine tables that onCreate makes, ignoring ones that are missing. The tables are
	 * not recreated here, so queries on them fail until onCreate runs again.
	 */
	public static void dropAllTables(ConnectionSource connectionSource) {
		try {
			TableUtils.dropTable(connectionSource, Space.class, true);
			TableUtils.dropTable(connectionSource, ErrorDetail.class, true);
			TableUtils.dropTable(connectionSource, DeviceActivationResponseBody.class, true);
			TableUtils.dropTable(connectionSource, DeviceActivationResponse.class, true);
			TableUtils.dropTable(connectionSource, Pin.class, true);
			TableUtils.dropTable(connectionSource, ActivationCode.class, true);
			TableUtils.dropTable(connectionSource, PagerInfo.class, true);
			TableUtils.dropTable(connectionSource, Transmitter.class, true);
			TableUtils.dropTable(connectionSource, CountryInfo.class, true);
			
			
		} catch (SQLException e) {
			Log.e("Checkpoint", "Unable to de-activate device", e);
		}
	}	

	/**
	 * Deletes every row of PagerInfo and CountryInfo but keeps both tables and their structure.
	 */
	public static void dropPagerInfo(ConnectionSource connectionSource) {
		try {
			TableUtils.clearTable(connectionSource, PagerInfo.class);
			TableUtils.clearTable(connectionSource, CountryInfo.class);
		} catch (SQLException e) {
			Log.e("Checkpoint", "Unable to clear data", e);
		}
	}
	
	public static void dropTransmitter(ConnectionSource connectionSource)
	{
		try {
			// Empties the Transmitter table without dropping it; a failure is logged and not
			// thrown.
			TableUtils.clearTable(connectionSource, Transmitter.class);
			Log.e("Checkpoint", "Delete Data");
		} catch (SQLException e) {
			Log.e("Checkpoint", "Unable to clear data", e);
		}
	}

	private Dao<ActivationCode, Integer> activationCodeDao = null;
	/**
	 * ActivationCode rows are dropped by dropAllTables but are not touched by onUpgrade.
	 */
	public Dao<ActivationCode, Integer> getActivationCodeDao() throws SQLException {
		if (activationCodeDao == null) {
			activationCodeDao = getDao(ActivationCode.class);
		}
		return activationCodeDao;
	}
}
