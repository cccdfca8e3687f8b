/*
 * Holds a fixed catalogue of billing countries. Each country has an id, a display name, a flag
 * saying whether a postal code is required, and optionally a list of subdivisions together with
 * the kind of subdivision they are. The catalogue is built once, during class initialization, by
 * buildCountryMap, which feeds every entry through addCountry into an insertion-ordered map keyed
 * by id. The countries that have subdivisions are assembled by dedicated prepare methods. Callers
 * read the catalogue through two static entry points: allBillingCountries for the whole ordered
 * list and findBillingCountryById for a single lookup.
 */
package com.dalredex.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A country is identified by its id, and the static lookup compares that id as an exact,
 * case-sensitive map key, so "us" does not find the entry stored under "US". Ids are mostly two
 * letters, but entries such as "SCT" and "NIR" use three, so code that assumes a fixed length of
 * two would miss them.
 */
public class BillingCountry
{
	/**
	 * Names what the entries in regions are called for a country. The prepared countries use STATE
	 * (United States, Bermuda, Mexico), PROVINCE (Canada) or COUNTY (Ireland, Northern Ireland);
	 * every other entry gets UNKNOWN from the shorter constructors.
	 */
	public enum RegionType
	{
		UNKNOWN, STATE, PROVINCE, COUNTY
	}

	/**
	 * Key under which the country is stored in countryMap, and the value findBillingCountryById
	 * matches against.
	 */
	private String id;
	private String name;
	/**
	 * Set only through the constructors; the two-argument constructor leaves it false. Ireland and
	 * Bermuda are built with regions yet pass false explicitly, so having regions does not imply
	 * that a postal code is required.
	 */
	private boolean postalCodeRequired;
	/**
	 * Describes the entries in regions; it stays UNKNOWN for countries created through the two
	 * shorter constructors.
	 */
	private RegionType regionType;
	/**
	 * Never null after construction, because the constructor replaces a null argument with an
	 * empty list, so callers of hasRegions and getRegions need no null checks.
	 */
	private List<State> regions;

	// a simple model class to link country names with abbreviations
	private static LinkedHashMap<String, BillingCountry> countryMap = buildCountryMap();
	/**
	 * Must stay declared after countryMap. Static fields initialize in textual order, so moving
	 * this line above would call values() on a still-null map and fail class initialization. The
	 * values are copied into a new ArrayList before wrapping. The list is therefore a snapshot in
	 * the map's insertion order, which is the order of the addCountry calls, and
	 * allBillingCountries can hand out this one instance to every caller.
	 */
	private static List<BillingCountry> unmodifiableCountryList = Collections.unmodifiableList(new ArrayList<BillingCountry>(countryMap.values()));
	
	/**
	 * Convenience form for a country with no subdivisions and no postal-code requirement. It
	 * delegates to the full constructor with false, UNKNOWN and null, so regions becomes an empty
	 * list.
	 */
	public BillingCountry(String id, String name)
	{
		this(id, name, false, RegionType.UNKNOWN, null);
	}

	/**
	 * Same as the two-argument form except for the postal-code flag. For example, ("DZ",
	 * "Algeria", true) yields a country with a required postal code, region type UNKNOWN and no
	 * regions.
	 */
	public BillingCountry(String id, String name, boolean requiresPostalCode)
	{
		this(id, name, requiresPostalCode, RegionType.UNKNOWN, null);
	}

	/**
	 * Full constructor that the other two delegate to. It stores regionType as given, so passing
	 * null here leaves getRegionType returning null; a null regions argument, by contrast, is
	 * replaced with an empty list.
	 */
	public BillingCountry(String id, String name, boolean requiresPostalCode, RegionType regionType, List<State> regions)
	{
		this.id=id;
		this.name=name;
		this.postalCodeRequired=requiresPostalCode;
		this.regionType=regionType;
		// Collections.unmodifiableList returns a read-only view, not a copy. Callers of getRegions
		// get UnsupportedOperationException on add or remove, but anyone still holding the list
		// that was passed in could change what the view shows. The prepare methods do not keep
		// their list after constructing the country.
		this.regions=Collections.unmodifiableList(null == regions ? new ArrayList<State>(0) : regions);
	}
	
