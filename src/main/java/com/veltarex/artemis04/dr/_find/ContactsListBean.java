/*
 * Parsed reply whose result carries ContactsBean entries.
 */
package com.veltarex.artemis04.dr._find;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class ContactsListBean extends BaseBean {

    public List<ContactsBean> result;
}
