/*
 * Shows one consultation's message thread and lets the user add text or a picture to it. getData
 * reads the TalkListObj passed in the intent, then getTalkList fetches the thread. onSuccess fills
 * the list for RQ_TALKLIST_DETAIL. For RQ_UPDATE_QUESTION it clears the list and fetches it again.
 * Pictures come from DialogFragmentCamera through ReturnTake/ReturnSelect, then through
 * onActivityResult into a file under OtherFinals.DIR_IMG named by picName, which ask uploads.
 * Leaving always goes through finishUpdate, which broadcasts before finishing.
 */
package com.renmenia.children.ui.doctor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.util.DateUtil;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.adapter.TalkDetailAdapter;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.ui.fragment.DialogFragmentCamera;
import com.renmenia.children.util.BitmapUtil;
import com.renmenia.children.util.CompressImageUtil;
import com.renmenia.children.widget.CommTitle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TalkDetailActivity extends BaseInteractActivity implements View.OnClickListener, DialogFragmentCamera.TakeListener, DialogFragmentCamera.SelectListener {

	private CommTitle title;
	/**
	 * Copied from the TalkListObj in getData and sent unchanged with every ask call.
	 */
	private String record_id, child_name, child_info, child_id; // 问诊单ID
	private ListView lv_talk_detail; // 问诊记录列表
	private ArrayList<TalkListObj> mList;
	private TalkDetailAdapter adapter;

	private EditText et_content;
	private ImageView iv_send_pic;
	private TextView tv_send;

	/**
	 * The TalkListObj from the launching intent; it must be present, or getData throws on the
	 * first getter.
	 */
	private TalkListObj data;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int INTENT_TAKE = 108;
	private final int INTENT_SELECT = 109;
	private final int INTENT_CUT = 110;
	private File picFile;
	/**
	 * File name under OtherFinals.DIR_IMG of the picture to upload; empty means a text-only
	 * question, so ask attaches no file.
	 */
	private String picName = "";

	public TalkDetailActivity() {
		super(R.layout.act_talk_detail);
	}

	@Override
	protected void getData() {
		data = (TalkListObj) getIntent().getSerializableExtra("data");
		record_id = data.getQ_id();
		child_name = data.getChild_name();
		child_info = data.getChild_info();
		child_id = data.getChild_id();
		getTalkList();
	}

	// type 0：文字；1：图片
	private void ask(String type) {
		// The body always carries et_content's text, even when type is "1" and a picture is
		// attached.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(TalkDetailActivity.this, Object.class, InterfaceFinals.RQ_UPDATE_QUESTION);
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("child_name", child_name);
		postMap.put("child_info", child_info);
		postMap.put("child_id", child_id);
		postMap.put("content", et_content.getText().toString());
		postMap.put("ask_type", type);
		postMap.put("record_id", record_id);
		HashMap<String, String> fileMap = new HashMap<String, String>();
		// The file part is added only when picName is non-empty, so a text send with picName reset
		// to "" posts only fields.
		if (!TextUtils.isEmpty(picName)) {
			fileMap.put("file", OtherFinals.DIR_IMG + picName);
		}
		task.execute(postMap, fileMap);
	}

	// 获取问诊内容
	private void getTalkList() {
		// Builds the runtime Type ArrayList<TalkListObj> so the response can be parsed into a
		// typed list rather than a raw one.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, TalkListObj.class);
		BaseAsyncTask<ArrayList<TalkListObj>> task = new BaseAsyncTask<ArrayList<TalkListObj>>(TalkDetailActivity.this, t, InterfaceFinals.RQ_TALKLIST_DETAIL);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("record_id", record_id);
		task.execute(data);
	}

	@Override
	protected void findView() {
		iv_send_pic = (ImageView) findViewById(R.id.iv_send_pic);
		iv_send_pic.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);

		lv_talk_detail = (ListView) findViewById(R.id.lv_talk_detail);
		// mList is the adapter's backing list, so onSuccess changes it in place and then calls
		// notifyDataSetChanged.
		mList = new ArrayList<TalkListObj>();
		adapter = new TalkDetailAdapter(TalkDetailActivity.this, mList);
		lv_talk_detail.setAdapter(adapter);
		// 点击照片
		adapter.setOnCustomListener(new OnCustomListener() {
			@Override
			public void onCustomerListener(View v, int position) {
				// The item's content is passed to PicPreviewActivity as the picture to preview.
				startActivity(PicPreviewActivity.class, mList.get(position).getContent());
			}
		});
	}

	@Override
	protected void refreshView() {
		title = new CommTitle(this);
		title.setLeftOnClick(this);
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case RQ_TALKLIST_DETAIL: // 问诊内容
			ArrayList<TalkListObj> obj = (ArrayList<TalkListObj>) res.getData();
			// Uses the first item's time, converted from "yyyy-MM-dd HH:mm:ss" to a year-month-day
			// form, as the screen title.
			title.setTitle(DateUtil.format(obj.get(0).getTime(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日") + "问诊");
			mList.addAll(obj);
			adapter.notifyDataSetChanged();
			// Scrolls to the last item, the newest; with 5 items it scrolls to index 4.
			lv_talk_detail.smoothScrollToPosition(mList.size() - 1);
			break;
		case RQ_UPDATE_QUESTION: // 文字/照片提问
			// After a successful upload the local copy of the sent picture is deleted.
			if (!TextUtils.isEmpty(picName)) {
				File file = new File(OtherFinals.DIR_IMG + picName);
				if (file.exists()) {
					file.delete();
				}
			}
			if (!TextUtils.isEmpty(et_content.getText().toString())) {
				et_content.setText("");
				hideKeyboard();
			} // 清空输入框
			// The fetch result is appended with addAll, so the list must be emptied first or every
			// old message would appear twice.
			mList.clear();
			getTalkList();// 重新获取数据
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			hideKeyboard();
			finishUpdate();
			break;
		case R.id.iv_send_pic: // 添加照片
			// Any dialog already tagged "dialog" is removed in the same transaction, so only one
			// picker shows; addToBackStack lets Back close it.
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			DialogFragmentCamera newFragment = DialogFragmentCamera.newInstance();
			newFragment.show(ft, "dialog");
			break;
		case R.id.tv_send: // 发送
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				showToast("请输入内容");
				return;
			}
			// Clears any leftover picture name so this text send uploads no file.
			picName = "";
			ask("0");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_TAKE: // 相机返回
				// 通过SD卡返回照片
				Bitmap thumbnail = BitmapUtil.getBitmapBySD(OtherFinals.DIR_IMG + picName, "");
				// The camera's full-size image is read back and written over the same path before
				// the upload.
				BitmapUtil.saveBitmap2file(thumbnail, OtherFinals.DIR_IMG + picName);
				ask("1");// 获取到照片保存到SD卡,去传后台
				break;
			case INTENT_SELECT:
				if (data != null) {
					if (data.getData() != null) {
						Uri uri = data.getData();
						// A gallery picture is copied and compressed to a new file by Compress,
						// which then uploads it.
						Compress(uri);
					}
				}
				break;
			}
		}
	}

	/**
	 * Decoding and compressing run on a worker thread. picName is set there before the upload. ask
	 * is posted back to the UI thread because it reads et_content. A picture that cannot be read,
	 * decoded or saved is not sent; a toast says so.
	 */
	private void Compress(final Uri uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm;
				boolean saved;
				try {
					bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					picName = UuidName();
					Bitmap bitmap = CompressImageUtil.compressImage(bm);
					saved = BitmapUtil.saveBitmap2file(bitmap, OtherFinals.DIR_IMG + picName);
				} catch (Exception e) {
					e.printStackTrace();
					saved = false;
				}
				// A final copy lets the UI-thread Runnable read the result.
				final boolean picSaved = saved;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (picSaved) {
							ask("1");// 获取到照片保存到SD卡,去传后台
						} else {
							showToast("没有找到所选照片");
						}
					}
				});
			}
		}).start();
	}

	private void takePhoto() {
		try {
			File file = new File(OtherFinals.DIR_IMG);
			if (!file.exists()) {
				// The directory must exist before the camera is asked to write into it.
				file.mkdirs();
			}
			picName = UuidName();
			picFile = new File(OtherFinals.DIR_IMG + picName);

			// 调用系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this file, which
			// onActivityResult later reads by the same picName.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)));
			startActivityForResult(intent, INTENT_TAKE);
		} catch (ActivityNotFoundException e) {
			showToast("拍照异常");
		}
	}

	// 从相片选择
	private void selectFromAlbum() {
		try {
			Intent intent;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			} else {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			intent.setType("image/*");
			startActivityForResult(intent, INTENT_SELECT);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showToast("没有找到所选照片");
		}
	}

	/**
	 * Requests a square crop (aspect 1:1) of inputUri written to outUri, under request code
	 * INTENT_CUT. Any exception is caught and ignored, so a device with no crop activity does
	 * nothing.
	 */
	protected void startCrop(Uri inputUri, Uri outUri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(inputUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("output", outUri);
			startActivityForResult(intent, INTENT_CUT);
		} catch (final Exception e) {
		}
	}

	private String UuidName() {
		// The name is a name-based UUID of the current millisecond time plus ".jpg", so two calls
		// in the same millisecond yield the same name.
		String str = String.valueOf(System.currentTimeMillis());
		return UUID.nameUUIDFromBytes(str.getBytes()).toString() + ".jpg";
	}

	// 保存图片数据
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(OtherFinals.DIR_IMG);
		if (!dirFile.exists()) {
			// mkdir creates only the last directory level, unlike the mkdirs call in takePhoto.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(OtherFinals.DIR_IMG + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// Writes JPEG at quality 80 through a buffered stream, then flushes and closes it.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	@Override
	public void ReturnTake() {
		takePhoto();// 照
	}

	@Override
	public void ReturnSelect() {
		selectFromAlbum();// 选照
	}

	// 防止没有刷新问诊记录列表
	@Override
	public void onBackPressed() {
		// Back goes through finishUpdate instead of finishing at once, so the broadcast is always
		// sent.
		finishUpdate();
	}

	private void finishUpdate() {
		// The broadcast carries only this action string and no extras.
		Intent mIntent = new Intent("com.renmenia.children.doctorfragment");
		this.sendBroadcast(mIntent);

		// 发送广播后延时结束
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TalkDetailActivity.this.finish();
			}
		}, 500);
	}

}
