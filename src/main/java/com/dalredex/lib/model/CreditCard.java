package com.dalredex.lib.model;

import com.dalredex.lib.util.NumberUtil;

import java.io.Serializable;

/**
 * A model of a credit card, including billing information, which is 
 * either used for single use or saved in a user account for future
 * reference.
 */
public class CreditCard implements Serializable {
	
	private static final long serialVersionUID = 3863443142692562983L;
	
	/**
	 * Returns the final four characters, so "4111111111111111" gives "1111". Null, or a value of
	 * four characters or fewer, is returned unchanged.
	 */
	public static String last4Digits(String cardNum) {
		int len = cardNum != null ? cardNum.length() : 0;
		return len > 4 ? cardNum.substring(len - 4) : cardNum;
	}
	
	/**
	 * Checks run in order and the first match wins. The result is null when no prefix rule
	 * matches or there is no number.
	 */
	public static CardType autoDetectTypeOfCardNumber(String cardNum) {
		CardType cardType = null;
		
		if (cardNum == null) {
			// no number, no match
		} else if (isVisaType(cardNum)) {
			cardType = CardType.VISA;
		} else if (isMasterCardType(cardNum)) {
			cardType = CardType.MASTERCARD;
		} else if (isAmexType(cardNum)) {
			cardType = CardType.AMEX;
		} else if (isDiscoverType(cardNum)) {
			cardType = CardType.DISCOVER;
		} 
		
		return cardType;
	}

	/**
	 * The type of card from the CreditCard.CardType enumeration
	 */
	private CardType cardType;
	
	/**
	 * The full card number. Used primarily for new card entry.
	 * For purposes of displaying a saved card, use the last4Digits() 
	 * value instead.
	 */
	private String cardNumber;
	/**
	 * The month the card expires 1 - 12
	 */
	private int expirationMonth;
	/**
	 * The year the card expires. A 4 digit year.
	 */
	private int expirationYear;
	/**
	 * The indicator of whether the card is saved within a user account
	 * or should be used in a single use (one time) scenario
	 */
	private boolean savedInAccount;
	//Billing fields
	private String billingName;
	private String billingAddress;
	private String billingPostalCode;
	private String billingCountryCode;
	private String billingPhone;
	
	public CardType getCardType() {
		return cardType;
	}
	
	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}
	
	public CardType autoDetectType() {
		return autoDetectTypeOfCardNumber(cardNumber);
	}
	
	public String getCardNumber() {
		return cardNumber;
	}
	
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public String last4Digits() {
		return last4Digits(cardNumber);
	}
	
	public int getExpirationMonth() {
		return expirationMonth;
	}
	
	public void setExpirationMonth(int expirationMonth) {
		this.expirationMonth = expirationMonth;
	}
	
	public int getExpirationYear() {
		return expirationYear;
	}
	
	public void setExpirationYear(int expirationYear) {
		this.expirationYear = expirationYear;
	}
	
	public String getBillingName() {
		return billingName;
	}
	
	public void setBillingName(String billingName) {
		this.billingName = billingName;
	}
	
	public String getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public String getBillingPostalCode() {
		return billingPostalCode;
	}

	public void setBillingPostalCode(String billingPostalCode) {
		this.billingPostalCode = billingPostalCode;
	}

	public String getBillingCountryCode() {
		return billingCountryCode;
	}

	public void setBillingCountryCode(String billingCountryCode) {
		this.billingCountryCode = billingCountryCode;
	}

	public String getBillingPhone() {
		return billingPhone;
	}

	public void setBillingPhone(String billingPhone) {
		this.billingPhone = billingPhone;
	}

	public boolean isSavedInAccount() {
		return savedInAccount;
	}

	public void setSavedInAccount(boolean savedInAccount) {
		this.savedInAccount = savedInAccount;
	}
	
	private static boolean isVisaType(String cardNum) {
		return cardNum.startsWith("4");
	}
	
	/**
	 * The two-digit prefix must be 51 through 55. Text that cannot be parsed becomes 0, which
	 * never matches.
	 */
	private static boolean isMasterCardType(String cardNum) {
		boolean matches = false;
		
		if (cardNum.length() >= 2) {
			int val = NumberUtil.parseInt(cardNum.substring(0, 2), 0);
			matches = (val >= 51 && val <= 55);
		}
		
		return matches;
	}
	
	private static boolean isAmexType(String cardNum) {
		return cardNum.startsWith("34") || cardNum.startsWith("37");
	}
	
	/**
	 * Accepted prefixes are 6011, 65, 644 to 649, or a six-digit prefix from 622126 to 622925. For
	 * example, "6221260000" matches the last rule. Prefixes that fail to parse become 0.
	 */
	private static boolean isDiscoverType(String cardNum) {
		boolean matches = false;
		
		if (cardNum.startsWith("6011") || cardNum.startsWith("65")) {
			matches = true;
		} else if (cardNum.length() >= 3) {
			int val = NumberUtil.parseInt(cardNum.substring(0, 3), 0);
			if (val >= 644 && val <= 649) {
				matches = true;
			} else if (cardNum.length() >= 6) {
				val = NumberUtil.parseInt(cardNum.substring(0, 6), 0);
				matches = (val >= 622126 && val <= 622925);
			} else {
				matches = false;
			}
		} else {
			matches = false;
		}
		
		return matches;
	}
	
	/**
	 * The card type from an enumerated group.
	 */
	public enum CardType {
		
		VISA("Visa"), MASTERCARD("MasterCard"), AMEX("AMEX"), DISCOVER("Discover");
		
		private String display;
		
		private CardType(String display) {
			this.display = display;
		}
		
		/**
		 * The display name shown to users, e.g. "MasterCard".
		 */
		@Override
		public String toString() { return display; }
	}
}
