/*
 * Holds three key strings as plain mutable properties with no checks. Each getter returns what was
 * last set, or null before any setter has run.
 */
package com.jaltatia.cas.security.data;

/**
 * The cluster-wide global symmetric keys and master key.
 */
public class KeyHolder {

    /**
     * Stored exactly as given; this class neither encodes nor validates any of the three strings.
     */
    private String globalSymmKeyOne;
    private String globalSymmKeyTwo;
    private String globalMasterKey;

    public String getGlobalSymmKeyOne() {
        return globalSymmKeyOne;
    }

    public void setGlobalSymmKeyOne(String globalSymmKeyOne) {
        this.globalSymmKeyOne = globalSymmKeyOne;
    }

    public String getGlobalSymmKeyTwo() {
        return globalSymmKeyTwo;
    }

    public void setGlobalSymmKeyTwo(String globalSymmKeyTwo) {
        this.globalSymmKeyTwo = globalSymmKeyTwo;
    }

    public String getGlobalMasterKey() {
        return globalMasterKey;
    }

    public void setGlobalMasterKey(String globalMasterKey) {
        this.globalMasterKey = globalMasterKey;
    }
}
