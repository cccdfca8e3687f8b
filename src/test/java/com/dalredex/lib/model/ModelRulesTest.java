/*
 * Checks model rules that need no service: card type detection by number prefix with last-four
 * extraction, the set of allowed player counts on a tee time, and the built-in billing country
 * table with its regions. Lookups are by exact id, and both the country list and the region lists
 * are expected to be shared and read-only.
 */
package com.dalredex.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalredex.lib.model.CreditCard.CardType;

import java.util.List;

import org.junit.Test;

/** Card type detection, allowed player counts and the billing country table. */
public class ModelRulesTest {

	@Test
	public void cardTypeFollowsTheNumberPrefix() {
		// Detection goes by the leading digits, so short prefixes such as "55" or "644" already
		// get a type.
		assertEquals(CardType.VISA, CreditCard.autoDetectTypeOfCardNumber("4111111111111111"));
		assertEquals(CardType.MASTERCARD, CreditCard.autoDetectTypeOfCardNumber("5105105105105100"));
		assertEquals(CardType.MASTERCARD, CreditCard.autoDetectTypeOfCardNumber("55"));
		// For MASTERCARD, 51 and 55 pass while 50 and 56 get no type.
		assertNull(CreditCard.autoDetectTypeOfCardNumber("5011"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber("5611"));
		// AMEX takes 34 and 37; a 35 prefix gets no type.
		assertEquals(CardType.AMEX, CreditCard.autoDetectTypeOfCardNumber("341111111111111"));
		assertEquals(CardType.AMEX, CreditCard.autoDetectTypeOfCardNumber("371449635398431"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber("3530111333300000"));
		// DISCOVER takes 6011, 65, 644 to 649 and 622126 to 622925; the edges are pinned below,
		// where 643, 622125 and 622926 all fail.
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("6011111111111117"));
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("6500000000000002"));
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("644"));
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("6490000000000000"));
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("6221260000"));
		assertEquals(CardType.DISCOVER, CreditCard.autoDetectTypeOfCardNumber("6229250000"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber("6430000000000000"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber("6221250000"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber("6229260000"));
		// Checkout feeds the trimmed field as typed: partial, empty or non-digit text has no type.
		assertNull(CreditCard.autoDetectTypeOfCardNumber("6"));
		assertNull(CreditCard.autoDetectTypeOfCardNumber(""));
		// Letters are not skipped, so "ab12" is not read as "12".
		assertNull(CreditCard.autoDetectTypeOfCardNumber("ab12"));

		// The instance form detects from its own number, and last4Digits keeps the final four
		// characters, so a four-character input comes back whole and null stays null.
		CreditCard card = new CreditCard();
		card.setCardNumber("371449635398431");
		assertEquals(CardType.AMEX, card.autoDetectType());
		assertEquals("8431", card.last4Digits());
		assertEquals("1234", CreditCard.last4Digits("1234"));
		assertNull(CreditCard.last4Digits(null));
	}

	@Test
	public void playersAllowedGivesCountsNotSlots() {
		// Arguments are player counts from 1 to 4; minimum and maximum are the smallest and
		// largest allowed count.
		TeeTime.PlayersAllowed twoToFour = new TeeTime.PlayersAllowed(2, 3, 4);
		assertEquals(2, twoToFour.getMinimum());
		assertEquals(4, twoToFour.getMaximum());
		assertEquals(3, twoToFour.size());
		assertFalse(twoToFour.check(1));
		assertTrue(twoToFour.check(2));
		assertTrue(twoToFour.check(4));
		assertFalse(twoToFour.check(5));
		assertFalse(twoToFour.isEmpty());
		// toString lists the counts in ascending order, joined by comma and space.
		assertEquals("2, 3, 4", twoToFour.toString());

		TeeTime.PlayersAllowed foursomeOnly = new TeeTime.PlayersAllowed(4);
		assertFalse(foursomeOnly.isEmpty());
		assertEquals(4, foursomeOnly.getMinimum());
		assertEquals(4, foursomeOnly.getMaximum());

		// Counts outside 1 to 4 are ignored; nothing allowed reads as 0 players.
		TeeTime.PlayersAllowed none = new TeeTime.PlayersAllowed(0, 5);
		assertTrue(none.isEmpty());
		assertEquals(0, none.getMinimum());
		assertEquals(0, none.getMaximum());
		// With nothing allowed, 0 is not a valid count either, even though minimum reads 0.
		assertFalse(none.check(0));
		assertEquals("", none.toString());

		// Equality and hash depend only on which counts are allowed, not on the order of the
		// arguments.
		TeeTime.PlayersAllowed oneAndThree = new TeeTime.PlayersAllowed(3, 1);
		assertEquals(new TeeTime.PlayersAllowed(1, 3), oneAndThree);
		assertFalse(oneAndThree.equals(twoToFour));
		assertEquals(new TeeTime.PlayersAllowed(1, 3).hashCode(), oneAndThree.hashCode());
	}

	@Test
	public void billingCountriesAreFoundByExactIdWithTheirRegions() {
		BillingCountry us = BillingCountry.findBillingCountryById("US");
		assertEquals("United States", us.getName());
		assertTrue(us.isPostalCodeRequired());
		assertEquals(BillingCountry.RegionType.STATE, us.getRegionType());
		assertTrue(us.hasRegions());
		List<State> states = us.getRegions();
		// The United States has 51 regions, with Alabama first.
		assertEquals(51, states.size());
		assertEquals("AL", states.get(0).getId());
		assertEquals("Alabama", states.get(0).getName());
		// The returned region list refuses add.
		try {
			states.add(new State("XX", "Nowhere"));
			fail("regions are read-only");
		} catch (UnsupportedOperationException expected) {
		}

		BillingCountry canada = BillingCountry.findBillingCountryById("CA");
		assertEquals(BillingCountry.RegionType.PROVINCE, canada.getRegionType());
		// Ontario at index 8 fixes the order of the Canadian provinces.
		assertEquals("Ontario", canada.getRegions().get(8).getName());
		// Ids are not all two letters: Northern Ireland is looked up by NIR.
		assertEquals("Northern Ireland", BillingCountry.findBillingCountryById("NIR").getName());
		// Ireland's regions are counties, and it needs no postal code.
		assertEquals(BillingCountry.RegionType.COUNTY, BillingCountry.findBillingCountryById("IE").getRegionType());
		assertFalse(BillingCountry.findBillingCountryById("IE").isPostalCodeRequired());

		// A country without regions has an empty list, not null.
		BillingCountry albania = BillingCountry.findBillingCountryById("AL");
		assertFalse(albania.isPostalCodeRequired());
		assertFalse(albania.hasRegions());
		assertTrue(albania.getRegions().isEmpty());
		assertEquals(BillingCountry.RegionType.UNKNOWN, albania.getRegionType());
		// Whether a postal code is required is set per country: Algeria needs one, Albania does
		// not.
		assertTrue(BillingCountry.findBillingCountryById("DZ").isPostalCodeRequired());

		assertNull(BillingCountry.findBillingCountryById("us"));
		assertNull(BillingCountry.findBillingCountryById("XX"));
		// Lookup is case-sensitive, and a null id gives null rather than throwing.
		assertNull(BillingCountry.findBillingCountryById(null));

		List<BillingCountry> all = BillingCountry.allBillingCountries();
		// Each call returns the same list instance, with Albania first.
		assertSame(all, BillingCountry.allBillingCountries());
		assertSame(albania, all.get(0));
		assertTrue(all.contains(us));
		assertTrue(all.contains(BillingCountry.findBillingCountryById("ZW")));
		// The full country list is unmodifiable as well.
		try {
			all.remove(0);
			fail("the country list is read-only");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
