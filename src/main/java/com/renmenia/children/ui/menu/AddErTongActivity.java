/*
 * Screen for entering or editing one child's profile (name, avatar, sex, birthday, height and
 * weight) and sending it to the server through BaseAsyncTask requests, whose replies arrive in
 * onSuccess. The UserModelObj passed as the "data" extra sets the mode. Type 1 hides the back
 * button and shows tv_next, and after an add it also marks the new child as default and calls
 * app.initForLogin. Type 3 submits an edit, and every other type submits an add. Picker dialogs
 * and the photo flow store their choices in string fields, which the submit methods copy into the
 * request map, so a field never chosen is sent as an empty string.
 */
package com.renmenia.children.ui.menu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.util.DateUtil;
import com.handmark.pulltorefresh.library.util.DeviceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.BaseInteractActivity;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.DiaMsgObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.fragment.DialogFragmentCamera;
import com.renmenia.children.ui.fragment.DialogFragmentWheelOne;
import com.renmenia.children.ui.fragment.DialogFragmentWheelTwo;
import com.renmenia.children.util.BitmapUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 添加儿童
 */
public class AddErTongActivity extends BaseInteractActivity implements DialogFragmentCamera.TakeListener, DialogFragmentCamera.SelectListener, View.OnClickListener, DialogFragmentWheelOne.CheckOneListener
{
    private ImageView iv_bg, ic_fagai, iv_head, iv_right;
    private LinearLayout ll_left, ll_birthday_sure, ll_high_sure, ll_weight_sure;
    /**
     * Each picker field has a placeholder view (tv_sex, tv_birthday, tv_high, tv_weight). Once a
     * value exists, the placeholder is hidden and its matching "sure" view is shown with the
     * value.
     */
    private TextView tv_title, tv_sex, tv_birthday, tv_high, tv_weight, tv_sex_sure, tv_next, tv_birthday_year, tv_birthday_date, tv_high_size, tv_high_dw, tv_weight_size, tv_weight_dw;
    private EditText et_name;
    private DisplayImageOptions options;

	/**
	 * Child handed over by the caller; its type selects the screen mode and its fields prefill the
	 * form.
	 */
	private UserModelObj user;

    public AddErTongActivity()
    {
        // The layout resource is handed to BaseInteractActivity rather than set here.
        super(R.layout.act_add_ertong);
    }

    @Override
    public void onSuccess(BaseModel res)
    {
        switch (res.getInfCode())
        {
            case RQ_ADDUSER:
                // 成功
                if (user.getType() != 1)
                {

                    showToast("添加成功");

                    // Removes the local avatar copy once the server has accepted the add; picName
                    // is the name chosen by the last photo action.
                    File file = new File(OtherFinals.DIR_IMG + picName);

                    if (file.exists())
                    {
                        file.delete();
                    }


                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    // Type 1 keeps the returned child only in memory here; it is saved in the
                    // RQ_SETDEFAULT branch after the server marks it as default.
                    UserModelObj obj = (UserModelObj) res.getData();
                    u = getUserData();
                    u.setSdata(obj);
                    setDefaultUser(obj.getId());
                }
                break;
            case RQ_EDITUSER:
                //成功
                showToast("修改成功");
                setResult(RESULT_OK);
                // The reply carries the edited child, including its defaults flag, which decides
                // below whether the cache is refreshed.
                UserModelObj userModelObj = (UserModelObj) res.getData();
                File file = new File(OtherFinals.DIR_IMG + picName);
                if (file.exists())
                {
                    file.delete();
                }

                //如果是选中的宝宝，就更新缓存的用户
                if ("1".equals(userModelObj.getDefaults()))
                {
                    u = getUserData();
                    u.setSdata(userModelObj);
                    setUserData(u);
                    // The broadcast with this action string tells any registered receiver that the
                    // cached child changed.
                    intent = new Intent();
                    intent.setAction("com.renmenia.children.HomeActivity");
                    sendBroadcast(intent);
                }
                finish();
                break;
            case RQ_SETDEFAULT:
                // Other types reload the cached user from storage, while type 1 reuses u as filled
                // by the RQ_ADDUSER reply, which has not been saved yet.
                if (user.getType() != 1)
                {
                    // 默认已是一，现在改变缓存
                    u = getUserData();
                    u.getSdata().setDefaults("1");
                    setUserData(u);
                    intent = new Intent();
                    intent.setAction("com.renmenia.children.HomeActivity");
                    sendBroadcast(intent);
                }
                else
                {
                    u.getSdata().setDefaults("1");
                    setUserData(u);
                    // Only the type 1 path calls app.initForLogin, and only after the user data
                    // holding the new default child has been saved.
                    app.initForLogin();
                }
                // Both branches end by opening HomeActivity and closing this screen.
                startActivity(HomeActivity.class);

                finish();
                break;
        }
    }

