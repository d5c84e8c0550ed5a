/*
 * Writes a survey JSON string to a fixed file name inside a folder in the app cache directory; the
 * constructor stores the string and execute writes it, replacing any earlier file of the same
 * name.
 */
package net.pelsarix.lrs.Checkpoint;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

class DownloadJsonFile {

    private String surveyJson;

    protected void execute() {

        // A null string writes nothing.
        if ( surveyJson != null ) {
            try {
                File mediaStorageDir = new File(AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(),  AppHelper.SURVEY_FOLDER_NAME);
                // If the folder is missing and cannot be created, the write is skipped with only a
                // log message.
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    Log.d("Checkpoint", "Oops! Failed create " + "checkpoint" + " directory");
                }
                else {
                    File mediaFile = new File(mediaStorageDir.getPath()
                            + File.separator + AppHelper.SURVEY_JSON_FILE_NAME);
                    // try-with-resources closes the stream even if the write fails; errors are
                    // only logged and the caller is not told.
                    try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                        fos.write(surveyJson.getBytes());
                    }
                }
            }catch(Exception e) {
                Log.e("Checkpoint", "Error downloading JSON: " + e.getMessage());
            }
        }

    }

    DownloadJsonFile(String jsonString) {

        surveyJson = jsonString;
    }
}
