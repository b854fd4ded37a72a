/*
 * Runs one server request off the main thread and hands the parsed result back to the activity
 * that started it. The constructor fixes the request id and the payload type that Gson parses
 * into. onPreExecute may show a progress dialog. doInBackground maps the request id to a path and
 * sends a form post or a file post, and parseJson turns the reply into a BaseModel. onPostExecute
 * closes the dialog and calls onCancel, onSuccess or onFail on the context. isCancel and
 * isException carry state from the dialog and the worker to onPostExecute.
 */
package com.renmenia.children.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 异步操作基类
 * 
 */
public class BaseAsyncTask<T> extends
		AsyncTask<HashMap<String, String>, Integer, BaseModel<T>> {
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 是否显示进度框
	 */
	protected boolean mIsShow = true;
	/**
	 * 进度框
	 */
	protected ProgressDialog proDialog;
	/**
	 * 信息
	 */
	protected String msg;
	/**
	 * 是否出现异常<br>
	 * 解析json过程中可能会出现异常
	 */
	protected boolean isException = false;
	/**
	 * 本任务的进度框是否被取消
	 */
	protected boolean isCancel;
	/**
     * 返回数据类型
     */
    protected Type mType;
    
    /**
     * 接口编号
     */
    protected InterfaceFinals InfCode;

	/**
	 * 初始化
	 * 
	 * @param ctx
	 *            上下文
	 * @param type
	 *            解析json类型
	 * @param inf
	 *            接口请求标识
	 * @param isShow
	 *            是否显示dialog
	 */
	public BaseAsyncTask(Context ctx, Type type, InterfaceFinals inf, boolean isShow) {
		// onPreExecute casts the context to Activity and onPostExecute casts it to
		// BaseInteractActivity, so it has to be both.
		mContext = ctx;
		InfCode = inf;
		mType = type;
		mIsShow = isShow;
		// Default dialog text. setDialogMsg only changes what is shown if it is called before
		// execute, because onPreExecute reads msg once.
		msg = mContext.getResources().getString(R.string.net_request);
		isCancel = false;
	}
	
	/**
	 * 初始化
	 * 
	 * @param ctx
	 *            上下文
	 * @param type
	 *            解析json类型
	 * @param inf
	 *            接口请求标识
	 */
	public BaseAsyncTask(Context ctx, Type type, InterfaceFinals inf){
		this(ctx, type, inf, true);
	}

	/**
	 * 设置进度框信息
	 * 
	 * @param message
	 *            信息
	 */
	public void setDialogMsg(String message) {
		msg = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No dialog is shown without a context, with isShow false, or while the activity is
		// finishing. proDialog then stays null and closeDialog has nothing to dismiss.
		if (null != mContext && mIsShow && !((Activity) mContext).isFinishing()) {
			proDialog = new ProgressDialog(mContext);
			proDialog.setMessage(msg);
			// Touching outside the dialog does not dismiss it, but the back key still cancels it
			// by the Dialog default.
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.show();
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Calls onCancelled directly rather than cancel(), so the request keeps
					// running. Its result still reaches onPostExecute, which sees isCancel and
					// reports through onCancel.
					onCancelled();
				}
			});
		}
	}

	@Override
	protected BaseModel<T> doInBackground(HashMap<String, String>... params) {
		String suffix;
		BaseModel<T> model = null;
		// Every case sends only params[0], except the two question uploads, which send params[1]
		// as the file map. An unmatched id leaves model null.
		switch (InfCode) {
		case RQ_LOGIN:// 登录
			suffix = "Interface/login";
			model = postData(suffix, params[0]);
			break;
		case RQ_SETCODE: // 修改密码取验证码
			suffix = "Interface/verifyCode";
			model = postData(suffix, params[0]);
			break;
		case RQ_COMPARECODE: // 比对用户输入验证码
			suffix = "Interface/compareCode";
			model = postData(suffix, params[0]);
			break;
		case RQ_SETNEWPWD: // 忘记密码
			suffix = "Interface/resetForgePassword";
			model = postData(suffix, params[0]);
			break;
		case RQ_REGISTCODE: // 注册取验证码
			suffix = "Interface/registerVerifyCode";
			model = postData(suffix, params[0]);
			break;
		case RQ_REGIST: // 注册
			suffix = "Interface/register";
			model = postData(suffix, params[0]);
			break;
		case RQ_REPASS: // 修改密码
			suffix = "Interface/rePass";
			model = postData(suffix, params[0]);
			break;
		case RQ_VERSION: // 判断更新
			suffix = "Interface/upgrade";
			model = postData(suffix, params[0]);
			break;
		case RQ_EXIT: // 退出登录
			suffix = "Interface/logout";
			model = postData(suffix, params[0]);
			break;
		case RQ_FACEBACK: // 意见反馈
			suffix = "Interface/addFeedback";
			model = postData(suffix, params[0]);
			break;
		case RQ_ZIXUN: // 医学资讯
			suffix = "Interface/getKnowList";
			model = postData(suffix, params[0]);
			break;
		case RQ_TALKLIST: // 获取会话列表
			suffix = "HealthApple/getAllAnswer";
			model = postData(suffix, params[0]);
			break;
		case RQ_HASUNREAD: // 获取会话列表是否有新消息
			suffix = "HealthApple/unRead";
			model = postData(suffix, params[0]);
			break;
		case RQ_TEMPERATURE_DATA: // 获取会话缩略信息
			suffix = "HealthApple/getTempInfo";
			model = postData(suffix, params[0]);
			break;
		case RQ_REMARKLIST: // 获取备注列表
			suffix = "Interface/remarkList";
			model = postData(suffix, params[0]);
			break;
		case RQ_UPDATEREMARK: // 更新备注
			suffix = "Interface/updateRemark";
			model = postData(suffix, params[0]);
			break;
		case RQ_ADDREMARK: // 添加备注
			suffix = "Interface/addRemark";
			model = postData(suffix, params[0]);
			break;
		case RQ_DELREMARK: // 删除备注
			suffix = "Interface/deleteRemark";
			model = postData(suffix, params[0]);
			break;
		case RQ_SETDEFAULT: // 修改预设用户
			suffix = "Interface/setDefault";
			model = postData(suffix, params[0]);
			break;
		case RQ_GETUSERINFO: // 获取子用户信息
			suffix = "Interface/getUserInfo";
			model = postData(suffix, params[0]);
			break;
		case RQ_DELUSER: // 删除子用户
			suffix = "Interface/delUser";
			model = postData(suffix, params[0]);
			break;
		case RQ_ADDUSER: // 添加子用户
			suffix = "Interface/addUser";
			// Moves "avatar" out of the form fields into its own map so postBitmap sends it as a
			// file. The caller's map loses that entry, because params[0] is changed in place.
			HashMap<String,String> file1 = new HashMap<String,String>();
			file1.put("avatar", params[0].get("avatar"));
			params[0].remove("avatar");
			model = postBitmap(suffix, params[0], file1);
			break;
		case RQ_EDITUSER:
			suffix = "Interface/editeUser";
			HashMap<String,String> file2 = new HashMap<String,String>();
			file2.put("avatar", params[0].get("avatar"));
			params[0].remove("avatar");
			model = postBitmap(suffix, params[0], file2);
			break;
		case RQ_TALKLIST_DETAIL:
			suffix= "HealthApple/getAnswerDetails";
			model = postData(suffix, params[0]);
			break;
		case RQ_UPDATE_QUESTION:
			suffix = "HealthApple/askDoctorPartner";
			model = postBitmap(suffix, params[0], params[1]);
			break;
		case RQ_UPDATE_QUESTION_PIC:
			suffix = "HealthApple/askDoctorPartner";
			model = postBitmap(suffix, params[0], params[1]);
			break;
		case RQ_GETLASTDATE:
			suffix = "HealthApple/lastDataDay";
			model = postData(suffix, params[0]);
			break;
		case RQ_GET_DAY_TEMP:
			// This request uses its own base and a .php path instead of the index.php/Interface/
			// prefix that the other postData adds.
			String httpUrl = "http://server.example/baby_apple/";
			suffix = "interface/getDayTemp.php";
			model = postData(httpUrl,suffix, params[0]);
			break;
		default:
			break;
		}
		return model;
	}
	
	/**
	 * 获取数据
	 * 
	 * @param string
	 *            连接尾部
	 * @param params
	 *            参数
	 * @return 返回解析model
	 */
	protected BaseModel<T> getData(String string,
			HashMap<String, String> params) {
		String paramsStr = getParamsByMap(params);
		// A GET with the query string appended, for example "login" with {id=5} gives
		// ".../Interface/login?id=5".
		String url = "http://server.example/baby_apple/index.php/Interface/" + string + paramsStr;
		String json = HttpUtil.httpGet(url);
		BaseModel<T> model = parseJson(json);
		return model;
	}

	/**
	 * 网络请求获取数据
	 * 
	 * @param string url拼接字符串
	 * @param params 参数
	 * @return BaseModel
	 */
	protected BaseModel<T> postData(String string,
			HashMap<String, String> params) {
		// The suffix from doInBackground is appended unchanged after the fixed
		// ".../index.php/Interface/" base.
		String url = "http://server.example/baby_apple/index.php/Interface/" + string;
		// The returned text goes to parseJson, which also handles an empty reply and a reply
		// without a brace.
		String json = HttpUtil.httpPost(url, params);
		BaseModel<T> model = parseJson(json);
		return model;
	}
	
	protected BaseModel<T> postData(String httpUrl,String string,
			HashMap<String, String> params) {
		// The caller supplies the full base, so only the suffix is joined here.
		String url = httpUrl + string;
		String json = HttpUtil.httpPost(url, params);
		BaseModel<T> model = parseJson(json);
		return model;
	}

	/**
	 * 网络请求获取数据
	 * 
	 * @param string url拼接字符串
	 * @param params 参数
	 * @return BaseModel
	 */
	protected BaseModel<T> postBitmap(String string,
			HashMap<String, String> params,HashMap<String,String> path) {
		String url = "http://server.example/baby_apple/index.php/Interface/" + string;
		// path maps upload field names to the values taken from the caller's map, for example
		// "avatar".
		String json = HttpUtil.postFile(url, params,path);
		BaseModel<T> model = parseJson(json);
		return model;
	}
	

	private BaseModel<T> parseJson(String json) {
		// Starting from a fresh model means every branch returns a non-null model that carries
		// InfCode.
		BaseModel<T> baseModel = new BaseModel<T>();
		// Builds the type BaseModel<mType>, so Gson fills the generic payload with the concrete
		// type given to the constructor.
		Type type = $Gson$Types.newParameterizedTypeWithOwner(null,BaseModel.class, mType);
		baseModel.setInfCode(InfCode);
		try {
			if (TextUtils.isEmpty(json)) {
				baseModel.setInfo(getStringById(R.string.err_net));
			} else if (json.contains("{")) {
				Gson mGson = new Gson();
				baseModel = mGson.fromJson(json, type);
				// fromJson returns a new object, so InfCode has to be set again on it.
				baseModel.setInfCode(InfCode);
			} else {
				// A reply without a brace is compared with exception class names to choose a
				// localized message. Any other text counts as an unknown error.
				if ("ClientProtocolException".equals(json)) {
					baseModel.setInfo(getStringById(R.string.err_client));
				} else if ("ParseException".equals(json)) {
					baseModel.setInfo(getStringById(R.string.err_parse));
				} else if ("IllegalArgumentException".equals(json)) {
					baseModel.setInfo(getStringById(R.string.err_illeagal));
				} else if ("IOException".equals(json)) {
					baseModel.setInfo(getStringById(R.string.err_io));
				} else if ("UnsupportedEncodingException".equals(json)) {
					baseModel.setInfo(getStringById(R.string.err_unsupport));
				} else {
					// 其它情况为未知错误
					baseModel.setInfo(getStringById(R.string.err_unknow));
				}
			}
		} catch (Exception e) {
			// json解析异常，请求数据不完整或者为无用数据
			isException = true;
			// If Gson throws, baseModel is still the fresh model holding only InfCode, and
			// isException sends onPostExecute down its error path.
			e.printStackTrace();
		}
		return baseModel;
	}

	/**
	 * 根据id获取String
	 * 
	 * @param id
	 *            id
	 * @return String
	 */
	private String getStringById(int id) {
		// Needs mContext to be non-null, like the constructor does.
		return mContext.getResources().getString(id);
	}


	@Override
	protected void onPostExecute(BaseModel<T> baseModel) {
		// The dialog is closed first, so every outcome ends with it dismissed.
		closeDialog();
		// isCancel is set only in onCancelled, for example when the user cancels the progress
		// dialog.
		if (isCancel) {
			((BaseInteractActivity) mContext).onCancel(baseModel);
		} else {
			// A parse failure is shown as a toast and then reported through onCancel, not onFail.
			// Otherwise status 1 means success and any other status means failure.
			if (isException) {
				((BaseInteractActivity) mContext).showToast(
						getStringById(R.string.err_data));
				((BaseInteractActivity) mContext).onCancel(baseModel);
			} else if (1 == baseModel.getStatus()) {
				((BaseInteractActivity) mContext).onSuccess(baseModel);
			} else {
				((BaseInteractActivity) mContext).onFail(baseModel);
			}
		}
		super.onPostExecute(baseModel);
	}

	/**
	 * 根据map封装参数
	 * 
	 * @param map
	 * 
	 * return String 返回参数字符串
	 */
	protected String getParamsByMap(HashMap<String, String> map) {
		// Returns "" for a null or empty map. Otherwise it returns "?k=v&..." with the values
		// URL-encoded as UTF-8, in HashMap order. For example {id=5, name="a b"} can give
		// "?id=5&name=a+b".
		String params = "";
		String encode = "UTF-8";
		if (null != map && !map.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			sb.append("?");
			for (String key : map.keySet()) {
				try {
					sb.append(key).append("=")
							.append(URLEncoder.encode(map.get(key), encode))
							.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Removes the trailing "&" that the loop appends after the last pair.
			params = sb.substring(0, sb.length() - 1);
		}
		return params;
	}

	@Override
	protected void onCancelled() {
		closeDialog();
		// Set after closing the dialog so that the later onPostExecute routes the result to
		// onCancel.
		isCancel = true;
		super.onCancelled();
	}

	/**
	 * 关闭进度框
	 */
	private void closeDialog() {
		// The try keeps a failing dismiss, for example on a window that is already gone, from
		// escaping to the caller.
		try {
			if (proDialog != null && mIsShow) {
				proDialog.dismiss();
				// Cleared so that a second call, from onCancelled and then onPostExecute, does not
				// dismiss again.
				proDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