    @Override
    protected void getData()
    {
        // user stays null when no extras are given, yet findView and refreshView read it without a
        // null check, so the "data" extra is required.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            user = (UserModelObj) getIntent().getExtras().getSerializable("data");
        }

    }

    /**
     * 设置成默认的资料
     *
     * @param id
     */
    private void setDefaultUser(String id)
    {
        // Result type Object: the reply body is not read, and onSuccess reacts only to the request
        // code.
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, InterfaceFinals.RQ_SETDEFAULT);
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("sid", id);

        task.execute(data);
    }

    /**
     * 修改用户信息
     *
     * @param id
     */
    private void editorUser(String id)
    {
        // Sends the current form values. A field never picked goes as an empty string, and avatar
        // is empty unless a new photo was taken or chosen on this screen.
        BaseAsyncTask<UserModelObj> task = new BaseAsyncTask<UserModelObj>(this, UserModelObj.class, InterfaceFinals.RQ_EDITUSER);
        task.setDialogMsg("正在提交修改...");
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("id", id);
        data.put("name", et_name.getText().toString());
        data.put("sex", sex);
        data.put("age", age);
        data.put("height", height);
        data.put("birthday", birthday);
        data.put("weight", weight);
        data.put("avatar", avatar);

        task.execute(data);
    }

    /**
     * 添加默认的用户
     */
    private void addMorenUser()
    {
        // Creates a child with the fixed name 小宝贝 and every other field empty, whatever was typed.
        // Its reply goes through the RQ_ADDUSER branch just as addUser's does.
        BaseAsyncTask<UserModelObj> task = new BaseAsyncTask<UserModelObj>(this, UserModelObj.class, InterfaceFinals.RQ_ADDUSER);
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("uid", getUserData().getUid());
        data.put("name", "小宝贝");
        data.put("sex", "");
        data.put("age", "");
        data.put("height", "");
        data.put("birthday", "");
        data.put("weight", "");
        data.put("avatar", "");

        task.execute(data);
    }

    private void addUser()
    {
        // Same request as addMorenUser but with the form values; uid ties the child to the account
        // returned by getUserData.
        BaseAsyncTask<UserModelObj> task = new BaseAsyncTask<UserModelObj>(this, UserModelObj.class, InterfaceFinals.RQ_ADDUSER);
        task.setDialogMsg("正在提交...");
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("uid", getUserData().getUid());
        data.put("name", et_name.getText().toString());
        data.put("sex", sex);
        data.put("age", age);
        data.put("height", height);
        data.put("birthday", birthday);
        data.put("weight", weight);
        data.put("avatar", avatar);

        task.execute(data);
    }

    @Override
    protected void refreshView()
    {
        // Height wheel values: indices 0 to 160 hold 40 to 200, so index 30, the height default,
        // is 70.
        for (int i = 0; i < 161; i++)
        {
            HIGHT[i] = (i + 40) + "";
        }
        for (int i = 0; i < 98; i++)
        {
            // Indices 0 to 97 hold 2 to 99 and index 98 holds the 100kg以上 label, filling all 99
            // slots; the weight default index 38 is 40.
            WEIGHT[i] = (i + 2) + "";
        }
        WEIGHT[98] = "100kg以上";
        // initDia starts the picker at today's date, not at a prefilled birthday.
        initDia();
        if (user.getName() != null)
        {
            et_name.setText(user.getName());
        }
        if (!TextUtils.isEmpty(user.getThumb()))
        {
            ImageLoader.getInstance().displayImage(user.getThumb(), iv_head, options);
        }
        if (!TextUtils.isEmpty(user.getSex()))
        {
            tv_sex.setVisibility(View.GONE);
            tv_sex_sure.setVisibility(View.VISIBLE);
            // Code 1 shows 男 and any other non-empty code shows 女, matching the 1 and 2 codes that
            // ReturnCheckOneMsg writes.
            sex = user.getSex();
            if ("1".equals(user.getSex()))
            {
                tv_sex_sure.setText("男");
            }
            else
            {
                tv_sex_sure.setText("女");
            }
        }
        if (!TextUtils.isEmpty(user.getAge()))
        {
            age = user.getAge();
        }
        if (!TextUtils.isEmpty(user.getBirthday()))
        {
            tv_birthday.setVisibility(View.GONE);
            ll_birthday_sure.setVisibility(View.VISIBLE);
            // Expects at least ten characters with separators at positions 4 and 7. A value shaped
            // like yyyy-MM-dd becomes yyyyMMdd for the request, with the year and MM.dd shown
            // separately; a shorter string throws StringIndexOutOfBoundsException.
            birthday = user.getBirthday().substring(0, 4) + user.getBirthday().substring(5, 7) + user.getBirthday().substring(8, 10);
            tv_birthday_year.setText(user.getBirthday().substring(0, 4));
            tv_birthday_date.setText(user.getBirthday().substring(5, 7) + "." + user.getBirthday().substring(8, 10));
        }
        if (!TextUtils.isEmpty(user.getHeight()))
        {
            tv_high.setVisibility(View.GONE);
            ll_high_sure.setVisibility(View.VISIBLE);
            // Height and weight text are shown as stored; the unit views tv_high_dw and
            // tv_weight_dw are left untouched.
            tv_high_size.setText(user.getHeight());
            height = user.getHeight();
        }
        if (!TextUtils.isEmpty(user.getWeight()))
        {
            tv_weight.setVisibility(View.GONE);
            ll_weight_sure.setVisibility(View.VISIBLE);
            tv_weight_size.setText(user.getWeight());
            weight = user.getWeight();
        }
    }

    private boolean checkName()
    {
        // Only an empty field fails; a name made of spaces passes, because TextUtils.isEmpty tests
        // only for null or zero length.
        if (TextUtils.isEmpty(et_name.getText().toString()))
        {
            showToast("请输入姓名");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_left:
                DeviceUtil.hideKeyboard(AddErTongActivity.this, et_name);
                finish();
                break;
            // Submit: type 3 edits the child with user's id, and every other type adds a new
            // child.
            case R.id.iv_right:
                DeviceUtil.hideKeyboard(AddErTongActivity.this, et_name);
                if (checkName())
                {
                    //修改儿童 type == 3
                    if (3 == user.getType())
                    {
                        editorUser(user.getId());
                    }
                    else
                    {
                        addUser();
                    }

                }
                break;
            case R.id.iv_head:
                // Removing any fragment tagged "dialog" first keeps at most one such dialog open.
                // The camera dialog reports back through ReturnTake or ReturnSelect.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);
                DialogFragmentCamera.newInstance().show(ft, "dialog");
                break;
            case R.id.tv_sex:
            case R.id.tv_sex_sure:
                // The second argument 1 selects the single-wheel dialog, whose choice returns
                // through ReturnCheckOneMsg.
                DialogReset(R.id.tv_sex, 1);
                break;
            case R.id.ll_birthday_sure:
            case R.id.tv_birthday:
                // dialog is built by initDia in refreshView, so this click relies on refreshView
                // having run.
                dialog.show();
                break;
            case R.id.tv_high:
            case R.id.ll_high_sure:
                DialogReset(R.id.tv_high, 1);
                break;
            case R.id.ll_weight_sure:
            case R.id.tv_weight:
                DialogReset(R.id.tv_weight, 1);
                break;
            case R.id.tv_next:
                addMorenUser();
                break;
        }
    }

    /**
     * Remembers which field opened the wheel dialog, so ReturnCheckOneMsg, which receives only the
     * chosen text, knows where to store it.
     */
    private int TextViewId;

    /**
     * A type of 1 shows DialogFragmentWheelOne and a type of 2 shows DialogFragmentWheelTwo; any
     * other type shows nothing. An Id outside the three handled cases leaves the title empty and
     * sets no list.
     */
    private void DialogReset(int Id, int type)
    {
        TextViewId = Id;
        String title_name = "";

        DiaMsgObj obj = new DiaMsgObj();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);
        switch (TextViewId)
        {
            case R.id.tv_sex:
                title_name = "性别";
                obj.setList_1(OtherFinals.SEX);
                // Default indexes select the first sex entry, 70 from HIGHT and 40 from WEIGHT.
                obj.setDefaultitem(0);
                break;
            case R.id.tv_high:
                title_name = "身高/cm";
                obj.setList_1(HIGHT);
                obj.setDefaultitem(30);
                break;
            case R.id.tv_weight:
                title_name = "体重/kg";
                obj.setList_1(WEIGHT);
                obj.setDefaultitem(38);
                break;
        }
        obj.setTitle(title_name);
        if (1 == type)
        {
            DialogFragmentWheelOne dialog = DialogFragmentWheelOne.newInstance(obj);
            dialog.show(ft, "dialog");
        }
        else if (2 == type)
        {
            DialogFragmentWheelTwo dialog = DialogFragmentWheelTwo.newInstance(obj);
            dialog.show(ft, "dialog");
        }

    }

    @Override
    public void ReturnCheckOneMsg(String msg)
    {
        switch (TextViewId)
        {
            case R.id.tv_sex:
                tv_sex.setVisibility(View.GONE);
                tv_sex_sure.setVisibility(View.VISIBLE);
                tv_sex_sure.setText(msg);
                if (msg.equals("男"))
                {
                    sex = "1";
                }
                else
                {
                    sex = "2";
                }
                break;
            case R.id.tv_high:
                tv_high.setVisibility(View.GONE);
                ll_high_sure.setVisibility(View.VISIBLE);
                tv_high_size.setText(msg);
                height = msg;
                break;
            case R.id.tv_weight:
                tv_weight.setVisibility(View.GONE);
                ll_weight_sure.setVisibility(View.VISIBLE);
                tv_weight_size.setText(msg);
                // Choosing the top weight entry stores the label text 100kg以上, not a number.
                weight = msg;
                break;
        }

    }

    /**
     * Shared by the onSuccess broadcasts; the photo methods use their own local intents.
     */
    private Intent intent;
    /**
     * Request codes that onActivityResult uses to tell the camera, album and crop results apart.
     */
    private final int INTENT_TAKE = 108;// 拍照界面
    private final int INTENT_SELECT = 109;// 相册
    private final int INTENT_CUT = 110;// 裁剪
    private Bitmap bm;
    /**
     * File name under DIR_IMG for the avatar; regenerated by each take or select action and empty
     * until then.
     */
    private String picName = "";
    private File picFile;
    private String sex = "";
    private String birthday = "";
    private String height = "";
    private String age = "";
    private String weight = "";
    /**
     * Local file path of a newly saved avatar. It stays empty otherwise, including while editing a
     * child whose existing thumb is only displayed.
     */
    private String avatar = "";

    /**
     * Cached user data filled in onSuccess; in the type 1 add flow it carries the new child from
     * the add reply to the set-default reply.
     */
    private UserObj u;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored, so the previous avatar and picName stay as they were.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case INTENT_TAKE:
                    // The camera wrote to DIR_IMG + picName, and the crop uses that same Uri as
                    // its output, so the crop overwrites the photo in place.
                    Uri uri = Uri.fromFile(new File(OtherFinals.DIR_IMG + picName));
                    startCrop(uri, uri);
                    break;
                case INTENT_SELECT:
                    if (data != null)
                    {
                        // A fresh name replaces the one made in selectFromAlbum, so the saved file
                        // gets this newer name.
                        picName = UuidName();
                        bm = data.getParcelableExtra("data");
                        // Some pickers return a bitmap in the "data" extra; otherwise the image is
                        // read from the returned Uri. The local Uri named u below hides the
                        // UserObj field u only inside this block.
                        if (bm == null)
                        {
                            // 从相册中得到
                            Uri u = data.getData();
                            ContentResolver cr = getContentResolver();

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // An inSampleSize of 4 decodes at a quarter of the width and height: a
                            // 4000x3000 image becomes 1000x750, one sixteenth of the pixels.
                            opts.inSampleSize = 4;

                            try
                            {
                                InputStream in = cr.openInputStream(u);
                                bm = BitmapFactory.decodeStream(in, null, opts);
                                in.close();
                                if (bm != null)
                                {
                                    Cursor cursor = cr.query(u, null, null, null, null);
                                    // The media store's orientation column gives the rotation in
                                    // degrees. An empty or missing value, column or row leaves the
                                    // angle at 0, and then no rotation is applied.
                                    String orientation = null;
                                    if (cursor != null)
                                    {
                                        int column = cursor.getColumnIndex("orientation");
                                        if (cursor.moveToFirst() && column >= 0)
                                        {
                                            orientation = cursor.getString(column);
                                        }
                                        cursor.close();
                                    }
                                    int angle = 0;
                                    if (orientation != null && !"".equals(orientation))
                                    {
                                        // A non-numeric value throws NumberFormatException, which
                                        // the catch below handles, leaving bm decoded but
                                        // unrotated; that bitmap is still saved.
                                        angle = Integer.parseInt(orientation);
                                    }
                                    if (angle != 0)
                                    {
                                        Matrix m = new Matrix();
                                        int width = bm.getWidth();
                                        int height = bm.getHeight();
                                        m.setRotate(angle);
                                        // Rotating by 90 or 270 swaps the dimensions, so 1000x750
                                        // becomes 750x1000; the true flag filters the rotated
                                        // pixels.
                                        bm = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        // When no bitmap could be obtained, avatar and the head image keep their
                        // previous state.
                        if (bm != null)
                        {
                            BitmapUtil.saveBitmap2file(bm, OtherFinals.DIR_IMG + picName);
                            avatar = OtherFinals.DIR_IMG + picName;
                            iv_head.setImageBitmap(BitmapUtil.toRoundBitmap(bm));
                        }
                    }
                    break;
                case INTENT_CUT:

                    // Reads back the cropped file, or the uncropped photo when startCrop fell
                    // back. The round bitmap is only for display, while the square bitmap is saved
                    // again to the same path.
                    Bitmap bitmap = BitmapUtil.getBitmapBySD(OtherFinals.DIR_IMG + picName, "");
                    iv_head.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
                    BitmapUtil.saveBitmap2file(bitmap, OtherFinals.DIR_IMG + picName);
                    avatar = OtherFinals.DIR_IMG + picName;

                    break;

                default:

                    break;
            }

        }
    }

    private Calendar c = null;
    private Dialog dialog = null;

    private void initDia()
    {
        // c only supplies today's year, month and day as the picker's starting date.
        c = Calendar.getInstance();
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth)
            {
                tv_birthday.setVisibility(View.GONE);
                ll_birthday_sure.setVisibility(View.VISIBLE);
                tv_birthday_year.setText(year + "");
                // DatePicker months are 0-based, hence month + 1. For example, month 5 and day 9
                // display 06.09 and give a birthday of the year followed by 0609.
                tv_birthday_date.setText(oneTo(month + 1) + "." + oneTo(dayOfMonth));
                birthday = year + oneTo(month + 1) + oneTo(dayOfMonth);
                // birthday 为 yyyyMMdd 格式
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date d = null;
                try
                {
                    // Parsing the built string back gives the Date used for the age; if parsing or
                    // getAge fails, age keeps its previous value.
                    d = simpleDateFormat.parse(birthday);
                    try
                    {
                        age = DateUtil.getAge(d) + "";
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Zero-pads to two digits: 6 gives 06 and 12 stays 12.
     */
    private String oneTo(int num)
    {
        if (num < 10)
        {
            return "0" + num;
        }
        return num + "";
    }

    /**
     * 拍照
     */
    private void takePhoto()
    {
        try
        {
            // Creates DIR_IMG if it is missing, so the camera app can write its output there.
            File file = new File(OtherFinals.DIR_IMG);
            if (!file.exists())
            {
                file.mkdirs();
            }
            picName = UuidName();
            picFile = new File(OtherFinals.DIR_IMG + picName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo to this file, and onActivityResult finds it again
            // through picName.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)));
            startActivityForResult(intent, INTENT_TAKE);
        }
        catch (ActivityNotFoundException e)
        {
            showToast("拍照异常");
        }
    }

    /**
     * 从相册中选取照片
     */
    private void selectFromAlbum()
    {
        try
        {
            Intent intent;
            // Below KitKat a generic content picker is used; from KitKat on, the media store image
            // picker is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            }
            else
            {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            intent.setType("image/*");
            picName = UuidName();
            startActivityForResult(intent, INTENT_SELECT);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            showToast("没有找到所选照片");
        }
    }

    /**
     * 剪切拍摄的照片
     *
     * @param url
     * @param outputUri
     */
    protected void startCrop(Uri url, Uri outputUri)
    {
        // If no app handles the crop action, the taken photo is used as it is, as if the crop had
        // returned it unchanged.
        try
        {
            // Asks a crop activity for a square (1:1) region of the photo, written to outputUri.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(url, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 输出是X方向的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("output", outputUri);
            startActivityForResult(intent, INTENT_CUT);
        }
        catch (Exception e)
        {
            onActivityResult(INTENT_CUT, RESULT_OK, null);
        }
    }

    @Override
    public void ReturnTake()
    {
        // Called by DialogFragmentCamera when taking a new photo is chosen.
        takePhoto();
    }

    @Override
    public void ReturnSelect()
    {
        // Called by DialogFragmentCamera when choosing from the album is chosen.
        selectFromAlbum();
    }

    /**
     * 根据当前时间生成文件名称
     *
     * @return 文件名称
     */
    private String UuidName()
    {
        // The millisecond time string is hashed into a name-based UUID and .jpg is appended.
        // Because nameUUIDFromBytes is deterministic, two calls within the same millisecond give
        // the same name.
        String time = String.valueOf(System.currentTimeMillis());
        return UUID.nameUUIDFromBytes(time.getBytes()).toString() + ".jpg";
    }



    /**
     * Sizes match the loops in refreshView: 161 heights, plus 98 weights and one top label.
     */
    private String[] HIGHT = new String[161];
    private String[] WEIGHT = new String[99];


    @Override
    protected void findView()
    {
        // Child avatars use one placeholder for loading, empty Uri and failure. They are cached in
        // memory and on disk, decoded as RGB_565 and drawn with a corner radius of 1000, so the
        // image is fully rounded.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.iv_default_child_circle).resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.iv_default_child_circle)
                .showImageOnFail(R.drawable.iv_default_child_circle).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).bitmapConfig(Bitmap.Config.RGB_565).build();
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        ic_fagai = (ImageView) findViewById(R.id.ic_fagai);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_high = (TextView) findViewById(R.id.tv_high);
        tv_weight = (TextView) findViewById(R.id.tv_weight);

        tv_sex_sure = (TextView) findViewById(R.id.tv_sex_sure);
        tv_birthday_year = (TextView) findViewById(R.id.tv_birthday_year);
        tv_birthday_date = (TextView) findViewById(R.id.tv_birthday_date);
        tv_high_size = (TextView) findViewById(R.id.tv_high_size);
		tv_high_dw = (TextView) findViewById(R.id.tv_high_dw);
		tv_weight_size = (TextView) findViewById(R.id.tv_weight_size);
		tv_weight_dw = (TextView) findViewById(R.id.tv_weight_dw);

        ll_birthday_sure = (LinearLayout) findViewById(R.id.ll_birthday_sure);
        ll_high_sure = (LinearLayout) findViewById(R.id.ll_high_sure);
        ll_weight_sure = (LinearLayout) findViewById(R.id.ll_weight_sure);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // Type 1 hides the back button and shows tv_next. Every other type shows the back button
        // and leaves tv_next as the layout defines it.
        if (1 == user.getType())
        {
            ll_left.setVisibility(View.GONE);
            tv_next.setVisibility(View.VISIBLE);
        }
        else if (2 == user.getType())
        {
            ll_left.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_left.setVisibility(View.VISIBLE);
        }

        // Every tappable view routes to onClick, which dispatches on the view id.
        ll_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_sex_sure.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        ll_birthday_sure.setOnClickListener(this);

        tv_high.setOnClickListener(this);
        ll_high_sure.setOnClickListener(this);

        tv_weight.setOnClickListener(this);
        ll_weight_sure.setOnClickListener(this);

        tv_next.setOnClickListener(this);
    }
}
