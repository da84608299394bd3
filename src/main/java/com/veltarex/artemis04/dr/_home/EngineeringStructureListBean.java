/*
 * Parsed reply whose result lists EngineeringStructureBean rows.
 */
package com.veltarex.artemis04.dr._home;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class EngineeringStructureListBean extends BaseBean {

    public List<EngineeringStructureBean> result;
}
