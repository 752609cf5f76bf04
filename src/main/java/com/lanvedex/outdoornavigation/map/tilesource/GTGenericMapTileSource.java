/*
 * Turns a template base URL into one tile's URL by replacing bracketed placeholders. The
 * replacements are the raw x/y/z coordinates, server numbers derived from them, flipped-y and
 * shifted-zoom variants, a quadkey, whole host-specific URLs, language codes and unit strings.
 * getTileURLString gathers the tile coordinates and the current language and unit settings, then
 * passes them to the private helpers. Each helper depends only on its arguments.
 */
package com.lanvedex.outdoornavigation.map.tilesource;

import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/** 
 * Custom generic tile source
 * 
 */
public class GTGenericMapTileSource extends AGTMapTileSource 
{
  /**
   * Constructor for OnLine TileSources, the tiles are downloaded by the MapTileDownloader in osmdroid
   * 
   * @param aId
   * @param aZoomMinLevel
   * @param aZoomMaxLevel
   * @param aBaseUrl
   */
  public GTGenericMapTileSource(String aId, int aZoomMinLevel, int aZoomMaxLevel, 
      String... aBaseUrl)
  {
    super(aId, ResourceProxy.string.unknown, aZoomMinLevel, aZoomMaxLevel, 256, ".png", aBaseUrl); 
    // Unlike the other sources shown here, this constructor also stores the identifier through
    // setId, so getId returns aId instead of null.
    String x = aId;
    setId(x);
  }
  
  @Override
  public String getTileURLString(MapTile aTile)
  {
    String zurl = getBaseUrl();
    int x       = aTile.getX();
    int y       = aTile.getY();
    int z       = aTile.getZoomLevel();
    
    // fill placeholders
    SGTSettings settings  = SGTSettings.getInstance();
    // Language and units are read again on every call, so a change in settings affects the next
    // URL built.
    EGTLanguageType lang  = settings.getLanguage();
    EGTUnitType units     = settings.getUnitLengthType();
        
    // Every helper runs for each tile even when its placeholder is absent, and absent placeholders
    // leave the template unchanged. Each token ends in "]", so "[yahoo]" cannot match inside
    // "[yahoox]" and "[google]" cannot match inside "[googlelang]"; the order of the replacements
    // therefore does not matter.
    String url = zurl.replace("[google]", getGoogleServerNum(x,y))
                .replace("[bing]", getBingServerNum(x, y, z))
                .replace("[wikimapia]", getWikimapiaServerNum(x, y))
                .replace("[yahoo]", getYahooServerNum(x, y, z))
                .replace("[x]", "" + x)
                .replace("[y]", "" + y)
                .replace("[z]", "" + z)
                .replace("[yahoox]", getYahooX(x))
                .replace("[yahooy]", getYahooY(y, z))
                .replace("[yahooz]", getYahooZ(z))
                .replace("[tmsx]", getTmsX(x))
                .replace("[tmsy]", getTmsY(y, z))
                .replace("[tmsz]", getTmsZ(z))
                .replace("[sec]", getGoogleSecureString(x, y))
                .replace("[quadkey]", getQuadKey(x, y, z))
                .replace("[kenyi]", getKenyiURLString(x, y, z))
                .replace("[multimap]", getMultimapURLString(x, y, z))
                .replace("[googlelang]", getLangStrGoogle(lang))
                .replace("[osmlang]", getLangStrOsm(lang))
                .replace("[wikimapialang]", getLangStrWikimapia(lang))
                .replace("[temp]", getTemperatureUnit(units))
                .replace("[speed]", getSpeedUnit(units));
        
      return url;
  }

  /**
   * Gives back the speed unit according to the system settings
   * 
   * @param aUnitsType
   * @return 	CharSequence containing the speed unit
   */
  private CharSequence getSpeedUnit(EGTUnitType aUnitsType) 
  {
    		// Only the metric type gives "kph"; any other unit type gives "mph", and temperature
    		// below follows the same rule.
    		return aUnitsType == EGTUnitType.Unit_Type_Metric ? "kph" : "mph";	
  }