	/**
	 * Returns the shared, read-only list built when the class loads; attempts to modify it throw
	 * UnsupportedOperationException. The order follows buildCountryMap, so "Albania" comes first
	 * and "Zimbabwe" last.
	 */
	public static List<BillingCountry> allBillingCountries()
	{
		return unmodifiableCountryList;
	}

	/**
	 * Returns null when the id has no entry, including an id that differs only in case.
	 * LinkedHashMap accepts null keys, so a null id also yields null rather than an exception.
	 * Region codes are not keys here: findBillingCountryById("AL") returns Albania, not the US
	 * state Alabama.
	 */
	public static BillingCountry findBillingCountryById(String id)
	{
		return countryMap.get(id);
	}

	public String getId()
	{
		return id;
	}
	

	public String getName()
	{
		return name;
	}

	public boolean isPostalCodeRequired()
	{
		return postalCodeRequired;
	}
	
	public RegionType getRegionType()
	{
		return regionType;
	}
	
	/**
	 * Returns the same read-only view on every call; for countries without regions it is empty,
	 * never null.
	 */
	public List<State> getRegions()
	{
		return regions;
	}
	
	/**
	 * True only for countries built with a non-empty region list. In this catalogue that means the
	 * six countries produced by the prepare methods.
	 */
	public boolean hasRegions()
	{
		return regions.size()>0;
	}

