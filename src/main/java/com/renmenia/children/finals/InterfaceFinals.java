/*
 * Names each server request. BaseAsyncTask switches on these values to choose the URL path and to
 * choose between a form post and a file upload. It also stores the value on the returned model so
 * callbacks can tell which request finished.
 */
package com.renmenia.children.finals;

public enum InterfaceFinals {

	RQ_LOGIN,// 登录
	RQ_SETCODE, // 修改密码取验证码
	RQ_COMPARECODE, // 比对用户输入验证码
	RQ_SETNEWPWD, // 忘记密码
	RQ_REGISTCODE, // 注册取验证码
	RQ_REGIST, // 注册
	RQ_REPASS, // 修改密码
	RQ_VERSION, // 判断更新
	RQ_EXIT, // 退出登录
	RQ_FACEBACK, // 意见反馈
	RQ_ZIXUN, // 医学资讯
	RQ_TALKLIST, // 获取会话列表
	RQ_HASUNREAD, // 获取会话列表是否有未读消息
	RQ_TEMPERATURE_DATA, // 获取会话缩略信息
	RQ_REMARKLIST, // 获取备注列表
	RQ_UPDATEREMARK, // 修改备注
	RQ_ADDREMARK, // 添加备注
	RQ_DELREMARK, // 删除备注
	RQ_SETDEFAULT, // 设置默认用户
	RQ_GETUSERINFO, // 获取子用户信息
	RQ_DELUSER, // 删除子用户
	RQ_ADDUSER,// 添加子用户
	RQ_EDITUSER,// 编辑子用户
	RQ_UPDATE_QUESTION, // 提问并提交温度文件
	RQ_UPDATE_QUESTION_PIC, // 提问并提交温度文件
	RQ_TALKLIST_DETAIL,// 获取会话详情
	RQ_GETLASTDATE, // 获取最后数据产生的日期
	RQ_GET_DAY_TEMP, // 获取某一天的体温数据

}
