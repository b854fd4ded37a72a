/*
 * Lets the signed-in user change their password. findView wires the title's left control and the
 * confirm button to onClick. onClick checks the three fields with checkPwd, and only when that
 * passes does it send an RQ_REPASS request with the old password, the new password and the stored
 * account. The base class hands the response to onSuccess, which shows a toast and closes the
 * screen.
 */
package com.renmenia.children.ui.menu;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.widget.CommTitle;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseInteractActivity implements
        View.OnClickListener {

    private EditText et_oldpwd;
    private EditText et_newpwd;
    private EditText et_newpwd_again;
    private TextView tv_sure;

    public ChangePwdActivity() {
        super(R.layout.act_change_pwd_new);
    }

    @Override
    public void onSuccess(BaseModel res) {
        // Only the RQ_REPASS response closes the screen; any other code reaching this handler is
        // ignored.
        if (InterfaceFinals.RQ_REPASS.equals(res.getInfCode())) {
            showToast("修改成功");
            finish();
        }
    }


    @Override
    protected void getData() {

    }

    @Override
    protected void findView() {
        CommTitle title = new CommTitle(this);
        title.setTitle(getResources().getString(R.string.changepwd));
        // Clicks on the title's left control come back to onClick, whose ll_left branch hides the
        // keyboard and finishes.
        title.setLeftOnClick(this);
        et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwd_again = (EditText) findViewById(R.id.et_newpwd_again);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_sure) {
            // The keyboard is hidden before validation, so it closes whether or not the request is
            // sent.
            DeviceUtil.hideKeyboard(this, et_newpwd_again);
            if (checkPwd()) {

                BaseAsyncTask<Object> request = new BaseAsyncTask<Object>(this,
                        Object.class, InterfaceFinals.RQ_REPASS);
                request.setDialogMsg("正在修改...");
                // Only the old and new passwords and the account are sent; the confirmation text
                // stays local because checkPwd has already matched it.
                HashMap<String, String> Param = new HashMap<String, String>();
                Param.put("oldPass", et_oldpwd.getText().toString());
                Param.put("newPass", et_newpwd.getText().toString());
                Param.put("account", getUserData().getAccount());
                request.execute(Param);

            }
        }else if(view.getId() == R.id.ll_left){
            DeviceUtil.hideKeyboard(this, et_newpwd_again);
            finish();
        }
    }

    /**
     * 验证有效性
     */
    private boolean checkPwd() {
        // The checks stop at the first failing rule, so at most one toast is shown: old empty,
        // then new empty, then length, then confirm empty, then mismatch.
        boolean result = false;
        if (TextUtils.isEmpty(et_oldpwd.getText().toString())) {
            showToast("请输入原密码");
        } else if (TextUtils.isEmpty(et_newpwd.getText().toString())) {
            showToast("请输入新密码");
        } else if (et_newpwd.getText().toString().length() < 6
                || et_newpwd.getText().toString().length() > 16) {
            // Length is counted in chars of the untrimmed text: 5 fails, 6 and 16 pass, 17 fails;
            // which characters are used is not checked here.
            showToast("密码必须是6到16位数字或英文");
        } else if (TextUtils.isEmpty(et_newpwd_again.getText().toString())) {
            showToast("请输入确认密码");
        } else if (!et_newpwd.getText().toString()
                .equals(et_newpwd_again.getText().toString())) {
            // The comparison is exact and untrimmed, so "abc123" against "abc123 " fails here.
            showToast("两次密码输入不一致！");

        } else {
            result = true;
        }

        return result;
    }


}
