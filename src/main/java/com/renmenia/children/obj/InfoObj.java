/*
 * Wraps the page data of an information list response in a single PageObj field.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 资讯列表属性Obj
 *
 */
public class InfoObj implements Serializable {
	protected PageObj page;							// 页面数据
	
	public PageObj getPage() {
		return page;
	}
	public void setPage(PageObj page) {
		this.page = page;
	}
}
