package com.briredor.utils;

/**
 *
 * Interface for a locally persisted key value store
 */
public interface LocalPreference {

    /**
     * Write string data to a local preferences file
     *
     * @param theTag Key indicating the data's meaning
     * @param theData Data to persist
     */

    void saveData(String theTag, String theData);


    /**
     * Write integer data to a local preferences file
     *
     * @param theTag Key indicating the data's meaning
     * @param theData Data to persist
     */

    void saveData(String theTag, int theData);

    /**
     * Write long data to a local preferences file
     *
     * @param theTag Key indicating the data's meaning
     * @param theData Data to persist
     */

    void saveData(String theTag, Long theData);


    /**
     * Write boolean data to a local preferences file
     *
     * @param theTag Key indicating the data's meaning
     * @param theData Data to persist
     */

    void saveData(String theTag, Boolean theData);



    /**
     * Retrieves string data from a local preferences file
     *
     * @param theTag Key indicating the data's meaning
     *
     *  Returns String data
     */

    String getData(String theTag);
    
    /**
     * Reads an int stored under theTag with saveData(String, int).
     */
    int getIntData(String theTag);

    /**
     * The boxed return type allows null, so callers that unbox the result should check for it.
     */
    Long getLongData(String theTag);

    /**
     * Boxed like getLongData; this is the counterpart of saveData(String, Boolean).
     */
    Boolean getBooleanData(String theTag);

    /**
     * Removes a key/data pair from local preferences
     *
     * @param theTag Key indicating the data's meaning
     */

    void removeData(String theTag);
}
