package com.dalredex.lib.engine;

import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON response and builds a Customer object.
 */
public class CustomerParser extends AbstractResponseParser<Customer> {

	/**
	 * The pattern has no zone designator, so the value is read in the device's time zone.
	 */
	private static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@Override
	public Customer parse(InputStream is) throws JSONException {

		JSONObject json = parseJson(is);

		return parseJsonCustomer(json);

	}

	public Customer parseJsonCustomer(JSONObject json) throws JSONException {

		Customer result = new Customer();

		// optString leaves absent fields null rather than "".
		result.setEmail(optString(json, "EMailAddress"));
		result.setFirstName(optString(json, "FirstName"));
		result.setLastName(optString(json, "LastName"));
		result.setPhone(optString(json, "PhoneNumber"));

		// Without an Address object every address field stays null.
		JSONObject addressJson = json.optJSONObject("Address");

		if (addressJson != null) {

			result.setAddress1(optString(addressJson, "Line1"));
			result.setAddress2(optString(addressJson, "Line2"));
			result.setCity(optString(addressJson, "City"));
			result.setState(optString(addressJson, "StateProvinceCode"));
			result.setPostalCode(optString(addressJson, "PostalCode"));
			result.setCountryCode(optString(addressJson, "Country"));

		}

		// The reverse of createCustomer: 1 is FEMALE and any other code MALE; an absent gender
		// stays null.
		if (!json.isNull("Gender")) {

			// getInt throws JSONException if Gender is present but not a number.
			result.setGender(json.getInt("Gender") == 1 ? Customer.Gender.FEMALE : Customer.Gender.MALE);

		}

		result.setBirthDate(optJsonDate(json, "DateOfBirth", BIRTH_DATE_FORMAT));

		// optJSONObject gives null for both an absent card and JSON null.
		JSONObject cardJson = json.optJSONObject("SavedCreditCard");

		if (cardJson != null) {

			// Only the last four digits of a saved card are sent, so they stand in for the number.
			CreditCard card = new CreditCard();

			// valueOf matches the constant name exactly and throws IllegalArgumentException for
			// any other text; getString throws JSONException if CardType is absent.
			card.setCardType(CreditCard.CardType.valueOf(cardJson.getString("CardType")));
			card.setCardNumber(optString(cardJson, "LastFourDigits"));
			// An absent month or year reads as 0.
			card.setExpirationMonth(cardJson.optInt("ExpirationMonth"));
			card.setExpirationYear(cardJson.optInt("ExpirationYear"));
			// Marks the card as already stored in the account.
			card.setSavedInAccount(true);

			result.setSavedCreditCard(card);

		}

		return result;

	}

}
