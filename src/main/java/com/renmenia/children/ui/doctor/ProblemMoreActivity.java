/*
 * Collects the free-text supplement and up to six pictures for a consultation, then passes them in
 * the form object to ProblemFormActivity. Pictures come from the camera or the gallery through a
 * dialog, and gallery images are decoded and compressed on a worker thread. mList holds the
 * bitmaps plus a trailing null that the grid shows as the add slot. On submit, every bitmap is
 * written to its own file and the paths go into the form. The screen finishes itself when the form
 * screen broadcasts that submission is done.
 */
package com.renmenia.children.ui.doctor;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.widget.MyGridView;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;
import com.renmenia.children.adapter.AddPicAdapter;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.obj.FormDataObj;
import com.renmenia.children.ui.fragment.DialogFragmentCamera;
import com.renmenia.children.util.BitmapUtil;
import com.renmenia.children.util.CompressImageUtil;
import com.renmenia.children.widget.CommTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 问题补充
 * 
 */
public class ProblemMoreActivity extends BaseActivity implements
		DialogFragmentCamera.TakeListener, DialogFragmentCamera.SelectListener,
		View.OnClickListener {
	private EditText et_content;
	private TextView tv_create_form;
	private MyGridView gv_pic;
	private AddPicAdapter adapter;
	/**
	 * Bitmaps in grid order. A trailing null is the add slot and is present exactly when there are
	 * fewer than six pictures: two pictures give [p1, p2, null], and six give no null.
	 */
	private ArrayList<Bitmap> mList;
	private FormDataObj data;
	private File picFile;
	/**
	 * Shared by the camera request and its result: takePhoto names the file the camera writes, and
	 * onActivityResult reads that same name back.
	 */
	private String picName = "";
	private Bitmap bm;

	// 标识--Intent
	private final int INTENT_TAKE = 108;
	private final int INTENT_SELECT = 109;
	private final int INTENT_CUT = 110;// 剪切

	public ProblemMoreActivity() {
		super(R.layout.act_problem_more);
	}

	// 跳转传值
	@Override
	protected void getData() {
		data = (FormDataObj) getIntent().getSerializableExtra("data");
		// 设置结束广播过滤器
		IntentFilter filter = new IntentFilter();
		// Registered here and removed in onDestroy; the action matches the broadcast
		// ProblemFormActivity sends after a successful submission.
		filter.addAction("com.renmenia.children.ProblemFormActivity");
		registerReceiver(mBroadcastReceiver, filter);
	}

	// 组装布局
	@Override
	protected void findView() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_create_form = (TextView) findViewById(R.id.tv_create_form);
		tv_create_form.setOnClickListener(this);

		gv_pic = (MyGridView) findViewById(R.id.gv_pic);

		mList = new ArrayList<Bitmap>();
		mList.add(null);
		adapter = new AddPicAdapter(this, mList);
		gv_pic.setAdapter(adapter);
		adapter.setOnCustomListener(new OnCustomListener() {
			@Override
			public void onCustomerListener(View convertView, int position) {
				// size is taken before any removal, so the delete branch can tell whether the list
				// was full.
				int size = mList.size();
				switch (convertView.getId()) {
				case R.id.iv_delete:// 删除
					mList.remove(position);
					// A full list of six has no add slot, so a delete restores it: six pictures
					// become five plus null. If size was six but the last entry was already null,
					// nothing is added.
					if (size >= 6) {
						if (mList.get(mList.size() - 1) != null) {
							mList.add(null);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case R.id.iv_pic:
					// Only the trailing add slot opens the picker; taps on pictures do nothing.
					if (position == (size - 1)
							&& mList.get(position) == null) {
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						Fragment prev = getSupportFragmentManager()
								.findFragmentByTag("dialog");
						// Any earlier dialog is removed first so only one picker shows, and adding
						// to the back stack lets Back dismiss it.
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);
						DialogFragmentCamera newFragment = DialogFragmentCamera
								.newInstance();
						newFragment.show(ft, "dialog");
					}

					break;

				default:
					break;
				}
			}

		});
	}

	// 详细数据填充
	@Override
	protected void refreshView() {
		CommTitle title = new CommTitle(this);
		title.setTitle("问题补充");
		title.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
	}

	// 拍照&相册图片返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case INTENT_TAKE:// 拍照
			// The camera wrote a full-size image to the file named in takePhoto, and it is read
			// back from that path.
			Bitmap thumbnail = BitmapUtil.getBitmapBySD(
					OtherFinals.DIR_IMG + picName, "");
			// Replaces the add slot with the new picture and appends a new slot only while fewer
			// than six pictures are held.
			mList.remove(mList.size() - 1);
			mList.add(thumbnail);
			if (mList.size() < 6) {
				mList.add(null);
			}
			adapter.notifyDataSetChanged();
			break;
		case INTENT_SELECT:// 调用图片
			// A result without a URI adds nothing.
			if (data == null) {
				break;
			}
			if (data.getData() == null) {
				break;
			}

			Uri uri = data.getData();
			Compress(uri);

			break;
		default:
			break;
		}
	}

	private void Compress(final Uri uri) {
		// Decoding and compression run off the UI thread. The list change and the adapter refresh
		// are posted back to the UI thread, which the grid reads the list on. A picture that
		// cannot be read or decoded adds nothing; a toast says so.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bmp_pic = null;
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					picName = UuidName();
					bmp_pic = CompressImageUtil.compressImage(bmp);
					BitmapUtil.saveBitmap2file(bmp_pic, OtherFinals.DIR_IMG+picName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap pic = bmp_pic;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pic == null) {
							showToast("没有找到所选照片");
						} else {
							mList.remove(mList.size() - 1);
							mList.add(pic);
							if (mList.size() < 6) {
								mList.add(null);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	// 相机
	private void takePhoto() {
		try {
			File file = new File(OtherFinals.DIR_IMG);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A fresh name per shot keeps earlier photos from being overwritten; onActivityResult
			// reads this name back.
			picName = UuidName();
			picFile = new File(OtherFinals.DIR_IMG + picName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
			// returning only a small thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)));
			startActivityForResult(intent, INTENT_TAKE);
		} catch (ActivityNotFoundException e) {
			showToast("拍照异常");
		}
	}

	// 相册
	private void selectFromAlbum() {
		try {
			Intent intent = null;
			// Before KitKat the generic content picker is used; from KitKat on, the images
			// collection is picked from directly. Both filter to image types.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// Pre-KitKat
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			} else {// KitKat
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			intent.setType("image/*");
			startActivityForResult(intent, INTENT_SELECT);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showToast("没有找到所选照片");
		}
	}

	// 裁剪图片
	protected void startCrop(Uri inputUri, Uri outUri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(inputUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// x:y=1:1
			intent.putExtra("aspectY", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
			startActivityForResult(intent, INTENT_CUT);
		} catch (Exception e) {
		}
	}

	/**
	 * A random UUID: the form saves several pictures within one millisecond, each under its own name.
	 */
	private String UuidName() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString() + ".jpg";
	}

	@Override
	public void ReturnTake() {
		takePhoto();// 照相
	}

	@Override
	public void ReturnSelect() {
		selectFromAlbum();// 从相册
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create_form:
			String content = et_content.getText().toString();
			data.setMore(content);
			data.setPicList_path(null);
			// size >= 2 means at least one picture, since with none the list is only [null].
			// Otherwise the path list stays null.
			if (!mList.isEmpty() && mList != null && mList.size() >= 2) {
				ArrayList<String> path = new ArrayList<String>();
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i) != null) {
						//添加
						picName = UuidName();
						BitmapUtil.saveBitmap2file(mList.get(i), OtherFinals.DIR_IMG+picName);
						path.add(OtherFinals.DIR_IMG + picName);
					}
				}
				data.setPicList_path(path);
			}
			startActivity(ProblemFormActivity.class, data);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in getData.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Closing here means that after a successful submission the user does not land back on
			// this screen.
			if (action.equals("com.renmenia.children.ProblemFormActivity")) {
				finish();
			}
		}
	};

}
