/*
 * Plain record for one social contact, passed between screens as Serializable: id, two display
 * names, head image and index letter.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	 社交好友Obj
 *
 */
public class FriendObj implements Serializable {
	protected String uid;									// 好友id
	protected String name;									// 昵称
	protected String nick;									// 名字
	protected String head;									// 头像
	/**
	 * Stored as given; nothing here derives it from name or nick.
	 */
	protected String letter;								// 首字母

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
}
