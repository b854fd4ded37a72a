/*
 * Holds one flag from the server telling whether unread messages exist, kept as a string where "1"
 * means yes.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	是否有未读消息Obj
 *
 */
public class HasUnreadObj implements Serializable {
	protected String hasRead;				// 是否有未读消息  0=没有   1=有

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
}
