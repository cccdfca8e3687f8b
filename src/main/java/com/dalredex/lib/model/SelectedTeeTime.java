/*
 * Pairs a tee time with the one rate picked for checkout; the setters do not check that the rate
 * is among that tee time's available rates.
 */
package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * The tee time and rate selected for checkout
 */
public class SelectedTeeTime implements Serializable {

	private static final long serialVersionUID = 7510546057645083679L;
	
	private TeeTime teeTime;
	private TeeTimeRate selectedRate;

	public TeeTime getTeeTime() {
		return teeTime;
	}
	
	public void setTeeTime(TeeTime teeTime) {
		this.teeTime = teeTime;
	}
	
	public TeeTimeRate getSelectedRate() {
		return selectedRate;
	}
	
	public void setSelectedRate(TeeTimeRate selectedRate) {
		this.selectedRate = selectedRate;
	}
	
}
