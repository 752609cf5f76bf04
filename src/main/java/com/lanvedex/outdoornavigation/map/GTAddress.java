/*
 * Geographic point with a description and a type string that reads and writes itself to a
 * ByteBuffer in two layouts. Both layouts store the description and then the type, each as a
 * one-byte length followed by ISO-8859-1 bytes. Latitude and longitude follow, as doubles in
 * format 7000 and as ints in format 7500. The getDataLength methods return the byte count that the
 * matching save method writes.
 */
package com.lanvedex.outdoornavigation.map;

import com.lanvedex.outdoornavigation.common.IGTFileOperator;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class GTAddress extends GTLatLon implements IGTFileOperator
{
    private String mType;
    private String mDescription;
    
    public GTAddress()
    {
        super();
        mType = "Walking";
        mDescription = "";
    }
    
    public GTAddress(GTLatLon aBase)
    {
        this();
        this.setLatitude(aBase.getLatitudeD());
        this.setLongitude(aBase.getLongitudeD());
    }
    
    /**
     * Version 7000 selects the double layout, and every other version number is read as 7500. This
     * constructor does not run the default one, so both strings come from the buffer.
     */
    public GTAddress(ByteBuffer aBuffer, int aVersion)
    {
        if (aVersion == 7000)
        {
            loadDataFormat7000(aBuffer);
        }
        else
        {
            loadDataFormat7500(aBuffer);
        }            
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public void setDescription(String aDescription)
    {
        mDescription = aDescription;
    }
    
    public void setType(String aType)
    {
        mType = aType;
    }
    
    public String getType()
    {
        return mType;
    }
    
    public String loadAscII(ByteBuffer aBuffer)
    {
        byte lengthMax = (byte) aBuffer.get();
        byte[] prfxArr = new byte[lengthMax];
        aBuffer.get(prfxArr);
        String ret = new String(prfxArr, Charset.forName("ISO-8859-1"));
        return ret;
    }
    
    public int getAscIILen(String aValue)
    {
        int ret = 1;
        try
        {
            byte[] prfxArr;
            prfxArr = aValue.getBytes("ISO-8859-1");
            // The length is kept in one signed byte, and a cast that comes out negative counts as
            // zero. saveAscII uses the same rule, so the count here matches the bytes it writes.
            byte lengthMax = (byte) prfxArr.length;
            if (lengthMax < 0) lengthMax = 0;
            ret = 1 + lengthMax;
        }
        catch (UnsupportedEncodingException e) {}
        return ret;
    }
    
    public void saveAscII(String aValue, ByteBuffer aBuffer)
    {
        try
        {
            byte[] prfxArr;
            prfxArr = aValue.getBytes("ISO-8859-1");
            byte lengthMax = (byte) prfxArr.length;
            if (lengthMax < 0) lengthMax = 0;
            aBuffer.put(lengthMax);
            for (byte i = 0; i < lengthMax ; i++)
            {
                aBuffer.put(prfxArr[i]);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // On an encoding failure only a zero length byte is written, matching the 1 that
            // getAscIILen returns in that case.
            aBuffer.put((byte) 0);
        }
    }
    
    @Override
    public int getDataLength7000()
    {
        // Example: description "Hut" and type "Walking" take 4 + 8 bytes, plus 16 for two doubles,
        // giving 28; format 7500 gives 20, with two 4-byte ints.
        return getAscIILen(mDescription) + getAscIILen(mType) + Double.SIZE / 8 + Double.SIZE / 8;
    }

    @Override
    public int getDataLength7500()
    {
        return getAscIILen(mDescription) + getAscIILen(mType) + Integer.SIZE / 8 + Integer.SIZE / 8;
    }

    @Override
    public void loadDataFormat7000(ByteBuffer aBuffer)
    {
        mDescription = loadAscII(aBuffer);
        mType = loadAscII(aBuffer);
        this.setLatitude(aBuffer.getDouble());
        this.setLongitude(aBuffer.getDouble());
    }

    @Override
    public void loadDataFormat7500(ByteBuffer aBuffer)
    {
        mDescription = loadAscII(aBuffer);
        mType = loadAscII(aBuffer);
        this.setLatitude(aBuffer.getInt());
        this.setLongitude(aBuffer.getInt());
    }

    @Override
    public void saveDataFormat7000(ByteBuffer aBuffer)
    {
        saveAscII(mDescription, aBuffer);
        saveAscII(mType, aBuffer);
        aBuffer.putDouble(this.getLatitudeD());
        aBuffer.putDouble(this.getLongitudeD());
    }

    @Override
    public void saveDataFormat7500(ByteBuffer aBuffer)
    {
        saveAscII(mDescription, aBuffer);
        saveAscII(mType, aBuffer);
        aBuffer.putInt(this.getLatitude());
        aBuffer.putInt(this.getLongitude());
    }
}
