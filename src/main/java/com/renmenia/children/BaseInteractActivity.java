/*
 * Activity base for request callbacks: subclasses must handle success, failures toast the response
 * info, and cancel does nothing by default.
 */
package com.renmenia.children;

import com.renmenia.children.obj.BaseModel;

public abstract class BaseInteractActivity extends BaseActivity {
	public BaseInteractActivity(int resId) {
		super(resId);
	}

	public abstract void onSuccess(BaseModel res);

	public void onFail(BaseModel res) {
		showToast(res.getInfo());
	}

	public void onCancel(BaseModel res) {
	}


}
