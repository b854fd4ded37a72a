/*
 * Holds the version update info returned by the server as private strings with plain getters and
 * setters: the current version, the forced-update version and the download address.
 */
package com.renmenia.children.obj;

import java.io.Serializable;

/**
 *	版本更新信息obj
 *
 */
public class UpdateObj implements Serializable {

	private String vcode;	// 版本
	private String fcode;	// 强更版本
	private String downurl;	// 下载地址
	
	public void setVcode(String vcode){
		this.vcode=vcode;
	}
	public void setFcode(String fcode){
		this.fcode=fcode;
	}
	public void setDownurl(String downurl){
		this.downurl=downurl;
	}
	
	public String getVcode(){
		return vcode;
	}
	public String getFcode(){
		return fcode;
	}
	public String getDownurl(){
		return downurl;
	}
	
}
