/*
 * Shows one picture full-screen in a pinch-zoomable view. getData keeps the path from the "data"
 * extra and findView binds the zoom view. refreshView then loads that path into the view through
 * Universal Image Loader, so it relies on the other two having run first.
 */
package com.renmenia.children.ui.doctor;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.children.BaseActivity;
import com.renmenia.children.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class PicPreviewActivity extends BaseActivity {
   
    private ImageViewTouch iv_pic;        
    private String path = "";
    
    private DisplayImageOptions options;
    
    public PicPreviewActivity() {
        super(R.layout.act_picpreview);
    }

    @Override
    protected void getData() {
        path = getIntent().getStringExtra("data");
    }

    @Override
    protected void findView() {
        iv_pic = (ImageViewTouch) findViewById(R.id.iv_pic);  
    }

    @Override
    protected void refreshView() {
        DisplayImageOptions.Builder build=new DisplayImageOptions.Builder();
        // Disk and memory caching let a reopened picture come from cache. EXIF orientation is
        // applied, and RGB_565 uses 2 bytes per pixel instead of 4.
        build.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
        options=build.build();       
        iv_pic.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ImageLoader.getInstance().displayImage(path,iv_pic,options);
    }

}
