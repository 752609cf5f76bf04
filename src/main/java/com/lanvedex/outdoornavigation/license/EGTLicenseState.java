/*
 * Maps three license states to and from stored string names: each constant overrides getName, and
 * getState turns a non-null name back into a constant, treating any unmatched name as
 * LICENSE_STATE_ERROR.
 */
package com.lanvedex.outdoornavigation.license;

public enum EGTLicenseState {

	LICENSE_STATE_ALLOW {
	  public String getName() {return "highland";}
	},
	LICENSE_STATE_NOT_ALLOW {
	  public String getName() {return "greatplains";}
	},
	LICENSE_STATE_ERROR {
	  public String getName() {return "midland";}
	};
  	
	public String getName() {return "";}
	
	public static EGTLicenseState getState(String aState){
		if ("highland".compareTo(aState) == 0){
			return LICENSE_STATE_ALLOW;
		} else if ("greatplains".compareTo(aState) == 0){
			return LICENSE_STATE_NOT_ALLOW;
		} else
			return LICENSE_STATE_ERROR;		
	}

}
