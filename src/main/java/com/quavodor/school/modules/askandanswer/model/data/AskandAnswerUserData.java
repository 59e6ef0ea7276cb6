package com.quavodor.school.modules.askandanswer.model.data;

import java.io.Serializable;

/**
 * A user of an "allUserArr" entry, as Gson reads it. Lists look users up by String.valueOf(id).
 */
public class AskandAnswerUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String firstName, lastName, userFullName, userImageUrl;

	public long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}
}