  /**
   * Gives back the temperature unit according to the system settings
   * 
   * @param aUnitsType
   * @return CharSequence containing the temperature unit
   */
  private CharSequence getTemperatureUnit(EGTUnitType aUnitsType) 
  {
    return aUnitsType == EGTUnitType.Unit_Type_Metric ? "c" : "f";
  }

  private static String getGoogleServerNum(int aX, int aY) 
  {
    // The result is in 0..3; for x=3, y=1: (2+3)%4 = 1.
    return String.valueOf((aY * 2 + aX) % 4);
  }

  private static String getWikimapiaServerNum(int aX, int aY) 
  {
    // The result is in 0..15, with x%4 as the low part and y%4 as the high part; for x=5, y=2: 1 +
    // 2*4 = 9.
    return String.valueOf(aX % 4 + aY % 4 * 4);
  }

  private static String getBingServerNum(int aX, int aY, int aZ) 
  {
    // For x=1, y=2, z=3: 6%4 = 2. The helper below uses the same formula.
    return String.valueOf((aX + aY + aZ) % 4);
  }

  private static String getYahooServerNum(int aX, int aY, int aZ) 
  {
    return String.valueOf((aX + aY + aZ) % 4);
  }

  private static String getYahooX(int aX) 
  {
    return String.valueOf(aX);
  }

  private static String getYahooY(int aY, int aZ) 
  {
    // The y axis is flipped within a grid of 2^(z-1) rows; for z=3, y=1: 4-1-1 = 2.
    return String.valueOf((1<<(aZ-1)) - 1 - aY);
  }

  private static String getYahooZ(int aZ) 
  {
    // The zoom is shifted one level higher than osmdroid's.
    return String.valueOf(aZ + 1);
  }

  private static String getTmsX(int aX)
  {
    return String.valueOf(aX);
  }

  private static String getTmsY(int aY, int aZ) 
  {
    // TMS counts rows from the bottom; for z=3, y=1: 8-1-1 = 6.
    return String.valueOf((1<<aZ) - 1 - aY);
  }

  private static String getTmsZ(int aZ)
  {
    return String.valueOf(aZ);
  }

  private static String getGoogleSecureString(int aX, int aY) 
  {
    // The length is in 0..7, and the literal has exactly 7 characters, so substring never exceeds
    // it. For x=2, y=1 the length is 7 and the whole word is used; for x=0, y=0 it is empty.
    int securelen = (aX * 3 + aY) % 8;
    String sec = "Galileo".substring(0, securelen);
    
    return sec;
  }

  private static String getQuadKey(int aTileX, int aTileY, int aLevelOfDetail) 
  {
    StringBuilder quadKey = new StringBuilder();
    
    // Bits are read from the most significant level down, and each digit is xbit + 2*ybit. For
    // x=3, y=1, z=2: mask 2 gives '1' and mask 1 gives '3', so the key is "13". The key has z
    // digits, and zoom 0 gives an empty string.
    for (int i = aLevelOfDetail; i > 0; i--) 
    {
      char digit = '0';
      
      int mask = 1 << (i-1);
      
      if ((aTileX & mask) != 0) 
      {
        digit++;
      }
      if ((aTileY & mask) != 0) 
      {
        digit++;
        digit++;
      }
      quadKey.append(digit);
    }
    
    return quadKey.toString();
  } 

  private String getKenyiURLString(int aX, int aY, int aZ) 
  {
    
    int x = aX;
    int y = aY;
    int z = aZ;
    
    // The host number is in 1..5.
    int domnum = ((x + y) % 5 + 1);
    
    String s;
    
    if (z < 10) 
    {
      // Below zoom 10 the zoom folder is padded to two digits, so z=7 gives "07".
      s="http://map" + domnum + ".kenyi.hu/0"+z+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
    }
    else if (z >= 13) 
    {
    	String d = ""+x;
    	
      // From zoom 13, x is left-padded with zeros to six digits as an extra folder, so 42 becomes
      // "000042"; longer values are left as they are.
      while (d.length() < 6)
      {
    	  d = "0"+d;
      }
      
      return "http://map" + domnum + ".kenyi.hu/"+z+"/"+d+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
    }
    else
    {
      // Zooms 10 to 12 use the unpadded zoom and no x folder.
      s="http://map" + domnum + ".kenyi.hu/"+z+"/MOMAPX_"+z+"_" + x + "_" + y +".png";
    }
    return s;
  }
  
