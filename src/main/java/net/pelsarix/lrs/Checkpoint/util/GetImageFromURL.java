package net.pelsarix.lrs.Checkpoint.util;

import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyImage;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads every survey and question image into the cache and records guid-to-path entries in the
 * offline image map, then persists that map.
 */
class GetImageFromURL extends AsyncTask<String, String, String> {

    /** The file. */
    private File file=null;

    /** The download image path. */
    private String localPath=null;

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected String doInBackground(String... params) {
        // Works on the shared adaptor lists in place, so image local URLs are set on the same
        // Survey objects the app uses.
        ArrayList<Survey> surveyListOffline = SurveyAdaptor.getInstance().getSurveyList();
        HashMap<String, String> imageOfflineMap = SurveyAdaptor.getInstance() .getOfflineImageMap();

        for (int i = 0; i < surveyListOffline.size(); i++) {
            
            /*
             * reset the localPath 
             * 
             */
            localPath=null;
            
            Survey survey = surveyListOffline.get(i);
            if (survey != null) {
                SurveyImage surImage = survey.getSurveyImage();
                if (surImage != null) {
                    // On any IOException localPath stays null, so null is stored both on the image
                    // and in the map.
                    downloadImagepath(surImage.getImageURL());
                    surImage.setImageLocalURL(localPath);
                    imageOfflineMap.put(surImage.getGuid(),
                            localPath);
                    localPath=null;

                }

                // Iterates a copy so the survey's own question collection is not walked directly.
                ArrayList<SurveyQuestion>  questionlist= new ArrayList<SurveyQuestion>(
                        survey.getQuestions());
                for (int j = 0; j < questionlist.size(); j++) {
                    SurveyQuestion question = questionlist.get(j);
                    if (question.getSurveyImage() != null) {
                        downloadImagepath(question.getSurveyImage().getImageURL());
                        // Unlike the survey image, the question image's local URL is not set here;
                        // only the map entry records it.
                        imageOfflineMap.put(question.getSurveyImage().getGuid(), localPath);
                        localPath=null;
                       
                    }

                }
            }
        }
        // Runs once after all downloads, so the map file reflects the whole pass.
        AppHelper.storeImageMapInFile();

        return null;
    }
    
    /**
     * Creates a file object for a given path/file name..
     *
     * @param fileName the file name
     * @return the output media file
     */
    private File getOutputMediaFile(String fileName) {
        // Images go under cache/images, which the system may clear; callers only get a null file
        // if the directory cannot be made.
        String path = AppController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath();

        File mediaStorageDir = new File(path, "images");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Checkpoint", "Oops! Failed create " + "checkpoint" + " directory");
                // A null file here makes the FileOutputStream constructor throw, which is not an
                // IOException and is not caught below.
                return null;
            }

        }
        // Create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);

        return mediaFile;
    }

    /**
     * Download image.
     *
     * @param strurl the strurl
     * 
     * Downloads the image into the cache directory and stores its path in localPath.
     */
    private void downloadImagepath(String strurl) {

        // Relaxes StrictMode on this thread only; it already runs off the main thread inside
        // doInBackground.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        String urle = strurl;
        // The file name is the text after the last '/', so two URLs ending in the same name
        // overwrite one file; a URL without '/' uses the whole string.
        String filename = urle.substring(urle.lastIndexOf('/') + 1);

        URL url;
        try {
            url = new URL(strurl);
            file = getOutputMediaFile(filename);

            Log.d("Checkpoint", "ImageManager download url:" + url);
            Log.d("Checkpoint", "ImageManager downloaded file name:" + filename);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            // Reads one byte at a time into memory before writing, so the whole image is held in
            // memory at once.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();

            // Written beside the image and then moved over it, so a page that shows the image
            // meanwhile reads the old file whole, never a partly written one.
            File part = new File(file.getPath() + ".part");
            try (FileOutputStream fos = new FileOutputStream(part)) {
                fos.write(baf.toByteArray());
            }
            part.renameTo(file);
            // Set only after a full write, so a partial failure leaves localPath null.
            localPath=file.getPath();
            
        } catch (IOException e) {

        }
    }

    
    /**
     * Gets the local path.
     *
     * @return the local path
     */
    public String getLocalPath(){
        return localPath;
    }
}
