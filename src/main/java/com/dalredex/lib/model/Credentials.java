package com.dalredex.lib.model;

import java.io.Serializable;

/**
 * A login id / password combination used to sign in.
 */
public class Credentials implements Serializable {

	private static final long serialVersionUID = -7459824270950947004L;
	
	private String loginId;
	private String password;
	
	/**
	 * Retrieves the loginId.
	 * @return
	 */
	public String getLoginId() {
		return loginId;
	}
	
	/**
	 * Sets the loginId.
	 * @param loginId
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	
	/**
	 * Retrieves the password.
	 * @return
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Sets the password.
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Two credentials are equal only when both loginId and password match. Two nulls count as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null && obj instanceof Credentials) {
			Credentials creds = (Credentials) obj;
			if (valueEquals(this.loginId, creds.getLoginId()) && valueEquals(this.password, creds.getPassword())) {
				equal = true;
			} else {
				equal = false;
			}
		}
		
		return equal;
	}
	
	/**
	 * Consistent with equals. Null fields add 0, and the two string hashes are combined with XOR.
	 */
	@Override
	public int hashCode() {
		return (loginId != null ? loginId.hashCode() : 0) ^
			(password != null ? password.hashCode() : 0);
	}
	
	/**
	 * Null-safe string comparison: null equals only null.
	 */
	private boolean valueEquals(String val, String otherVal) {
		return val != null ? val.equals(otherVal) : otherVal == null;
	}
	
	
}
