/*
 * Holds the key under which server replies carry their error number, read by the sync classes.
 */
package com.eldevik.syncmodel;

public class ModelConsts {
    public static final String RESPONSE_ERROR_NUMBER = "errno";
}
