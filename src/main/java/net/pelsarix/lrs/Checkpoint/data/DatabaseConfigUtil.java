/*
 * Run as a standalone program, it writes ORMLite's table configuration for the listed entity
 * classes to the file ormlite_config.txt.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
	
	/**
	 * Only these ten classes get an entry in the written file.
	 */
	private static final Class<?>[] classes = new Class[] {
		ActiveSurveysResponse.class, 
		DeviceActivationResponse.class,
		DeviceActivationResponseBody.class,
		ErrorDetail.class,
		Space.class,
		Pin.class,
		ActivationCode.class,
		PagerInfo.class,
		Transmitter.class,
		CountryInfo.class,
	};
	  
	  public static void main(String[] args) throws SQLException, IOException {
	    writeConfigFile("ormlite_config.txt", classes);
	  }
}