	/**
	 * Returns the display name rather than the id, so printing a country or using it in string
	 * concatenation shows "Canada" and not "CA".
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	// build the ordered map of countries, keyed by id
	private static LinkedHashMap<String, BillingCountry> buildCountryMap()
	{
		// LinkedHashMap makes iteration order equal insertion order, so reordering the calls below
		// reorders allBillingCountries. A plain HashMap would give an arbitrary order.
		LinkedHashMap<String, BillingCountry> map = new LinkedHashMap<String, BillingCountry>();
		addCountry(new BillingCountry("AL", "Albania"), map);
		addCountry(new BillingCountry("DZ", "Algeria", true), map);
		addCountry(new BillingCountry("AS", "American Samoa"), map);
		addCountry(new BillingCountry("AD", "Andorra"), map);
		addCountry(new BillingCountry("AO", "Angola"), map);
		addCountry(new BillingCountry("AI", "Anguilla"), map);
		addCountry(new BillingCountry("AQ", "Antarctica"), map);
		addCountry(new BillingCountry("AG", "Antigua/ Barbuda"), map);
		addCountry(new BillingCountry("AR", "Argentina", true), map);
		addCountry(new BillingCountry("AM", "Armenia", true), map);
		addCountry(new BillingCountry("AW", "Aruba"), map);
		addCountry(new BillingCountry("AU", "Australia", true), map);
		addCountry(new BillingCountry("AT", "Austria", true), map);
		addCountry(new BillingCountry("AZ", "Azerbaijan", true), map);
		addCountry(new BillingCountry("BS", "Bahamas"), map);
		addCountry(new BillingCountry("BH", "Bahrain"), map);
		addCountry(new BillingCountry("BD", "Bangladesh", true), map);
		addCountry(new BillingCountry("BB", "Barbados"), map);
		addCountry(new BillingCountry("BY", "Belarus", true), map);
		addCountry(new BillingCountry("BE", "Belgium", true), map);
		addCountry(new BillingCountry("BZ", "Belize"), map);
		addCountry(new BillingCountry("BJ", "Benin"), map);
		// Countries with subdivisions are built by their own prepare method and inserted at their
		// alphabetical position, like any other entry.
		addCountry(prepareBermuda(), map);
		addCountry(new BillingCountry("BT", "Bhutan"), map);
		addCountry(new BillingCountry("BO", "Bolivia"), map);
		addCountry(new BillingCountry("BA", "Bosnia", true), map);
		addCountry(new BillingCountry("BW", "Botswana"), map);
		addCountry(new BillingCountry("BV", "Bouvet Island"), map);
		addCountry(new BillingCountry("BR", "Brazil", true), map);
		addCountry(new BillingCountry("IO", "British Indian Ocean Territory"), map);
		addCountry(new BillingCountry("BN", "Brunei Darussalam", true), map);
		addCountry(new BillingCountry("BG", "Bulgaria", true), map);
		addCountry(new BillingCountry("BF", "Burkina Faso"), map);
		addCountry(new BillingCountry("BI", "Burundi"), map);
		addCountry(new BillingCountry("KH", "Cambodia"), map);
		addCountry(new BillingCountry("CM", "Cameroon"), map);
		addCountry(prepareCanada(), map);
		addCountry(new BillingCountry("CV", "Cape Verde"), map);
		addCountry(new BillingCountry("KY", "Cayman Islands"), map);
		addCountry(new BillingCountry("CF", "Central Africa"), map);
		addCountry(new BillingCountry("TD", "Chad"), map);
		addCountry(new BillingCountry("CL", "Chile"), map);
		addCountry(new BillingCountry("CN", "China", true), map);
		addCountry(new BillingCountry("CX", "Christmas Island"), map);
		addCountry(new BillingCountry("CC", "Cocos (Keeling) Islands"), map);
		addCountry(new BillingCountry("CO", "Colombia"), map);
		addCountry(new BillingCountry("KM", "Comoros"), map);
		addCountry(new BillingCountry("CG", "Congo"), map);
		addCountry(new BillingCountry("CK", "Cook Islands"), map);
		addCountry(new BillingCountry("CR", "Costa Rica"), map);
		addCountry(new BillingCountry("CI", "Cote D'Ivoire"), map);
		addCountry(new BillingCountry("HR", "Croatia", true), map);
		addCountry(new BillingCountry("CU", "Cuba"), map);
		addCountry(new BillingCountry("CY", "Cyprus", true), map);
		addCountry(new BillingCountry("CZ", "Czech Republic", true), map);
		addCountry(new BillingCountry("DK", "Denmark", true), map);
		addCountry(new BillingCountry("DJ", "Djibouti"), map);
		addCountry(new BillingCountry("DM", "Dominica"), map);
		addCountry(new BillingCountry("DO", "Dominican Republic"), map);
		addCountry(new BillingCountry("TP", "East Timor"), map);
		addCountry(new BillingCountry("EC", "Ecuador"), map);
		addCountry(new BillingCountry("EG", "Egypt"), map);
		addCountry(new BillingCountry("SV", "El Salvador"), map);
		addCountry(new BillingCountry("GQ", "Equatorial Guinea"), map);
		addCountry(new BillingCountry("ER", "Eritrea"), map);
		addCountry(new BillingCountry("EE", "Estonia", true), map);
		addCountry(new BillingCountry("ET", "Ethiopia"), map);
		addCountry(new BillingCountry("FO", "Faeroe Islands", true), map);
		addCountry(new BillingCountry("FK", "Falkland Islands"), map);
		addCountry(new BillingCountry("FJ", "Fiji"), map);
		addCountry(new BillingCountry("FI", "Finland", true), map);
		addCountry(new BillingCountry("FR", "France", true), map);
		addCountry(new BillingCountry("PF", "French Polynesia"), map);
		addCountry(new BillingCountry("TF", "French Southern Territories"), map);
		addCountry(new BillingCountry("GA", "Gabon"), map);
		addCountry(new BillingCountry("GM", "Gambia"), map);
		addCountry(new BillingCountry("GE", "Georgia", true), map);
		addCountry(new BillingCountry("DE", "Germany", true), map);
		addCountry(new BillingCountry("GH", "Ghana"), map);
		addCountry(new BillingCountry("GI", "Gibraltar"), map);
		addCountry(new BillingCountry("GR", "Greece", true), map);
		addCountry(new BillingCountry("GL", "Greenland", true), map);
		addCountry(new BillingCountry("GD", "Grenada"), map);
		addCountry(new BillingCountry("GP", "Guadeloupe"), map);
		addCountry(new BillingCountry("GU", "Guam", true), map);
		addCountry(new BillingCountry("GT", "Guatemala"), map);
		addCountry(new BillingCountry("GF", "Guiana"), map);
		addCountry(new BillingCountry("GN", "Guinea"), map);
		addCountry(new BillingCountry("GW", "Guinea-Bissau"), map);
		addCountry(new BillingCountry("GY", "Guyana"), map);
		addCountry(new BillingCountry("HT", "Haiti"), map);
		addCountry(new BillingCountry("HM", "Heard And Mcdonald Islands"), map);
		addCountry(new BillingCountry("HN", "Honduras"), map);
		addCountry(new BillingCountry("HK", "Hong Kong"), map);
		addCountry(new BillingCountry("HU", "Hungary", true), map);
		addCountry(new BillingCountry("IS", "Iceland"), map);
		addCountry(new BillingCountry("IN", "India", true), map);
		addCountry(new BillingCountry("ID", "Indonesia", true), map);
		addCountry(new BillingCountry("IR", "Iran"), map);
		addCountry(new BillingCountry("IQ", "Iraq"), map);
		addCountry(prepareIreland(), map);
		addCountry(new BillingCountry("IL", "Israel", true), map);
		addCountry(new BillingCountry("IT", "Italy", true), map);
		addCountry(new BillingCountry("JM", "Jamaica"), map);
		addCountry(new BillingCountry("JP", "Japan", true), map);
		addCountry(new BillingCountry("JO", "Jordan"), map);
		addCountry(new BillingCountry("KZ", "Kazakhstan", true), map);
		addCountry(new BillingCountry("KE", "Kenya"), map);
		addCountry(new BillingCountry("KI", "Kiribati"), map);
		addCountry(new BillingCountry("KR", "Korea", true), map);
		addCountry(new BillingCountry("KW", "Kuwait"), map);
		addCountry(new BillingCountry("KG", "Kyrgyzstan", true), map);
		addCountry(new BillingCountry("LA", "Laos"), map);
		addCountry(new BillingCountry("LV", "Latvia", true), map);
		addCountry(new BillingCountry("LB", "Lebanon"), map);
		addCountry(new BillingCountry("LS", "Lesotho"), map);
		addCountry(new BillingCountry("LR", "Liberia"), map);
		addCountry(new BillingCountry("LY", "Libya"), map);
		addCountry(new BillingCountry("LI", "Liechtenstein", true), map);
		addCountry(new BillingCountry("LT", "Lithuania", true), map);
		addCountry(new BillingCountry("LU", "Luxembourg", true), map);
		addCountry(new BillingCountry("MO", "Macau"), map);
		addCountry(new BillingCountry("MK", "Macedonia", true), map);
		addCountry(new BillingCountry("MG", "Madagascar", true), map);
		addCountry(new BillingCountry("MW", "Malawi"), map);
		addCountry(new BillingCountry("MY", "Malaysia", true), map);
		addCountry(new BillingCountry("MV", "Maldives"), map);
		addCountry(new BillingCountry("ML", "Mali"), map);
		addCountry(new BillingCountry("MT", "Malta"), map);
		addCountry(new BillingCountry("MH", "Marshall Islands", true), map);
		addCountry(new BillingCountry("MQ", "Martinique", true), map);
		addCountry(new BillingCountry("MR", "Mauritania"), map);
		addCountry(new BillingCountry("MU", "Mauritius"), map);
		addCountry(new BillingCountry("YT", "Mayotte", true), map);
		addCountry(prepareMexico(), map);
		addCountry(new BillingCountry("FM", "Micronesia"), map);
		addCountry(new BillingCountry("MD", "Moldova"), map);
		addCountry(new BillingCountry("MC", "Monaco"), map);
		addCountry(new BillingCountry("MN", "Mongolia", true), map);
		addCountry(new BillingCountry("MS", "Montserrat"), map);
		addCountry(new BillingCountry("MA", "Morocco"), map);
		addCountry(new BillingCountry("MZ", "Mozambique"), map);
		addCountry(new BillingCountry("MM", "Myanmar"), map);
		addCountry(new BillingCountry("NA", "Namibia"), map);
		addCountry(new BillingCountry("NR", "Nauru"), map);
		addCountry(new BillingCountry("NP", "Nepal"), map);
		addCountry(new BillingCountry("NL", "Netherlands", true), map);
		addCountry(new BillingCountry("AN", "Netherlands Antilles"), map);
		addCountry(new BillingCountry("NC", "New Caledonia"), map);
		addCountry(new BillingCountry("NZ", "New Zealand", true), map);
		addCountry(new BillingCountry("NI", "Nicaragua"), map);
		addCountry(new BillingCountry("NE", "Niger"), map);
		addCountry(new BillingCountry("NG", "Nigeria"), map);
		addCountry(new BillingCountry("NU", "Niue"), map);
		addCountry(new BillingCountry("NF", "Norfolk Island"), map);
		addCountry(new BillingCountry("KP", "North Korea"), map);
		addCountry(prepareNorthernIreland(), map);
		addCountry(new BillingCountry("MP", "Northern Mariana Islands"), map);
		addCountry(new BillingCountry("NO", "Norway", true), map);
		addCountry(new BillingCountry("OM", "Oman"), map);
		addCountry(new BillingCountry("PK", "Pakistan", true), map);
		addCountry(new BillingCountry("PW", "Palau"), map);
		addCountry(new BillingCountry("PA", "Panama"), map);
		addCountry(new BillingCountry("PG", "Papua New Guinea"), map);
		addCountry(new BillingCountry("PY", "Paraguay"), map);
		addCountry(new BillingCountry("PE", "Peru"), map);
		addCountry(new BillingCountry("PH", "Philippines", true), map);
		addCountry(new BillingCountry("PN", "Pitcairn"), map);
		addCountry(new BillingCountry("PL", "Poland", true), map);
		addCountry(new BillingCountry("PT", "Portugal", true), map);
		addCountry(new BillingCountry("PR", "Puerto Rico", true), map);
		addCountry(new BillingCountry("QA", "Qatar"), map);
		addCountry(new BillingCountry("RE", "Reunion", true), map);
		addCountry(new BillingCountry("RO", "Romania"), map);
		addCountry(new BillingCountry("RU", "Russia", true), map);
		addCountry(new BillingCountry("RW", "Rwanda"), map);
		addCountry(new BillingCountry("LC", "Saint Lucia"), map);
		addCountry(new BillingCountry("SM", "San Marino"), map);
		addCountry(new BillingCountry("ST", "Sao Tome And Principe"), map);
		addCountry(new BillingCountry("SA", "Saudi Arabia", true), map);
		// One of the three-letter ids. It sits among the countries by name, not by id, and
		// findBillingCountryById needs exactly "SCT" to return it.
		addCountry(new BillingCountry("SCT", "Scotland", true), map);
		addCountry(new BillingCountry("SN", "Senegal"), map);
		addCountry(new BillingCountry("SC", "Seychelles"), map);
		addCountry(new BillingCountry("SL", "Sierra Leone"), map);
		addCountry(new BillingCountry("SG", "Singapore", true), map);
		addCountry(new BillingCountry("SK", "Slovak Republic", true), map);
		addCountry(new BillingCountry("SI", "Slovenia", true), map);
		addCountry(new BillingCountry("SB", "Solomon Islands"), map);
		addCountry(new BillingCountry("SO", "Somalia"), map);
		addCountry(new BillingCountry("ZA", "South Africa", true), map);
		addCountry(new BillingCountry("GS", "South Georgia"), map);
		addCountry(new BillingCountry("ES", "Spain", true), map);
		addCountry(new BillingCountry("LK", "Sri Lanka", true), map);
		addCountry(new BillingCountry("SH", "St. Helena"), map);
		addCountry(new BillingCountry("KN", "St. Kitts & Nevis"), map);
		addCountry(new BillingCountry("PM", "St. Pierre"), map);
		addCountry(new BillingCountry("VC", "St. Vincent & The Grendadines"), map);
		addCountry(new BillingCountry("SD", "Sudan"), map);
		addCountry(new BillingCountry("SR", "Suriname"), map);
		addCountry(new BillingCountry("SJ", "Svalbard And Jan Mayen Islands"), map);
		addCountry(new BillingCountry("SZ", "Swaziland"), map);
		addCountry(new BillingCountry("SE", "Sweden", true), map);
		addCountry(new BillingCountry("CH", "Switzerland", true), map);
		addCountry(new BillingCountry("SY", "Syria"), map);
		addCountry(new BillingCountry("TW", "Taiwan", true), map);
		addCountry(new BillingCountry("TJ", "Tajikistan", true), map);
		addCountry(new BillingCountry("TZ", "Tanzania"), map);
		addCountry(new BillingCountry("TH", "Thailand", true), map);
		addCountry(new BillingCountry("TG", "Togo"), map);
		addCountry(new BillingCountry("TK", "Tokelau"), map);
		addCountry(new BillingCountry("TO", "Tonga"), map);
		addCountry(new BillingCountry("TT", "Trinidad And Tobago"), map);
		addCountry(new BillingCountry("TN", "Tunisia", true), map);
		addCountry(new BillingCountry("TR", "Turkey", true), map);
		addCountry(new BillingCountry("TM", "Turkmenistan", true), map);
		addCountry(new BillingCountry("TC", "Turks And Caicos Islands"), map);
		addCountry(new BillingCountry("TV", "Tuvalu"), map);
		addCountry(new BillingCountry("UM", "U.S. Minor Outlying Islands"), map);
		addCountry(new BillingCountry("UG", "Uganda"), map);
		addCountry(new BillingCountry("UA", "Ukraine", true), map);
		addCountry(new BillingCountry("AE", "United Arab Emirates"), map);
		addCountry(new BillingCountry("GB", "United Kingdom", true), map);
		addCountry(prepareUnitedStates(), map);
		addCountry(new BillingCountry("UY", "Uruguay", true), map);
		addCountry(new BillingCountry("UZ", "Uzbekistan", true), map);
		addCountry(new BillingCountry("VU", "Vanuatu"), map);
		addCountry(new BillingCountry("VA", "Vatican City State", true), map);
		addCountry(new BillingCountry("VE", "Venezuela"), map);
		addCountry(new BillingCountry("VN", "Viet Nam", true), map);
		addCountry(new BillingCountry("VG", "Virgin Islands (British)"), map);
		addCountry(new BillingCountry("VI", "Virgin Islands (U.S.)", true), map);
		addCountry(new BillingCountry("WF", "Wallis And Futuna Islands"), map);
		addCountry(new BillingCountry("EH", "Western Sahara"), map);
		addCountry(new BillingCountry("WS", "Western Samoa"), map);
		addCountry(new BillingCountry("YE", "Yemen"), map);
		addCountry(new BillingCountry("YU", "Yugoslavia"), map);
		addCountry(new BillingCountry("ZM", "Zambia"), map);
		addCountry(new BillingCountry("ZW", "Zimbabwe"), map);

		// The returned map becomes countryMap. Nothing in this class adds to it afterwards, so the
		// catalogue's contents are fixed once the class has loaded.
		return map;
	}

	/**
	 * Inserts each country under its own id, so the map key and getId always agree. A second
	 * country with an id already present would replace the earlier value but keep the earlier
	 * position, because putting an existing key again does not change LinkedHashMap insertion
	 * order.
	 */
	private static void addCountry(BillingCountry billingCountry, LinkedHashMap<String, BillingCountry> map)
	{
		map.put(billingCountry.getId(), billingCountry);
	}

