/*
 * Registration payload that extends User with a password and a date of birth. The constructor
 * fills the inherited username, first and last name, country code and phone number through User's
 * setters. It keeps the two extra values in its own fields, which are exposed by getters.
 */
package com.dorvania.model.internal.network.request;

import com.dorvania.model.User;

import java.util.Date;

public class RegistrationRequest extends User {
	@SuppressWarnings("unused") private String password;
	@SuppressWarnings("unused") private Date dateOfBirth;

	public RegistrationRequest(String username,
			String password, Date dateOfBirth,
			String firstName, String lastName,
			String countryCode, String phoneNumber) {
		setUsername(username);
		this.password = password;
		this.dateOfBirth = dateOfBirth;
		setFirstName(firstName);
		setLastName(lastName);
		setCountryCode(countryCode);
		setPhoneNumber(phoneNumber);
	}

	public String getPassword() {
		return password;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}
}
