/*
 * Holds a validation category's guid and name, read through getters only; nothing in the class
 * sets either field.
 */
package net.pelsarix.lrs.Checkpoint.data;

import java.io.Serializable;

/**
 * The category a validation item belongs to.
 */
public class SurveyValidationCategory implements Serializable {

	private static final long serialVersionUID = 3944771196624329450L;
	private String guid;
	private String name;

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}
}
