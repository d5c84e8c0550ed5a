/*
 * Saves the shared offline image map from SurveyAdaptor with Java object serialization into the
 * file AppHelper.IMAGE_MAP_FILE_NAME inside the survey folder of the app cache, replacing any
 * earlier file. Errors are only logged, and execute returns null on every path.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.AppController;

class WriteImageMapInFile {
	
	File file;

    protected String execute() {
    	 HashMap<String, String> imageMap;
    	// Retrieve complete image map.
    	imageMap = SurveyAdaptor.getInstance().getOfflineImageMap();
        try {
        	File mediaStorageDir = new File(AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(),
					AppHelper.SURVEY_FOLDER_NAME);
        	
            // The map is written only when the folder already exists or mkdirs succeeds; otherwise
            // nothing is written.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                	Log.d("Checkpoint", "Oops! Failed create checkpoint directory");
            }else{
            	
            	File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + AppHelper.IMAGE_MAP_FILE_NAME);

                FileOutputStream fos = new FileOutputStream(mediaFile);
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // Writes the live map held by SurveyAdaptor, so its contents at this moment are
                // what the file receives.
                out.writeObject(imageMap);
                out.close();
                fos.close();
            
                
            }}
        catch(Exception e) {
            Log.e("Checkpoint", "Error while creating image map file.", e);
        }
        return null;
    }    
}
