/*
 * Lists the user's children and lets the user add, edit, delete or pick the default one.
 * refreshView fetches the list with RQ_GETUSERINFO by uid into listdata, which ErTongAdapter
 * shares and redraws after each response. Tapping a row sends RQ_SETDEFAULT and records the row in
 * index; onSuccess then stores that row as the user's child, marks it default, broadcasts and
 * refetches. Add and edit open AddErTongActivity with type 2 or 3, and a RESULT_OK return
 * refetches; delete is refused for the default child and otherwise refetches after RQ_DELUSER
 * succeeds.
 */
package com.renmenia.children.ui.menu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.ErTongAdapter;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 儿童列表
 */
public class ErTongActivity extends BaseInteractActivity implements
        View.OnClickListener, OnCustomListener {

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<UserModelObj> listdata;

    private PullToRefreshListView listView;
    private ErTongAdapter adapter;

    private LinearLayout ll_left;
    private ImageView iv_right;
    /**
     * Position of the last row acted on; the RQ_SETDEFAULT handler reads listdata.get(index), so
     * it must still point at the same row when the response arrives.
     */
    private int index;

    public ErTongActivity() {
        super(R.layout.act_ertong);
    }

    @Override
    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case RQ_GETUSERINFO:
                ArrayList<UserModelObj> comList = (ArrayList<UserModelObj>) res
                        .getData();
                // Cleared before the null/empty check, so an empty or null response leaves an
                // empty list instead of stale rows.
                listdata.clear();
                if (comList != null && !comList.isEmpty()) {
                    listdata.addAll(comList);
                } else {
                    showToast("暂无数据");
                }
                adapter.notifyDataSetChanged();
                break;
            case RQ_SETDEFAULT:
                showToast("设置成功");
                UserObj userInfo = getUserData();
                // The chosen row becomes the stored child with defaults set to "1", and it is
                // persisted through setUserData before the broadcast goes out.
                userInfo.setSdata(listdata.get(index));
                userInfo.getSdata().setDefaults("1");
                setUserData(userInfo);
                Intent intent = new Intent();
                // The broadcast carries only this action string and no extras; receivers must read
                // the updated user data themselves.
                intent.setAction("com.renmenia.children.HomeActivity");
                sendBroadcast(intent);
                // The list is refetched so each row's default flag comes from the server rather
                // than being edited locally.
                getErtongList();
                break;
            case RQ_DELUSER:
                showToast("删除成功");
                getErtongList();
                break;

        }
    }

    @Override
    public void onFail(BaseModel res) {
        super.onFail(res);
    }

    private void getErtongList() {
        // Gson needs the full ArrayList<UserModelObj> type at runtime, because the class literal
        // alone loses the element type to erasure.
        Type type = $Gson$Types.newParameterizedTypeWithOwner(null,
                ArrayList.class, UserModelObj.class);
        BaseAsyncTask<ArrayList<UserModelObj>> request = new BaseAsyncTask<ArrayList<UserModelObj>>(
                this, type, InterfaceFinals.RQ_GETUSERINFO, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getUserData().getUid());
        params.put("id", "");
        request.execute(params);
    }

    private void setDefaultUser(String id) {
        BaseAsyncTask<Object> request = new BaseAsyncTask<Object>(this,
                Object.class, InterfaceFinals.RQ_SETDEFAULT, false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", id);
        request.execute(params);
    }

    private void delUser(String id) {
        BaseAsyncTask<Object> request = new BaseAsyncTask<Object>(this,
                Object.class, InterfaceFinals.RQ_DELUSER);
        request.setDialogMsg("正在删除...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        request.execute(params);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void findView() {
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        ll_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listdata = new ArrayList<UserModelObj>();
        adapter = new ErTongAdapter(this, listdata, 0, this);
        listView.setAdapter(adapter);
        // In this mode the user cannot pull to refresh; the list reloads only through the code
        // paths that call getErtongList.
        listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // index is set before the request so the success handler knows which row became
                // the default.
                index = position;
                setDefaultUser(listdata.get(position).getId());
            }
        });
    }

    @Override
    protected void refreshView() {
        getErtongList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.iv_right:
                UserModelObj childModel = new UserModelObj();
                // Type 2 marks a new child for AddErTongActivity; request code 1 identifies the
                // add flow in onActivityResult.
                childModel.setType(2);
                startActivityForResult(AddErTongActivity.class, childModel,
                        1);
                break;

        }
    }

    @Override
    public void onCustomerListener(View v, int position) {
        index = position;
        switch (v.getId()) {
            case R.id.ll_item:
                setDefaultUser(listdata.get(position).getId());
                break;
            case R.id.tv_edit:
                // Type 3 is written onto the list item itself before it is passed with request
                // code 2, and the item keeps that type afterwards.
                listdata.get(position).setType(3);
                startActivityForResult(AddErTongActivity.class,
                        listdata.get(position), 2);
                break;
            case R.id.tv_delete:
                // The constant comes first in the comparison, so a null defaults value counts as
                // not default and that child can be deleted.
                if ("1".equals(listdata.get(position).getDefaults())) {
                    showToast("选中不能删除");
                } else {
                    delUser(listdata.get(position).getId());
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The redraw runs for every result, including a cancel; the list is refetched only on
        // RESULT_OK for request codes 1 and 2.
        adapter.notifyDataSetChanged();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getErtongList();
                    break;
                case 2:
                    getErtongList();
                    break;
            }
        }
    }

}
