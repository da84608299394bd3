/*
 * Parsed reply whose result lists OrganizationBean rows.
 */
package com.veltarex.artemis04.dr._home;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class OrganizationListBean extends BaseBean {

    public List<OrganizationBean> result;
}
