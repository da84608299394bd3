/*
 * Parsed reply whose result lists NewsDetailBean.News items, reusing the detail's type.
 */
package com.veltarex.artemis04.dr._news;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class NewsBeanList extends BaseBean {

    public List<NewsDetailBean.News> result;
}
