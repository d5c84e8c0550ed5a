/*
 * An ORMLite row in the "transmitter" table for a transmitter paired with this device. It records
 * the transmitter's IP, its system ID, whether it is connected and when it last connected.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *
 * Transmitter class which represents the transmitter being paired to the Check Point  
*/
@DatabaseTable(tableName = "transmitter")
public class Transmitter implements Serializable {
	private static final long serialVersionUID = -6582623980712135096L;
	/**
	 * Left null until ORMLite assigns it on insert.
	 */
	@DatabaseField (generatedId = true)
	private Integer transmitterID;
	@DatabaseField
	private String ip;
	@DatabaseField
	private String systemID;
	/**
	 * A primitive, so a new transmitter starts as not connected.
	 */
	@DatabaseField
	private boolean connected;
	/**
	 * Stored as free text, since no date format is set here.
	 */
	@DatabaseField
	private String lastConnected;
	
	
	public Integer getTransmitterID() {
		return transmitterID;
	}

	public void setTransmitterID(Integer transmitterID) {
		this.transmitterID = transmitterID;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getLastConnected() {
		return lastConnected;
	}

	public void setLastConnected(String lastConnected) {
		this.lastConnected = lastConnected;
	}

	
	
}
