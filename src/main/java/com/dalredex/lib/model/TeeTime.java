/*
 * Describes one bookable tee time: its facility, date, which party sizes may book, and the rates
 * on offer. The currency comes from the facility, so a facility must be set before getCurrencyCode
 * is called. PlayersAllowed stores party sizes 1 to 4 as flags in a four-slot array.
 */
package com.dalredex.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A TeeTime with all the available rates a user can book
 */
public class TeeTime implements Serializable {

	private static final long serialVersionUID = -7532441872425934595L;

	private Facility facility;
	private Date dateTime;
	private PlayersAllowed playersAllowed;
	/**
	 * Starts as an empty list so rates can be added without a null check; setAvailableRates
	 * replaces it with whatever list is given, null included.
	 */
	private List<TeeTimeRate> availableRates = new ArrayList<TeeTimeRate>();

	public Facility getFacility() {
		return facility;
	}

	public void setFacility(Facility facility) {
		this.facility = facility;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public PlayersAllowed getPlayersAllowed() {
		return playersAllowed;
	}

	public void setPlayersAllowed(PlayersAllowed playersAllowed) {
		this.playersAllowed = playersAllowed;
	}

	public List<TeeTimeRate> getAvailableRates() {
		return availableRates;
	}

	public void setAvailableRates(List<TeeTimeRate> availableRates) {
		this.availableRates = availableRates;
	}
	
	public String getCurrencyCode() {
		// Throws NullPointerException when no facility has been set.
		return facility.getCurrencyCode();
	}
	
	/**
	 * Internal class representing the number of players allowed for booking
	 * the parent TeeTime
	 */
	public static class PlayersAllowed implements Serializable {

		private static final long serialVersionUID = -4431988998078676008L;
		
		/**
		 * Slot i marks whether a party of i + 1 players may book; add ignores sizes outside 1 to
		 * 4, and check reports false for them.
		 */
		private boolean[] allowed = new boolean[4];
		
		public PlayersAllowed() {
			super();
		}
		
		public PlayersAllowed(Integer... playerCounts) {
			super();
			for (int playerCount : playerCounts) {
				add(playerCount);
			}
		}
		
		public boolean check(int playerCount) {
			int index = playerCount - 1;
			return (index >= 0 && index < allowed.length) ? allowed[index] : false;
		}
		
		public void add(int playerCount) {
			int index = playerCount - 1;
			if (index >= 0 && index < allowed.length) {
				allowed[index] = true;
			}
		}
		
		public boolean isEmpty() {
			boolean empty = true;
			
			// The loop stops at the first true flag, so empty ends false as soon as any size is
			// allowed.
			for (int i = 0; empty && i < allowed.length; i++) {
				if (allowed[i]) {
					empty = false;
				} else {
					empty = true;
				}
			}
			
			return empty;
		}
		
		public int size() {
			int size = 0;
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i]) {
					size++;
				}
			}
			return size;
		}
		
		/**
		 * Returns the smallest allowed size, or 0 when none is set; for sizes {2, 4} it breaks at
		 * index 1 and returns 2.
		 */
		public int getMinimum() {
			int count = 0;
			
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i]) {
					count = i + 1;
					break;
				}
			}
			
			return count;
		}
		
		/**
		 * Overwrites count at each true slot so the last one wins; for {2, 4} it returns 4, and 0
		 * when empty.
		 */
		public int getMaximum() {
			int count = 0;
			
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i]) {
					count = i + 1;
				}
			}
			
			return count;
		}
		
		@Override
		public String toString() {
			// Lists allowed sizes in ascending order, so {1, 3} gives "1, 3" and an empty set
			// gives an empty string.
			StringBuilder buf = new StringBuilder();
			
			int count = allowed.length;
			for (int i = 0; i < count; i++) {
				if (allowed[i]) {
					if (buf.length() > 0) {
						buf.append(", ");
					}
					buf.append(i + 1);
				}
			}
			
			return buf.toString();
		}
		
		@Override
		public boolean equals(Object other) {
			return other instanceof PlayersAllowed &&
					Arrays.equals(this.allowed, ((PlayersAllowed) other).allowed);
		}
		
		@Override
		public int hashCode() {
			// Packs the flags into bits with slot 0 highest: sizes {1, 4} give binary 1001, which
			// is 9. Equal arrays give equal codes, matching equals.
			int code = 0;
			
			int length = allowed.length;
			for (int i = 0; i < length; i++) {
				code <<= 1;
				if (allowed[i]) {
					code++;
				}
			}
			
			return code;
		}
	}

}
