package com.dalredex.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A customer account: contact and address details, the saved card and, once logged in, the
 * token that authenticates the customer's requests.
 */
public class Customer implements Serializable {

	/**
	 * Kept fixed so serialized customers stay readable when the class changes.
	 */
	private static final long serialVersionUID = -1233377908179156928L;

	public enum Gender {
		MALE, FEMALE
	}

	private String email;
	/** Only set when creating an account */
	private String password;
	private String firstName;
	private String lastName;
	private String phone;
	private String address1;
	private String address2;
	private String city;
	/** The state or province code */
	private String state;
	private String postalCode;
	private String countryCode;
	/**
	 * Null when the gender is not known; CustomerParser leaves it null when the response has none.
	 */
	private Gender gender;
	/**
	 * CustomerParser leaves it null when the response has no parseable date.
	 */
	private Date birthDate;
	/** The card on file, holding only its last four digits; null when there is none */
	private CreditCard savedCreditCard;
	/** Null until the customer is authenticated */
	private String authToken;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * First and last name separated by a space.
	 */
	public String getFullName() {
		// A null part prints as "null": first name "First" with no last name gives "First null".
		return firstName + " " + lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public CreditCard getSavedCreditCard() {
		return savedCreditCard;
	}

	public void setSavedCreditCard(CreditCard savedCreditCard) {
		this.savedCreditCard = savedCreditCard;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

}
