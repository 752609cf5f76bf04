/*
 * Lists the three destinations a share can go to: email, Facebook and Facebook Places.
 */
package com.lanvedex.outdoornavigation.tripmanager;

public enum EGTShareOperation {
	Destination_Email,
	Destination_Facebook,
	Destination_Facebook_Places	
}
