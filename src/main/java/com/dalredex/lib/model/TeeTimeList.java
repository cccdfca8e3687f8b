/*
 * An ArrayList of tee times with one extra flag, limitReached, which callers set and read; the
 * list's own methods never change it.
 */
package com.dalredex.lib.model;

import java.util.ArrayList;
import java.util.Collection;

public class TeeTimeList extends ArrayList<TeeTime> {

	private boolean limitReached;

	public TeeTimeList() {
		super();
	}

	public TeeTimeList(int capacity) {
		super(capacity);
	}

	public TeeTimeList(Collection<? extends TeeTime> other) {
		super(other);
	}

	public boolean isLimitReached() {
		return limitReached;
	}

	public void setLimitReached(boolean limitReached) {
		this.limitReached = limitReached;
	}

}
