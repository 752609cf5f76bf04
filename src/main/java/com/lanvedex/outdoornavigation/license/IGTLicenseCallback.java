package com.lanvedex.outdoornavigation.license;

/**
 * Receives the outcome of a license check: allowed, not allowed, or an error with an int code.
 */
public interface IGTLicenseCallback {
	public void allow();	
	public void dontallow();
	public void error(int aErrorCode);	
}
