/*
 * Supported interface languages with static mappings to language codes, country codes, Java
 * locales and list positions. fromString and getLanguageTypeByID return English for input they do
 * not recognise.
 */
package com.lanvedex.outdoornavigation.common;

import android.content.Context;

import java.util.Locale;

public enum EGTLanguageType
{
	Language_Type_English,
	Language_Type_German,
	Language_Type_French,
	Language_Type_Italian,
	Language_Type_Hungarian,
	Language_Type_Spanish,
	Language_Type_Russian,
	Language_Type_Chinese_Simplified,
	Language_Type_Chinese_Traditional,
	Language_Type_Korean;
	
	/**
	 * Case-sensitive exact match against the constant names; unknown text gives English, while
	 * null throws from compareTo.
	 */
	static public EGTLanguageType fromString(String aValue)
    {		
		if("Language_Type_English".compareTo(aValue) == 0)
			return Language_Type_English;
		else if("Language_Type_German".compareTo(aValue) == 0)
			return Language_Type_German;
		else if("Language_Type_French".compareTo(aValue) == 0)
			return Language_Type_French;
		else if("Language_Type_Italian".compareTo(aValue) == 0)
			return Language_Type_Italian;
		else if("Language_Type_Hungarian".compareTo(aValue) == 0)
			return Language_Type_Hungarian;
		else if("Language_Type_Spanish".compareTo(aValue) == 0)
			return Language_Type_Spanish;
		else if("Language_Type_Russian".compareTo(aValue) == 0)
			return Language_Type_Russian;
		else if("Language_Type_Chinese_Simplified".compareTo(aValue) == 0)
			return Language_Type_Chinese_Simplified;
		else if("Language_Type_Chinese_Traditional".compareTo(aValue) == 0)
			return Language_Type_Chinese_Traditional;
		else if("Language_Type_Korean".compareTo(aValue) == 0)
			return Language_Type_Korean;
		else
			return Language_Type_English;   	
    }
	
	/**
	 * Both Chinese variants share "zh" and are told apart only by getCountryCode (CN or TW) and
	 * getLocal.
	 */
	static public String getLanguageCode(EGTLanguageType aLanguage)
    {		
		switch (aLanguage)
		{
		case Language_Type_English:
			return "en";
		case Language_Type_German:
			return "de";			
		case Language_Type_French:
			return "fr";
		case Language_Type_Italian:
			return "it";
		case Language_Type_Hungarian:
			return "hu";
		case Language_Type_Spanish:
			return "es";
		case Language_Type_Russian:
			return "ru";
		case Language_Type_Chinese_Simplified:
			return "zh";
		case Language_Type_Chinese_Traditional:
			return "zh";
		case Language_Type_Korean:
			return "ko";

		default:
			return "en";
		}
    }
	
	static public String getCountryCode(EGTLanguageType aLanguage, Context aContext)
    {		
		switch (aLanguage)
		{
		case Language_Type_English:			
			// English gives US when the current configuration locale's display name contains
			// "United States", otherwise GB. getDisplayName renders the name in the default
			// locale's language, so en_US shown in English as "English (United States)" yields
			// "US", but the same locale named in another language yields "GB".
			return (aContext.getResources().getConfiguration().locale.getDisplayName().contains("United States")) ? "US" : "GB";
		case Language_Type_German:
			return "DE";			
		case Language_Type_French:
			return "FR";
		case Language_Type_Italian:
			return "IT";
		case Language_Type_Hungarian:
			return "HU";
		case Language_Type_Spanish:
			return "ES";
		case Language_Type_Russian:
			return "RU";
		case Language_Type_Chinese_Simplified:
			return "CN";
		case Language_Type_Chinese_Traditional:
			return "TW";
		case Language_Type_Korean:
			return "KR";

		default:
			return "EN";
		}
    }
	
	/**
	 * Some entries are language-only locales (English, French) and others carry a country
	 * (Germany, Italy, Korea). Hungarian, Spanish and Russian are built by hand because Locale has
	 * no constants for them.
	 */
	static public Locale getLocal(EGTLanguageType eType)
	{	
		switch (eType)
		{
		case Language_Type_English:
			return Locale.ENGLISH;
		case Language_Type_German:
			return Locale.GERMANY;			
		case Language_Type_French:
			return Locale.FRENCH;
		case Language_Type_Italian:
			return Locale.ITALY;
		case Language_Type_Hungarian:
			return new Locale("hu", "HU");
		case Language_Type_Spanish:
			return new Locale("es", "ES");
		case Language_Type_Russian:
			return new Locale("ru", "RU");
		case Language_Type_Chinese_Simplified:
			return Locale.SIMPLIFIED_CHINESE;
		case Language_Type_Chinese_Traditional:
			return Locale.TRADITIONAL_CHINESE;
		case Language_Type_Korean:
			return Locale.KOREA;

		default:
			return Locale.ENGLISH;
		}
	}
	
	/**
	 * Maps a zero-based position in declaration order to a constant, so index 3 gives Italian.
	 * Values outside 0 to 9, negatives included, give English. Any list built in this order must
	 * stay in step with the constants.
	 */
	static public EGTLanguageType getLanguageTypeByID(int aIndex)
    {	
		switch (aIndex) 
    	{
		case 0:
			return Language_Type_English;
    	case 1:
    		return Language_Type_German;
    	case 2:
    		return Language_Type_French;
    	case 3:
    		return Language_Type_Italian;
    	case 4:
    		return Language_Type_Hungarian;
    	case 5:
    		return Language_Type_Spanish;
    	case 6:
    		return Language_Type_Russian;
    	case 7:
    		return Language_Type_Chinese_Simplified;
    	case 8:
    		return Language_Type_Chinese_Traditional;
    	case 9:
    		return Language_Type_Korean;

    	default:
    		return Language_Type_English;
    	}
    }
}
