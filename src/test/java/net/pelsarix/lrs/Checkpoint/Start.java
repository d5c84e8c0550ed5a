package net.pelsarix.lrs.Checkpoint;

import android.app.Activity;

import java.io.File;

import org.junit.Test;

/**
 * The README's start command: opens the app in its host, waits out the splash, and prints the
 * screen it reaches with a picture of it under target/.
 */
public class Start extends AppTestBase {

	@Test
	public void run() throws Exception {
		show(start());
	}

	static void show(Activity activity) throws Exception {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String text : texts(activity)) {
			System.out.println("  " + text);
		}
		File file = picture(activity, new File("target/start-" + activity.getClass().getSimpleName() + ".png"));
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}
