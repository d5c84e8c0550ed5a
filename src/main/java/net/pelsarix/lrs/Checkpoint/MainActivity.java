/*
 * Base activity whose onResume reloads the active survey from JSON and sets up the helper manager
 * each time a subclass resumes.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.Activity;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

public class MainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();

        AppHelper.getActiveSurveyOnDeviceFromJSON();
        AppHelper.createHelperManager(getApplicationContext());
    }
}
