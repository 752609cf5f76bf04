/*
 * Lists the outcomes of sending a message by SMS, email or Facebook and of retrieving Facebook
 * places, and turns an integer ID back into one of them.
 */
package com.lanvedex.outdoornavigation.common;

public enum EGTSendingResult
{
	SENDING_RESULT_SMS_UNKNOWN,
	SENDING_RESULT_SMS_OK,
	SENDING_RESULT_SMS_NO_SERVICE,
	SENDING_RESULT_SMS_NULL_PDU,
	SENDING_RESULT_SMS_RADIO_OFF,
	SENDING_RESULT_SMS_GENERIC_FAILURE,
	
	SENDING_RESULT_EMAIL_OK,
	SENDING_RESULT_EMAIL_NOT_SENT,
	SENDING_RESULT_EMAIL_PROBLEM,
	
	SENDING_RESULT_FACEBOOK_OK,
	SENDING_RESULT_FACEBOOK_FAILED,
	SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_OK,
	SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_FAILED;
	
	
	/**
	 * Maps IDs 1 to 12 onto the constants in declaration order, so each ID equals the matching
	 * constant's ordinal(); 0, negatives and anything above 12 fall to SENDING_RESULT_SMS_UNKNOWN,
	 * and for example 7 gives SENDING_RESULT_EMAIL_NOT_SENT.
	 */
	public static EGTSendingResult getResultByID(int aIndex)
	{
		EGTSendingResult retVal;
		
		switch (aIndex)
		{
			case 1:
				retVal = SENDING_RESULT_SMS_OK;
				break;
			case 2:
				retVal = SENDING_RESULT_SMS_NO_SERVICE;
				break;
			case 3:
				retVal = SENDING_RESULT_SMS_NULL_PDU;
				break;
			case 4:
				retVal = SENDING_RESULT_SMS_RADIO_OFF;
				break;
			case 5:
				retVal = SENDING_RESULT_SMS_GENERIC_FAILURE;
				break;
			case 6:
				retVal = SENDING_RESULT_EMAIL_OK;
				break;
			case 7:
				retVal = SENDING_RESULT_EMAIL_NOT_SENT;
				break;
			case 8:
				retVal = SENDING_RESULT_EMAIL_PROBLEM;
				break;
			case 9:
				retVal = SENDING_RESULT_FACEBOOK_OK;
				break;
			case 10:
				retVal = SENDING_RESULT_FACEBOOK_FAILED;
				break;
			case 11:
				retVal = SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_OK;
				break;
			case 12:
				retVal = SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_FAILED;
				break;
			default:
				retVal = SENDING_RESULT_SMS_UNKNOWN;
				break;
		}
		
		return retVal;
	}
	
	
}
