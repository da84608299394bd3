package com.veltarex.artemis04.dr._find;

import java.io.Serializable;

/**
 * greenDAO entity (ContactsBeanDao): one contact of the server's contacts list.
 */
public class ContactsBean implements Serializable {
    private String uid;
    private String uname;
}
