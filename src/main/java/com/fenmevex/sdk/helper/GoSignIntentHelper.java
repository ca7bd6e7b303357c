/*
 * Process-wide key/value store that hands objects between components: putData stores under a key,
 * and getData returns the object and removes it, so a second read of the same key gives null.
 */
package com.fenmevex.sdk.helper;

import java.util.HashMap;

/**
 * Holds data passed between components; an entry is removed once it is read
 */
public class GoSignIntentHelper
{
    private static GoSignIntentHelper instance = null;

    private HashMap<String, Object> dataMap = null;

    private GoSignIntentHelper()
    {
        dataMap = new HashMap<>();
    }

    public static GoSignIntentHelper getInstance()
    {
        if (instance == null)
        {
            instance = new GoSignIntentHelper();
        }
        return instance;
    }

    public void putData(String key, Object data)
    {
        dataMap.put(key, data);
    }

    /**
     * A stored null and a missing key both return null here; containsKey tells them apart and does
     * not remove the entry.
     */
    public Object getData(String key)
    {
        Object data = null;
        if (dataMap.containsKey(key))
        {
            data = dataMap.get(key);
            dataMap.remove(key);
        }
        return data;
    }

    public boolean containsKey(String key)
    {
        return dataMap.containsKey(key);
    }


}