	/**
	 * The order of the adds here is the order getRegions returns, because the constructor wraps
	 * this same list. Region codes only need to be unique within one country.
	 */
	private static BillingCountry prepareUnitedStates()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("AL", "Alabama"));
		regions.add(new State("AK", "Alaska"));
		regions.add(new State("AZ", "Arizona"));
		regions.add(new State("AR", "Arkansas"));
		regions.add(new State("CA", "California"));
		regions.add(new State("CO", "Colorado"));
		regions.add(new State("CT", "Connecticut"));
		regions.add(new State("DE", "Delaware"));
		regions.add(new State("DC", "District of Columbia"));
		regions.add(new State("FL", "Florida"));
		regions.add(new State("GA", "Georgia"));
		regions.add(new State("HI", "Hawaii"));
		regions.add(new State("ID", "Idaho"));
		regions.add(new State("IL", "Illinois"));
		regions.add(new State("IN", "Indiana"));
		regions.add(new State("IA", "Iowa"));
		regions.add(new State("KS", "Kansas"));
		regions.add(new State("KY", "Kentucky"));
		regions.add(new State("LA", "Louisiana"));
		regions.add(new State("ME", "Maine"));
		regions.add(new State("MD", "Maryland"));
		regions.add(new State("MA", "Massachusetts"));
		regions.add(new State("MI", "Michigan"));
		regions.add(new State("MN", "Minnesota"));
		regions.add(new State("MS", "Mississippi"));
		regions.add(new State("MO", "Missouri"));
		regions.add(new State("MT", "Montana"));
		regions.add(new State("NE", "Nebraska"));
		regions.add(new State("NV", "Nevada"));
		regions.add(new State("NH", "New Hampshire"));
		regions.add(new State("NJ", "New Jersey"));
		regions.add(new State("NM", "New Mexico"));
		regions.add(new State("NY", "New York"));
		regions.add(new State("NC", "North Carolina"));
		regions.add(new State("ND", "North Dakota"));
		regions.add(new State("OH", "Ohio"));
		regions.add(new State("OK", "Oklahoma"));
		regions.add(new State("OR", "Oregon"));
		regions.add(new State("PA", "Pennsylvania"));
		regions.add(new State("RI", "Rhode Island"));
		regions.add(new State("SC", "South Carolina"));
		regions.add(new State("SD", "South Dakota"));
		regions.add(new State("TN", "Tennessee"));
		regions.add(new State("TX", "Texas"));
		regions.add(new State("UT", "Utah"));
		regions.add(new State("VT", "Vermont"));
		regions.add(new State("VA", "Virginia"));
		regions.add(new State("WA", "Washington"));
		regions.add(new State("WV", "West Virginia"));
		regions.add(new State("WI", "Wisconsin"));
		regions.add(new State("WY", "Wyoming"));
		// Postal code required and regions typed STATE. The list includes a "DC" entry, so it
		// holds 51 entries, not 50.
		return new BillingCountry("US", "United States", true, RegionType.STATE, regions);
	}

	/**
	 * Canada's list holds 14 entries, all typed PROVINCE as a whole, even where an entry's name
	 * says "Territory".
	 */
	private static BillingCountry prepareCanada()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("AB", "Alberta"));
		regions.add(new State("BC", "British Columbia"));
		regions.add(new State("MB", "Manitoba"));
		regions.add(new State("NB", "New Brunswick"));
		regions.add(new State("NL", "Newfoundland and Labrador"));
		regions.add(new State("NS", "Nova Scotia"));
		regions.add(new State("NT", "Northwest Territory"));
		regions.add(new State("NU", "Nunavut"));
		regions.add(new State("ON", "Ontario"));
		regions.add(new State("PE", "Prince Edward Island"));
		regions.add(new State("QC", "Quebec"));
		regions.add(new State("SK", "Saskatchewan"));
		regions.add(new State("SP", "St. Pierre & Miquelon"));
		regions.add(new State("YT", "Yukon Territory"));
		return new BillingCountry("CA", "Canada", true, RegionType.PROVINCE, regions);
	}

	/**
	 * Ireland's region codes overlap with those of other countries; for example, "LD" appears here
	 * and in the Northern Ireland list. A region code must therefore always be read together with
	 * its country.
	 */
	private static BillingCountry prepareIreland()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("C", "County Cork"));
		regions.add(new State("CE", "County Clare"));
		regions.add(new State("CN", "County Cavan"));
		regions.add(new State("CW", "County Carlow"));
		regions.add(new State("D", "County Dublin"));
		regions.add(new State("DL", "County Donegal"));
		regions.add(new State("G", "County Galway"));
		regions.add(new State("KE", "County Kildare"));
		regions.add(new State("KK", "County Kilkenny"));
		regions.add(new State("KY", "County Kerry"));
		regions.add(new State("LD", "County Longford"));
		regions.add(new State("LH", "County Louth"));
		regions.add(new State("LK", "County Limerick"));
		regions.add(new State("LM", "County Leitrim"));
		regions.add(new State("LS", "County Laois"));
		regions.add(new State("MH", "County Meath"));
		regions.add(new State("MN", "County Monaghan"));
		regions.add(new State("MO", "County Mayo"));
		regions.add(new State("OY", "County Offaly"));
		regions.add(new State("RN", "County Roscommon"));
		regions.add(new State("SO", "County Sligo"));
		regions.add(new State("TA", "County Tipperary"));
		regions.add(new State("WD", "County Waterford"));
		regions.add(new State("WH", "County Westmeath"));
		regions.add(new State("WW", "County Wicklow"));
		regions.add(new State("WX", "County Wexford"));
		// Like Bermuda, and unlike the other countries with regions, the postal-code flag is false
		// here, while regionType is COUNTY with 26 entries.
		return new BillingCountry("IE", "Ireland", false, RegionType.COUNTY, regions);

	}

	/**
	 * Six counties, typed COUNTY like Ireland's.
	 */
	private static BillingCountry prepareNorthernIreland()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("AR", "County Armagh"));
		regions.add(new State("AT", "County Antrim"));
		regions.add(new State("DW", "County Down"));
		regions.add(new State("FM", "County Fermanagh"));
		regions.add(new State("LD", "County Londonderry"));
		regions.add(new State("TY", "County Tyrone"));
		// Uses the three-letter id "NIR" and is stored separately from "GB" and "IE", so selecting
		// it gives its own region list and a required postal code.
		return new BillingCountry("NIR", "Northern Ireland", true, RegionType.COUNTY, regions);
	}

	/**
	 * Nine entries, typed STATE.
	 */
	private static BillingCountry prepareBermuda()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("DV", "Devonshire"));
		regions.add(new State("HM", "Hamilton"));
		regions.add(new State("PG", "Paget"));
		regions.add(new State("PM", "Pembroke"));
		regions.add(new State("SG", "Saint George's"));
		regions.add(new State("SM", "Smith's"));
		regions.add(new State("SN", "Sandys"));
		regions.add(new State("SU", "Southhampton"));
		regions.add(new State("WR", "Warwick"));
		// Postal code not required even though regions exist, so hasRegions is true while
		// isPostalCodeRequired is false for this entry.
		return new BillingCountry("BM", "Bermuda", false, RegionType.STATE, regions);
	}
	
	/**
	 * Thirty-two entries, added in the order getRegions will return them.
	 */
	private static BillingCountry prepareMexico()
	{
		List<State> regions = new ArrayList<State>();
		regions.add(new State("AG", "State of Aguascalientes"));
		regions.add(new State("BA", "Baja California"));
		regions.add(new State("BJ", "Baja California Sur"));
		regions.add(new State("CE", "Campeche"));
		regions.add(new State("CH", "State of Chihuahua"));
		regions.add(new State("CI", "Chiapas"));
		regions.add(new State("CL", "State of Colima"));
		regions.add(new State("CU", "Coahuila de Zaragoza"));
		regions.add(new State("DF", "Mexican Federal District"));
		regions.add(new State("DO", "State of Durango"));
		regions.add(new State("GR", "Guerrero"));
		regions.add(new State("GU", "State of Guanajuato"));
		regions.add(new State("HL", "Hidalgo"));
		regions.add(new State("JC", "Jalisco"));
		regions.add(new State("MI", "Michoacan"));
		regions.add(new State("MR", "Morelos"));
		regions.add(new State("MX", "State of Mexico"));
		regions.add(new State("NA", "Nayarit"));
		regions.add(new State("NL", "Nuevo Leon"));
		regions.add(new State("OA", "Oaxaca "));
		regions.add(new State("PB", "Puebla"));
		regions.add(new State("QR", "Quintana Roo"));
		regions.add(new State("QU", "State of Queretaro"));
		regions.add(new State("SI", "Sinaloa"));
		regions.add(new State("SL", "State of San Luis Potosi"));
		regions.add(new State("SO", "Sonora"));
		regions.add(new State("TB", "Tabasco"));
		regions.add(new State("TL", "State of Tlaxcala"));
		regions.add(new State("TM", "Tamaulipas"));
		regions.add(new State("VC", "State of Veracruz"));
		regions.add(new State("YU", "Yucatan"));
		regions.add(new State("ZA", "State of Zacatecas"));
		// Mexico reuses STATE as its region type and requires a postal code.
		return new BillingCountry("MX", "Mexico", true, RegionType.STATE, regions);
	}
}
