/*
 * Holds one space row for ORMLite: a generated id plus thirteen text fields for the space's guid,
 * name, description, type, three address lines, city, province, zip code, coordinates and
 * products, each with a getter and a setter. The copy constructor gives a caller a new object with
 * the same values whose id is still unset.
 */
package net.pelsarix.lrs.Checkpoint.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * POJO class for the space (the location) a device is activated in, as the activation reply
 * gives it.
 */
@DatabaseTable(tableName = "space")
public class Space implements Serializable {

	/**
	 * A fixed value keeps the serialized form of this class readable after the class is compiled
	 * again.
	 */
	private static final long serialVersionUID = -6582623980712135032L;
	/**
	 * Stays null until ORMLite inserts the row; the database then generates the value, and ORMLite
	 * writes it back into this field.
	 */
	@DatabaseField(generatedId = true)
	private Integer spaceID;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String spaceType;
	@DatabaseField
	private String addressLine1;
	@DatabaseField
	private String addressLine2;
	@DatabaseField
	private String addressLine3;
	@DatabaseField
	private String city;
	@DatabaseField
	private String province;
	@DatabaseField
	private String zipCode;
	/**
	 * Held as text, as is longitude; nothing in this class parses or checks either value, so a
	 * caller that needs a number must convert it and handle text that is not one.
	 */
	@DatabaseField
	private String latitude;
	@DatabaseField
	private String longitude;
	/**
	 * One string for the whole products value, stored and returned as it was set.
	 */
	@DatabaseField
	private String products;

	/**
	 * ORMLite builds an object with this constructor and then fills its fields when it reads a
	 * row.
	 */
	public Space() {
	}

	/**
	 * Copies every field but the id, so the copy is stored as a new row.
	 */
	public Space(Space space) {

		// The fields are copied one by one, so a field added to the class is left out of every
		// copy until a line for it is added here.
		this.guid = space.guid;
		this.name = space.name;
		this.description = space.description;
		this.spaceType = space.spaceType;
		this.addressLine1 = space.addressLine1;
		this.addressLine2 = space.addressLine2;
		this.addressLine3 = space.addressLine3;
		this.city = space.city;
		this.province = space.province;
		this.zipCode = space.zipCode;
		this.latitude = space.latitude;
		this.longitude = space.longitude;
		this.products = space.products;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}
}
