/*
 * Holds one labelled phone number together with the time it was added. It converts to and from a
 * JSON object with keys label, number and time. Entries are ordered by that add time, so a sorted
 * list runs oldest first.
 */
package com.nd.birthday.reminder.lib.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo implements Comparable<PhoneInfo>
{    
    public PhoneInfo()
    {
    
    }
    
    public PhoneInfo(String phoneLabel, String phoneNumber, long addTimeMillis)
    {
        mPhoneLabel = phoneLabel;
        mPhoneNumber = phoneNumber;
        mAddTimeInMillis = addTimeMillis;
    }
    
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        
        // A JSONException is swallowed, so the returned object keeps whatever keys were put before
        // the failure.
        try
        {
            json.put(LABEL, mPhoneLabel);
            json.put(NUMBER, mPhoneNumber);
            json.put(TIME, mAddTimeInMillis);
        }
        catch(JSONException e)
        {
            
        }
        
        return json;
    }
    
    public void parseJson(JSONObject json)
    {
        // Keys are read in order. A missing or mistyped key stops parsing silently, and the fields
        // after it keep their earlier values.
        try
        {
            mPhoneLabel = json.getString(LABEL);
            mPhoneNumber = json.getString(NUMBER);
            mAddTimeInMillis = json.getLong(TIME);
        }
        catch(JSONException e)
        {
            
        }
    }

    @Override
    public int compareTo(PhoneInfo another)
    {
        // Compares explicitly rather than subtracting the longs, so the result stays -1, 0 or 1
        // with no overflow. Example: 100 against 200 gives -1.
        return mAddTimeInMillis > another.mAddTimeInMillis ? 1 : (mAddTimeInMillis == another.mAddTimeInMillis ? 0 : -1);
    }
    
    public String getLabel()
    {
        return mPhoneLabel;
    }
    
    public String getNumber()
    {
        return mPhoneNumber;
    }
    
    private long mAddTimeInMillis;
    
    private String mPhoneLabel;
    private String mPhoneNumber;
    
    private final static String LABEL = "label";
    private final static String NUMBER = "number";
    private final static String TIME = "time";
}
