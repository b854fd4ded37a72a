/*
 * Shows a paged list of news items in a pull-to-refresh list and opens an item's detail screen on
 * tap. Each request goes out through BaseAsyncTask with the current page number, and its result
 * comes back through onSuccess or onFail. One shared page counter drives this: pull-down and
 * refreshView reset it to 0, pull-up raises it before asking, and the callbacks step it back when
 * a later page is empty or fails. The adapter reads listdata directly, so every change to that
 * list is followed by notifyDataSetChanged. onAttach must set mActivity before onCreateView, which
 * Android's fragment lifecycle guarantees.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.R;
import com.renmenia.children.adapter.ZixunAdapter;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.ZixunObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.zixun.ZixunDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯界面
 */
public class InfoFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /** 容器 */
    private View view;
    /** HomeActivity */
    private HomeActivity mActivity;

    /** 列表 */
    private PullToRefreshListView listView;
    /** 列表项数据 */
    private ArrayList<ZixunObj> listdata;
    /** 适配器 */
    private ZixunAdapter adapter;

    /**
     * Sent as page_id. Page 0 replaces the list's contents, and any higher page is appended to
     * them.
     */
    private int page = 0;

    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.act_zixun, container, false);
        findView();
        refreshView();
        return view;
    }

    /**
     * 获取资讯列表
     */
    private void getInfo() {

        // Builds the runtime type ArrayList<ZixunObj> so the task can parse the response into
        // ZixunObj elements. Passing ArrayList.class alone would lose the element type.
        Type mType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, ZixunObj.class);
        BaseAsyncTask<ArrayList<ZixunObj>> mAsyncTask = new BaseAsyncTask<ArrayList<ZixunObj>>(mActivity, mType,
                InterfaceFinals.RQ_ZIXUN, false);

        HashMap<String, String> mData = new HashMap<String, String>();
        // Sent as text, so page 2 goes out as "2".
        mData.put("page_id", page + "");
        mAsyncTask.execute(mData);
    }

    /** 刷新界面 */
    protected void refreshView() {
        // Any refresh starts again from the first page.
        page = 0;
        getInfo();
    }

    /** 初始化控件 */
    protected void findView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // This same list instance is handed to the adapter, so onSuccess changes it in place
        // rather than replacing it.
        listdata = new ArrayList<ZixunObj>();
        adapter = new ZixunAdapter(mActivity, listdata, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    /** 成功回调 */
    public void onSuccess(BaseModel res) {
        // The indicator is stopped before the code check, so it stops for every response,
        // whichever request it belongs to.
        listView.onRefreshComplete();
        // Responses carrying any other interface code leave the list untouched.
        if (InterfaceFinals.RQ_ZIXUN.equals(res.getInfCode())) {
            ArrayList<ZixunObj> zixunModels = (ArrayList<ZixunObj>) res.getData();
            // On page 0 the old rows are always cleared, so an empty first page leaves an empty
            // list and shows "暂无数据".
            if (page == 0) {
                listdata.clear();
                if (zixunModels != null && !zixunModels.isEmpty()) {
                    listdata.addAll(zixunModels);
                } else {
                    mActivity.showToast("暂无数据");
                }
            } else {
                // Later pages only append. An empty page keeps the existing rows, shows "没有更多数据"
                // and is stepped back, so the next pull-up asks for it again.
                if (zixunModels != null && !zixunModels.isEmpty()) {
                    listdata.addAll(zixunModels);
                } else {
                    mActivity.showToast("没有更多数据");
                    page--;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onFail(BaseModel res) {
        // The indicator is stopped and the list keeps whatever it already showed. A failed later
        // page is stepped back, so the next pull-up asks for it again.
        listView.onRefreshComplete();
        if (InterfaceFinals.RQ_ZIXUN.equals(res.getInfCode()) && page > 0) {
            page--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // Position 1 maps to listdata element 0. The offset accounts for the header row the
        // pull-to-refresh list places before the data.
        mActivity.startActivity(ZixunDetailActivity.class, listdata.get(index - 1));
    }

    /** 延时两秒后将所有列表项标记为刷新 */
    private Thread thread = new Thread() {
        public void run() {
            try {
                // sleep is static, so this pauses whichever thread is running run(), not the
                // thread held in the field.
                thread.sleep(2000);
                for (int i = 0; i < listdata.size(); i++) {
                    listdata.get(i).setIsRefresh(true);
                }
                adapter.notifyDataSetChanged();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            super.run();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 0;
        getInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The counter is raised before the request, so the callbacks see the page just asked for.
        // From page 2 a pull-up asks for 3, and if page 3 comes back empty it drops back to 2, so
        // the next pull-up asks for 3 again.
        page++;
        getInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than HomeActivity throws ClassCastException here.
        mActivity = (HomeActivity) activity;
    }
}