  private String getMultimapURLString(int aX, int aY, int aZ)
  {
    int x = aX;
    int y = aY;
    int z = aZ;
    
    // TODO encapsulate bitwise operations
    int digit = ((y & 0x01) << 1) + (x & 0x01);
    
    // The server digit in 0..3 is 2*(y&1) + (x&1); odd y with even x gives 2.
    String url = "http://mc" + digit + ".multimap.com/ptiles/map/";

    // map id depends on the zoom level
    url += (z+1>=16?"mi932":(z+1>=13?"mi904":(z+1>=6?"mi916":"mi915")));

    // The path level is z+1, and the map id chosen above switches at levels 16, 13 and 6. For
    // example, z=12 gives level 13, the second id.
    url += "/" + (z+1) + "/";

    int mmchars = 0;

    // z digits are written from the highest bit down, each 2*ybit + xbit. For z=2, x=1, y=2 they
    // are "21".
    for (int i=z-1; i>=0; i--)
    {
        // A slash is inserted before the 7th and the 13th digit, splitting long paths into groups
        // of six.
        if (mmchars==6 || mmchars==12)
        {
            url += "/";
        }
        
        digit = ((((y >> i) & 0x01) << 1) + ((x >> i) & 0x01));
        
        url += digit;
        mmchars++;
    }

    url +=  ".png";

    return url;
}
  
  private static String getLangStrGoogle(EGTLanguageType aLanguageType) 
  {
    String type;
    
    switch (aLanguageType)
    {
      case Language_Type_German:
        type = "de";
    	break;
    	
      case Language_Type_French:
    	  type = "fr";
        break;
      
      case Language_Type_Italian:
        type = "it";
        break;
      
      case Language_Type_Hungarian:
        type = "hu";
        break;
      
      case Language_Type_Spanish:
    	  type = "es";
        break;
      
      case Language_Type_Russian:
    	  type = "ru";
        break;
      
      // Both Chinese variants share "zh-CN", and any other language, English included, falls to
      // the default "en".
      case Language_Type_Chinese_Simplified:
      case Language_Type_Chinese_Traditional:
        type = "zh-CN";
        break;
      
      case Language_Type_Korean:
        type = "ko";
        break;
      
      default:
    	  type = "en";  // english    	  
    	  break;
    }

    return type;
  }

  private static String getLangStrOsm(EGTLanguageType aLanguageType)
  {
    String type;
    
    switch (aLanguageType)
    {
      case Language_Type_German:
        type = "de";
        break;
      
      case Language_Type_French:
        type = "fr";
        break;
      
      case Language_Type_Italian:
        type = "it";
        break;
      
      case Language_Type_Hungarian:
        type = "hu";
        break;
      
      case Language_Type_Spanish:
    	  type = "es";
        break;
      
      case Language_Type_Russian:
        type = "ru";
        break;
      
      // Both Chinese variants share "zh" here.
      case Language_Type_Chinese_Simplified:
      case Language_Type_Chinese_Traditional:
        type = "zh";
        break;
      
      case Language_Type_Korean:
        type = "ko";
        break;
      
      default:
    	  type = "en"; // english
    }

    return type;
  }
  
  private static String getLangStrWikimapia(EGTLanguageType aLanguageType)
  {
    String type;
    
    switch (aLanguageType)
    {
      case Language_Type_German:
        type = "5";
        break;
      
      case Language_Type_French:
        type = "2";
        break;
      
      case Language_Type_Italian:
        type = "4";
        break;
      
      case Language_Type_Hungarian:
        type = "21";
        break;
      
      case Language_Type_Spanish:
    	  type = "3";
        break;
      
      case Language_Type_Russian:
    	  type = "1";
        break;
      
      // Here the two Chinese variants get separate codes, and any unlisted language gives "0".
      case Language_Type_Chinese_Simplified:
    	  type="66";
        break;
      
      case Language_Type_Chinese_Traditional:
    	  type = "6";
        break;
      
      case Language_Type_Korean:
    	  type = "8";
    	  break;
      
      default:
    	  type = "0";
    }

    return type;
  }
}
