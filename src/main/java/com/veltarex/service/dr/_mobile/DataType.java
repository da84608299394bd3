package com.veltarex.service.dr._mobile;

/**
 * The kinds of rows kept in the local database.
 */
public enum DataType {
    CONTACTS, SELECTION_WBS
}
