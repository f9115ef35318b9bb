/*
 * Shows one wallpaper at full screen from a list held in Assistant.imageBigDetailMap under key,
 * with current as the index, and lets the user page, save, share, apply, crop, collect and add
 * captions to it. onCreate runs initData, then initBottomTools, then setImages, and the order
 * matters: initData sets width and height, which every image key needs, and initBottomTools finds
 * the action buttons that setImages disables and enables. setImages starts a LoadImageDetailTask,
 * whose messages reach downloadHandler and are matched against the key of the entry now shown.
 * Single taps arrive as a broadcast through SingleTapReceiver and toggle the toolbars, while
 * swipes arrive through mChangPageHandler and page the list.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.prinerex.plugin.sdk.ChooseFontActivity;
import com.prinerex.plugin.sdk.controller.FontManager;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.GroupAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.assitant.LoadImageDetailTask;
import com.torberio.wallpaper.assitant.PiccapFileManage;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.ImageOperateTools;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.ImageViewTouch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageActivity extends Activity{
	
	private LinearLayout updownLayout,fontMenuLayout;
	private RelativeLayout navigateLayout;
	private RelativeLayout onlineToolbarLayout;
	private ImageButton imageBtnNext;
	private ImageButton imageBtnPre;
	private ImageView updownImage;
	private ProgressBar progressBar;
	private ImageViewTouch imageViewTouch;
	private TextView textView,tipTextView,weekText,dayText,monthText,yearText,attachText,dailyText;
	private ImageView attachTextBtn;
	private TextView pageHintText;
	private TextView piccapText, altPiccapText;
	/**
	 * Index into piccapTextList of the last caption picked at random; initData starts it at 2
	 * before any pick.
	 */
	private int piccapTextLocation;
	/**
	 * Caption candidates: loaded from local strings in initData, or replaced by the list
	 * DataFetcher returns on a background thread when there are no local strings and the network
	 * is up.
	 */
	private List<String> piccapTextList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Shown in tipTextView while a download runs; it becomes "" once the image is shown or the
	 * download fails, and is reset on each page change.
	 */
	private String waitMessage = Assistant.getImageActivityWaitMessage("");
	/**
	 * Weak reference to the bitmap last taken from a cache; it is dropped or recycled before the
	 * next image is fetched.
	 */
	private WeakReference<Bitmap> bp;
	private String BASE_FOLDER = "/sdcard/HDWallPaper/bigImage/";
	/**
	 * year comes only from intent extras; dailyDesc and attach come from extras or from the
	 * current ImageDetail, and attach may hold '|'-separated parts and a URL.
	 */
	private String year,dailyDesc,attach;
	private RelativeLayout setContactLayout,imageTextLayout,shareLayout,downloadLayout;
	private ImageButton imageTextBtn,setContactBtn,shareBtn,downloadBtn;
	private ImageView bgImage;
	private LinearLayout yearLLayout;
	private float density;
	private ImageLoader imageLoader;
	private boolean isHideToolBar;//标记工具条是否隐藏
	private SingleTapReceiver singleTapReceiver;
	/**
	 * Characters still allowed in the edit dialog, recomputed on each text change; the confirm
	 * button refuses to apply the text while this is negative.
	 */
	private int remainChars = 0;
	/**
	 * Key of the image now shown (image id followed by the screen-size part); it is passed to the
	 * crop and caption activities.
	 */
	private String mKeyString = null;
	/**
	 * URI of the launching intent; when it is non-null the activity builds a one-entry list from
	 * the URI instead of reading extras.
	 */
	private Uri data = null;
	private Context context;
	/**
	 * When true, swipes do not page, and the apply and crop handlers take their caption branch;
	 * paging resets it to false.
	 */
	private boolean isPiccapState;
	private int current;
	private String key;
	/**
	 * Static, so it outlives this instance: each new download cancels the task left by an earlier
	 * page or an earlier activity.
	 */
	private static LoadImageDetailTask task;
	private ImageDetail imageDetail;
    private Handler collectHandler;
    private Handler downloadHandler;
    private String imageID,type,imageKey;
    private File descFile;
    /**
     * Cleared whenever the caption text changes; when true, applyBtnOnClick only shows the success
     * toast.
     */
    private boolean isSameObject;
    private String currentText;
   /**
    * Screen size in pixels, set at the end of initData; it is part of every image key through
    * Assistant.getImageSize.
    */
   int width,height;
   /**
    * Passed to the caption activity; set from Configuration.hwScreen ("SP" gives false, "GP" gives
    * true), and any other value keeps the previous value.
    */
   private boolean isScoller;

   private List<String> groups;
	private PopupWindow popupWindow;
	private Display display;
    private LinearLayout mAdsLinearLayout, mAdsLinearLayout1;
    private ImageView updownImageAds, collectImage;
    private ListView lv_group;
    private View popupView;
    /**
     * The custom toast is shown at most once per activity instance, on the first full image.
     */
    private boolean isToast = false;

	/**
	 * Receives page-change messages from imageViewTouch (linked in initData): 1 goes to the next
	 * image, 2 to the previous one, and both are ignored in caption state. The view argument is
	 * not read by either handler.
	 */
	private Handler mChangPageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!isPiccapState) {
					nextBtnOnClick(imageTextBtn);
				}
				break;
			case 2:
				if (!isPiccapState) {
					preBtnOnClick(imageTextBtn);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs a process-wide default handler, so an uncaught exception on any thread is
		// reported and the process exits.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException());/**自定义异常处理**/
		// The fullscreen flag is set before setContentView so the layout is first measured without
		// a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.image_big_image_show);
		context = this;
		isPiccapState = false;
		isSameObject = false;
		// The small-image cache is cleared every time the activity is created.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		imageLoader.clearCache();
		
		// initData must run first: it finds the views and sets width and height, which setImages
		// uses to build the image key.
		initData();
		initBottomTools();
		setImages();
		
        isHideToolBar = false;
        // Toolbar toggling is driven by a broadcast that ImageViewTouch sends on a single tap; the
        // receiver is unregistered in onDestroy, or in the crash handler.
        singleTapReceiver = new SingleTapReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ImageViewTouch.SingleTap);
        this.registerReceiver(singleTapReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(singleTapReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The typeface is read again on every resume, so a font picked in ChooseFontActivity
		// applies to both caption views on return.
		typeface = FontManager.getCurrenTypeface(this);
		piccapText.setTypeface(typeface);
		altPiccapText.setTypeface(typeface);
		MobclickAgent.onResume(this);
	}
	
    /**
     * The argument is the current hidden state, so false runs the show branch and true runs the
     * hide branch; SingleTapReceiver flips its flag after the call. Showing slides in the
     * navigation bar and the collect icon and shows the ad areas, but only outside caption state
     * and when ads are not cancelled. Hiding reverses this and also hides the font menu.
     */
    private void hideToolbar(boolean isHideToolbar){
        onlineToolbarLayout = (RelativeLayout) this.findViewById(R.id.onlineToolbarLayout);
        if (!isHideToolbar) {
            open(navigateLayout,0);
            open(collectImage,1);
            updownLayout.setVisibility(View.GONE);
            upRotate(updownImage);
            onlineToolbarLayout.setVisibility(View.VISIBLE);
            if(!isPiccapState){
                if (!MainActivity.isCanceledAds) {
                    mAdsLinearLayout.setVisibility(View.VISIBLE);
                    mAdsLinearLayout1.setVisibility(View.VISIBLE);
                    if (attachText.getVisibility() == View.VISIBLE) {
                        // When the attach text is visible, the daily text is sized to the measured
                        // height of the lower ad container so the two line up.
                        int h = Util.getHeight(mAdsLinearLayout1);
                        dailyText.setVisibility(View.VISIBLE);
                        yearLLayout.setVisibility(View.VISIBLE);
                        dailyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                    }
                }
            }
            else{
                fontMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            close(navigateLayout,0);
            close(collectImage,1);
            downRotate(updownImageAds);
            updownLayout.setVisibility(View.VISIBLE);
            onlineToolbarLayout.setVisibility(View.GONE);
            mAdsLinearLayout.setVisibility(View.INVISIBLE);
            mAdsLinearLayout1.setVisibility(View.GONE);
            fontMenuLayout.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Runs on the main thread. Message 0 from SaveImageThread saves the image and refreshes the
	 * gallery, and message 1 shows the retry toast. Both then dismiss the shared progress dialog
	 * and clear it.
	 */
	Handler saveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				ImageOperateTools.saveImage(ImageActivity.this, imageKey, true);
				Util.refreshPhotoGallery(imageKey,ImageActivity.this);
			}else if(msg.what == 1){
				Toast.makeText(ImageActivity.this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			}
			if(Util.pd!=null)
				Util.pd.dismiss();
			Util.pd = null;
		}
			
	};
	
	//编辑框
	private void showEditDialog(final TextView textView){
		StatUtils.writeSomething(context);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_text);
		
		final EditText editText = (EditText) dialog.findViewById(R.id.editText);
		final TextView remainText = (TextView) dialog.findViewById(R.id.editTextRemain);
		editText.setText(piccapText.getText());
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
			remainText.setText("剩40字");
		}else if (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())) {
			remainText.setText("40");
		}else {
			remainText.setText("80");
		}
		sureButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if (editText.getText().toString().trim() != null && remainChars >= 0 && editText.getText().toString().trim().length() >0){
					isSameObject = false;
					dialog.dismiss();
					textView.setText(editText.getText().toString().trim());
					currentText = editText.getText().toString().trim();
					Logger.log(ImageActivity.this, new NameValuePair("editText", editText.getText().toString().trim()));
				}else if (remainChars < 0){
					Toast.makeText(context, R.string.edit_text_over_flow,Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each character's cost comes from its GBK bytes.
				byte bytes[] = null;
				try {
					bytes = s.toString().getBytes("gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}		
				// A negative byte starts a two-byte character, which counts 1, and its second byte
				// is skipped; any other byte counts 0.5. The count starts at 0.5, so the int cast
				// rounds odd half-counts up: "ab" gives 1.5 and so 1, "abc" gives 2.0 and so 2,
				// and one two-byte character gives 1.5 and so 1. In the default budget, "abc"
				// leaves 80 - 2 = 78.
				float num = 0.5f;
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i]<0) {
						num += 1.0;
						i++;
					}else {
						num += 0.5;
					}
				}
				if (Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())) {
					remainText.setText("剩" + (40-(int)num) +"字");
					remainChars = 40-(int)num;
				}else if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
					remainText.setText("" +(40-(int)num));
					remainChars = 40-(int)num;
				}else{
					remainText.setText("" +(80-(int)num));
					remainChars = 80-(int)num;
				}
				
				// The toast fires only when the count first reaches -1; longer text does not show
				// it again, but the confirm button still refuses it.
				if (remainChars == -1) {
					Toast.makeText(context, R.string.edit_text_over_flow,Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				

			}
		});
		dialog.show();	
	}
	
	private Typeface typeface;
	
    /**
     * Resolves which entry to show, fills the date, description and attach areas, wires the
     * caption views and creates downloadHandler. It ends by reading the screen size.
     */
    private void initData(){
        display = this.getWindowManager().getDefaultDisplay();
        density = this.getResources().getDisplayMetrics().density;
                
        piccapTextLocation = 2;
                
        imageBtnNext = (ImageButton) this.findViewById(R.id.image_imageBtnNext);
        imageBtnPre = (ImageButton) this.findViewById(R.id.image_imageBtnPre);
        
        updownImage = (ImageView) this.findViewById(R.id.image_big_image_show_updownImage);
        updownImageAds = (ImageView) this.findViewById(R.id.image_big_image_show_updownImageAds);

        updownLayout = (LinearLayout) this.findViewById(R.id.image_updownLLayout);
        mAdsLinearLayout = (LinearLayout) this.findViewById(R.id.imageAdsContainer);
        mAdsLinearLayout1 = (LinearLayout) this.findViewById(R.id.imageAdsContainer1);
        navigateLayout = (RelativeLayout) this.findViewById(R.id.navigateLayout);

        collectImage = (ImageView) findViewById(R.id.image_big_image_show_collectImage);
        progressBar = (ProgressBar) this.findViewById(R.id.imagePbShow);
        imageViewTouch = (ImageViewTouch) this.findViewById(R.id.imageIvShow);
        // Swipe gestures from the image view are posted to mChangPageHandler.
        imageViewTouch.setHandler(mChangPageHandler);
        textView = (TextView) this.findViewById(R.id.imageTvShow);
        tipTextView = (TextView) this.findViewById(R.id.imageTvTip);
        
        fontMenuLayout = (LinearLayout) this.findViewById(R.id.fontMenuLayout);
                
        attachTextBtn = (ImageView) findViewById(R.id.attachTextViewBtn);
        pageHintText = (TextView) this.findViewById(R.id.pageHintText);
        
        weekText = (TextView)this.findViewById(R.id.image_big_weekText);
        dayText = (TextView)this.findViewById(R.id.image_big_dayText);
        monthText = (TextView)this.findViewById(R.id.image_big_monthText);
        yearText = (TextView)this.findViewById(R.id.image_big_yearText);
        bgImage = (ImageView)this.findViewById(R.id.image_big_bgImage);
        yearLLayout = (LinearLayout)this.findViewById(R.id.image_big_yearLLayout);
        Util.SetFont(weekText);
        Util.SetFont(dayText);
        Util.SetFont(monthText);
        Util.SetFont(yearText);
        
        // A view intent carries the image in its URI path, with the markers "imgId:", "sUrl:" and
        // "url:" in that order.
        data = this.getIntent().getData();
        if (data != null) {
        	StatUtils.appUrl(context,"豌豆荚");
        	
        	String imgId;
        	String imgUrl;
        	String url;
			try {
				// Screen-size setup is done here as well, on this launch path only.
				MainActivity.initScreenSize(this);
				WelcomeActivity.getHW(this);
				
				String wp = data.getPath().trim();
				
				// Drops everything up to and including the first '/'.
				wp = wp.substring(wp.indexOf("/") + 1, wp.length()).trim();
				
				// The URI path always yields one entry at index 0, under key "100", with an empty
				// description and attach.
				current = 0;
				key = "100";
				dailyDesc = "";
				attach = "";
				// Each value runs from its marker to one character before the next marker. For
				// example, "imgId:12 sUrl:s url:u" gives imgId "12", imgUrl "s" and url "u".
				imgId = wp.substring(wp.indexOf("imgId:"), wp.indexOf("sUrl:") - 1).replace("imgId:", "").trim();
				imgUrl = wp.substring(wp.indexOf("sUrl:"), wp.indexOf("url:") - 1).replace("sUrl:", "").trim();
				url = wp.substring(wp.indexOf("url:"), wp.length()).replace("url:", "").trim();
				
			} catch (Exception e) {
				imgId = "";
				imgUrl = "";
				url = "";
				e.printStackTrace();
			}
			
			List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
			imageDetailList.clear();
			
			ImageDetail imageDetail = new ImageDetail();
			imageDetail.setImageId(imgId);
			imageDetail.setDescribe(dailyDesc);
			imageDetail.setSUrl(imgUrl);
			imageDetail.setThumbnailUrl(imgUrl);
			imageDetail.setImageUrl(url);
			imageDetail.setAttach(attach);
			imageDetailList.add(imageDetail);
			
			this.imageDetail = imageDetail;
			//清空原有数据
			Assistant.imageBigDetailMap.clear();
			Assistant.imageBigDetailMap.put(key, imageDetailList);
			
		} else {

			// Otherwise the caller must already have put the list into the map under "key", and
			// "position" must be a valid index into it.
			current = this.getIntent().getIntExtra("position", -1);
			key = this.getIntent().getStringExtra("key");
			imageDetail = Assistant.imageBigDetailMap.get(key).get(current);
			attach = this.getIntent().getStringExtra("attach");
	        dailyDesc = this.getIntent().getStringExtra("dailyDesc");
	        year = this.getIntent().getStringExtra("year");
			
		}
        // One-based page hint: current 2 in a list of 10 shows "3/10".
        pageHintText.setText((current + 1) + "/" + Assistant.imageBigDetailMap.get(key).size());
        
        // A description or attach passed by the intent takes priority; the entry's own values fill
        // in only when they are missing or empty.
        if ((dailyDesc == null || dailyDesc.length() == 0) && imageDetail.getDescribe() != null) {
           dailyDesc = imageDetail.getDescribe();  
        }
        if ((attach == null || attach.length() == 0) && imageDetail.getAttach() != null) {
        	attach = imageDetail.getAttach();
        }
       
        attachText = (TextView)this.findViewById(R.id.attachText);
        dailyText = (TextView)this.findViewById(R.id.dailyText);
        Util.SetFont(attachText);
        Util.SetFont(dailyText);
        //设置要显示的文字
        if (TextUtils.isEmpty(dailyDesc) || dailyDesc.trim().length() == 0 || dailyDesc.equals("null")) {
        	dailyText.setVisibility(View.GONE);
	    	yearLLayout.setVisibility(View.GONE);
        }else {
        	dailyText.setVisibility(View.VISIBLE);
	    	dailyText.setText(dailyDesc);
	    	// A 10-character year fills the week, day, month and year fields through Util.
	    	// Otherwise the property image becomes the background, unless it is "NOIMAGE".
	    	if (year.trim().length() == 10) {
	    		yearLLayout.setVisibility(View.VISIBLE);
	    		bgImage.setVisibility(View.GONE);
	    		weekText.setText(Util.getWeek(year));
		    	dayText.setText(Util.getData(year, 3));
		    	monthText.setText(Util.getData(year, 2));
		    	yearText.setText(Util.getData(year, 1));
			}else {
				yearLLayout.setVisibility(View.GONE);
				if (!imageDetail.getPropertyImage().equals("NOIMAGE")) {
					bgImage.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(imageDetail.getPropertyImage(), bgImage, false, false, this,false);
				}else {
					bgImage.setVisibility(View.GONE);
				}
			}
		}
        if (TextUtils.isEmpty(attach) || attach.trim().length() == 0 || attach.equals("null")) {
        	attachText.setVisibility(View.GONE);
        	attachTextBtn.setVisibility(View.GONE);
        }else {
        	// "[|]" is a class holding one literal pipe; a bare "|" would be an empty alternation
        	// in the regex. Only the first part is displayed.
        	String[] attachParts =attach.split("[|]");
        	attachText.setVisibility(View.VISIBLE);
        	attachText.setText(attachParts[0]);
		}
      
        // With a non-blank attach, the upper ad area is made invisible (it keeps its space) and
        // the lower container is shown. The first http or https URL in the attach makes
        // attachTextBtn open that URL.
        if (attach != null && !attach.trim().equals("")) {
            mAdsLinearLayout.setVisibility(View.INVISIBLE);

            mAdsLinearLayout1.setVisibility(View.VISIBLE);
            String urlRegex="(http|https)[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*";
            Pattern pat=Pattern.compile(urlRegex);
            Matcher mat=pat.matcher(attach);
            if(mat.find()){
                final String url = mat.group(0);
                imageLoader.DisplayImage(imageDetail.getPropertyImage(), attachTextBtn, false, false, this,false);
                attachTextBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtils.openURL(ImageActivity.this, imageDetail.getImageId());
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
            }
        } else {
            mAdsLinearLayout1.setVisibility(View.GONE);
        }

        // The local caption strings are loaded only when the list is still empty.
        if(piccapTextList==null||piccapTextList.size()==0)
        	piccapTextList = PiccapFileManage.getLocalStrings(context);
		      
        // Two caption views alternate: tapping the visible one hides it and shows the other with a
        // new random caption.
        piccapText = (TextView)findViewById(R.id.piccapText1);
        altPiccapText = (TextView)findViewById(R.id.piccapText2);
		
        piccapText.setShadowLayer(1, 0, 0, Color.BLACK);
        altPiccapText.setShadowLayer(1, 0, 0, Color.BLACK);
		
        piccapText.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                isSameObject = false;
                piccapText.setVisibility(View.GONE);
                // (int)(size * random()) lies in 0..size-1; for example, size 5 and random 0.73
                // give index 3. An empty list makes get throw.
                piccapTextLocation = (int)(piccapTextList.size()*Math.random());
                altPiccapText.setText(piccapTextList.get(piccapTextLocation));
                altPiccapText.setVisibility(View.VISIBLE);
                currentText = piccapTextList.get(piccapTextLocation);
            }
		});
		altPiccapText.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                isSameObject = false;
                altPiccapText.setVisibility(View.GONE);
                piccapTextLocation = (int)(piccapTextList.size()*Math.random());
                piccapText.setText(piccapTextList.get(piccapTextLocation));
                piccapText.setVisibility(View.VISIBLE);
                currentText = piccapTextList.get(piccapTextLocation);
            }
		});
		
		// A long press edits the caption view that was pressed.
		piccapText.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showEditDialog((TextView)v);
				return true;
			}
		});
		
		altPiccapText.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showEditDialog((TextView)v);
				return true;
			}
		});
		
		// The online fetch runs only with a network connection and when no local captions exist.
		// It requests language "zh" with the app's version code and key, and replaces
		// piccapTextList from the background thread.
		if(NetworkTools.isNetworkConnected(this)){
			if(piccapTextList==null||piccapTextList.size()<=0){
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						String localeTag = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
						String lan = "zh";
						int versionInt = GetAppInfo.getVersionCode(context);
						String versionKey = GetAppInfo.getAppKey(context);
						piccapTextList = DataFetcher.getPiccapText(lan, versionInt, versionKey,ImageActivity.this);
						return null;
					}
				}.execute();
			}
		}
		
		// Handles LoadImageDetailTask messages, where obj is the key of the download that sent
		// them. The key is rebuilt from the current entry on each message, so messages from an
		// older page's download do not match and are ignored. what 0 reports progress in arg1, 1
		// means done, 2 means failed and 3 means a storage-size error.
		downloadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String keyString = null;
				try {
					keyString = imageDetail.getImageId() + Assistant.getImageSize(width, height);
					mKeyString = keyString;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				switch (msg.what) {
				case 0:
					if (keyString != null && keyString.equals(msg.obj)) {
						textView.setText(msg.arg1 + getString(R.string.download_on));
						tipTextView.setText(waitMessage);
					}
					break;
				case 1:
					if (keyString != null && keyString.equals(msg.obj)) {
						if (!isToast) {
							setToast();
							isToast = true;
						}
						// Any bitmap still held is cleared from the view and recycled before the
						// finished image is read from the big-image cache.
						if (bp != null && bp.get() != null && !bp.get().isRecycled()) {
							imageViewTouch.setImageBitmap(null);
							bp.get().recycle();
							System.gc();
							bp = null;
						}
						bp = ImageCacheManager.getBigImage(keyString,false);	
						if (bp != null && bp.get() != null) {
							progressBar.setVisibility(View.INVISIBLE);
							textView.setVisibility(View.INVISIBLE);
							tipTextView.setVisibility(View.INVISIBLE);
							waitMessage = "";
							imageViewTouch.setImageBitmap(null);
							imageViewTouch.setVisibility(View.VISIBLE);
							// The cached bitmap is written as JPEG at quality 80 and decoded
							// again, so the view shows a bitmap separate from the cached one; bp
							// is then dropped.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bp.get().compress(Bitmap.CompressFormat.JPEG, 80, baos);
							InputStream is = new ByteArrayInputStream(baos.toByteArray());
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							imageViewTouch.setImageBitmap(bitmap);
							imageViewTouch.setImageBitmapReset(bitmap,0,true);
							//设置按钮
							setContactLayout.setClickable(true);
							imageTextLayout.setClickable(true);
							shareLayout.setClickable(true);
							downloadLayout.setClickable(true);
							imageTextBtn.setClickable(true);
							setContactBtn.setClickable(true);
							shareBtn.setClickable(true);
							downloadBtn.setClickable(true);
							bp = null ;
						}
					}
					break;
				case 2:
					if (keyString != null && keyString.equals(msg.obj)) {
						textView.setText(R.string.download_failed);
						waitMessage = "";
					}
					break;
				case 3:
					if (keyString != null && keyString.equals(msg.obj)) {
						Toast.makeText(ImageActivity.this,R.string.sdcard_size_error, Toast.LENGTH_SHORT).show();
						waitMessage = "";
					}
					break;

				default:
					break;
				}
			}
		};
		//获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
        // These values must be set before setImages builds its key; onCreate calls initData first
        // for this reason.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;
		}
	
	/**
	 * Switches to the primary caption view with a random caption from piccapTextList and marks the
	 * caption as changed.
	 */
	public void randomFont(View v){
		isSameObject = false;
		piccapText.setVisibility(View.VISIBLE);
		altPiccapText.setVisibility(View.GONE);
		piccapTextLocation = (int)(piccapTextList.size()*Math.random());
		piccapText.setText(piccapTextList.get(piccapTextLocation));
		piccapText.setVisibility(View.VISIBLE);
		currentText = piccapTextList.get(piccapTextLocation);
	}
	
	/**
	 * Shows the primary caption view, hides the other one and opens the editor on it.
	 */
	public void writeFont(View v){
		piccapText.setVisibility(View.VISIBLE);
		altPiccapText.setVisibility(View.GONE);
		showEditDialog(piccapText);
	}
	
	/**
	 * Opens the font chooser from the font SDK; onResume applies the chosen font on return.
	 */
	public void changeFont(View v){
		Intent intent = new Intent(this,ChooseFontActivity.class);
		MobclickAgent.onEvent(this, "use_font_sdk");
		startActivity(intent);
	}


	/**
	 * Loads the image for current. A locally stored full image is shown at once. Otherwise a
	 * cached thumbnail stands in while a new download runs, and downloadHandler replaces it. The
	 * collect icon is updated at the end.
	 */
	private void setImages(){
		imageViewTouch.setImageBitmap(null);

		// Both caches are cleared, and the view's bitmap released, before the new page loads.
		ImageCacheManager.clearBigImage();
		ImageCacheManager.clearThumbnail();
		System.gc();
		
		imageViewTouch.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.download_waiting);
		textView.setVisibility(View.VISIBLE);	
		tipTextView.setVisibility(View.VISIBLE);
		
		//设置按钮
		setContactLayout.setClickable(false);
		imageTextLayout.setClickable(false);
		shareLayout.setClickable(false);
		downloadLayout.setClickable(false);
		imageTextBtn.setClickable(false);
		setContactBtn.setClickable(false);
		shareBtn.setClickable(false);
		downloadBtn.setClickable(false);
		//设置页码
		imageDetail = Assistant.imageBigDetailMap.get(key).get(current);
        pageHintText.setText((current + 1) + "/" + Assistant.imageBigDetailMap.get(key).size());
		//获取图片的显示
        String keyString = imageDetail.getImageId() + Assistant.getImageSize(width, height);
        mKeyString = keyString;
        // Only lists of more than 4 entries take their description and background from each entry;
        // shorter lists keep what initData set. The empty branches change nothing.
        if (Assistant.imageBigDetailMap.get(key).size() > 4) {

            if (!TextUtils.isEmpty(imageDetail.getDescribe()) && imageDetail.getDescribe().trim().length() > 0 && !imageDetail.getDescribe().equals("null")) {
                mAdsLinearLayout.setVisibility(View.VISIBLE);
                dailyDesc = imageDetail.getDescribe();
                dailyText.setVisibility(View.VISIBLE);
                yearLLayout.setVisibility(View.VISIBLE);

                dailyText.setText(imageDetail.getDescribe());

                if (! imageDetail.getPropertyImage().equals("NOIMAGE")) {
                    bgImage.setVisibility(View.VISIBLE);
                    imageLoader.DisplayImage(imageDetail.getPropertyImage(), bgImage, false, false, this,false);
                }else {
                    bgImage.setVisibility(View.GONE);
                }
            }else {
                dailyDesc = null;
                dailyText.setVisibility(View.GONE);
                yearLLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(attach) && attach.trim().length() > 0 && !attach.equals(null)) {
                }
            }
        }else if (!TextUtils.isEmpty(dailyDesc) && dailyDesc.trim().length() > 0 && !dailyDesc.equals(null)) {
        }
		
		// Lookup order: a locally stored full image is shown at once with the buttons enabled.
		// Otherwise the cached thumbnail is shown as a placeholder and a download starts. The
		// buttons stay disabled until downloadHandler case 1.
		bp = LocalImageMaintain.getInstance().get(keyString);
			
		if (bp != null && bp.get() != null) {
			// The first full image shown in this activity triggers the custom toast.
			if (!isToast) {
				setToast();
				isToast = true;
			}
			progressBar.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.INVISIBLE);
			tipTextView.setVisibility(View.INVISIBLE);
			
			imageViewTouch.setImageBitmap(null);
			imageViewTouch.setVisibility(View.VISIBLE);
			imageViewTouch.setImageBitmap(bp.get());
			imageViewTouch.setImageBitmapReset(bp.get(),0,true);
			//设置按钮
			setContactLayout.setClickable(true);
			imageTextLayout.setClickable(true);
			shareLayout.setClickable(true);
			downloadLayout.setClickable(true);
			imageTextBtn.setClickable(true);
			setContactBtn.setClickable(true);
			shareBtn.setClickable(true);
			downloadBtn.setClickable(true);
		}
		else {
			// The thumbnail cache key is the URL-encoded thumbnail URL.
			bp = ImageCacheManager.getThumbnail(URLEncoder.encode(imageDetail.getThumbnailUrl()),false);
			if(bp!=null&&bp.get()!=null)
			{
				imageViewTouch.setImageBitmap(null);
				imageViewTouch.setVisibility(View.VISIBLE);
				imageViewTouch.setImageBitmap(bp.get());
				imageViewTouch.setImageBitmapReset(bp.get(),0,true);
			}
			// Cancelling with true may interrupt the previous download, whose late messages would
			// fail the key check anyway.
			if(task!=null&&!task.isCancelled()){task.cancel(true);}
			String downloadingKey = "";
			
			// downloadingKey is always "", so a task starts for any non-empty key.
			if (!downloadingKey.equals(keyString)){
				String imageUrl = imageDetail.getImageUrl();
				
				
				task = new LoadImageDetailTask(downloadHandler,keyString,imageUrl );
				// 开始执行
				task.execute("");
			}
		}
		
		//Set Btn persist status
		if(Configuration.CollectIDList!=null&&Configuration.CollectIDList.size()!=0&&Configuration.CollectIDList.contains(imageDetail.getImageId())){
			collectImage.setBackgroundResource(R.drawable.collected_image);
		}
		else{
			collectImage.setBackgroundResource(R.drawable.collect_image);
		}
	}
	
	/**
	 * Finds the four action layouts and their buttons; this must run before setImages, which
	 * toggles them.
	 */
	private void initBottomTools(){
		System.gc();
		setContactLayout = (RelativeLayout)findViewById(R.id.setContactLayout);
		imageTextLayout = (RelativeLayout)findViewById(R.id.imageTextLayout);
		shareLayout = (RelativeLayout)findViewById(R.id.shareLayout);
		downloadLayout = (RelativeLayout)findViewById(R.id.downloadLayout);
		
		imageTextBtn = (ImageButton)findViewById(R.id.imageTextBtn);
		setContactBtn = (ImageButton)findViewById(R.id.setContactBtn);
		shareBtn = (ImageButton)findViewById(R.id.shareBtn);
		downloadBtn = (ImageButton)findViewById(R.id.downloadBtn);
	}
	
	/**
	 * Shows the font menu and restores the ad containers according to dailyDesc, attach and
	 * MainActivity.isCanceledAds. A true flag also hides both caption views.
	 */
	private void returnToNormalState(boolean flag){
		fontMenuLayout.setVisibility(View.VISIBLE);
		// The upper ad area is made invisible only when ads are on and there is no description; in
		// every other case it is shown.
		if (!MainActivity.isCanceledAds && (dailyDesc == null ||dailyDesc.length() == 0)) {
			mAdsLinearLayout.setVisibility(View.INVISIBLE);
		}else {
			mAdsLinearLayout.setVisibility(View.VISIBLE);
		}
		if (!MainActivity.isCanceledAds && (attach == null ||attach.length() == 0) && imageDetail.getAttach() != null) {
			mAdsLinearLayout1.setVisibility(View.GONE);
		}
		
		
		if(flag){
			piccapText.setVisibility(View.GONE);
			altPiccapText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The progress dialog shown here is dismissed by saveHandler once SaveImageThread posts its
	 * result.
	 */
	public void saveBtnOnClick(View view){
		Util.showProgressDialog(this,"正在保存…");
		new SaveImageThread().start();
	}
	
	/**
	 * Saves the image under its key, then shares it with dailyDesc as text.
	 * Resources.NotFoundException is caught first, but every RuntimeException ends in the same
	 * retry toast.
	 */
	public void shareBtnOnClick(View view){
		
		
		System.gc();
		
		try {
			String keyString = imageDetail.getImageId() + Assistant.getImageSize(width, height);//imageID + imagesize
			
			ImageOperateTools.saveImage(this,keyString, true);
				
				ImageOperateTools.shareImageTop(this, keyString,dailyDesc);
				StatUtils.sharedCount(this);
				Logger.log(this, new NameValuePair("actionType", "share"),
						new NameValuePair("imageId", imageDetail.getImageId()),
						new NameValuePair("from", "online"));
		} catch (NotFoundException e) {
			Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (RuntimeException e) {
			Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Goes back one image. At index 0 it only shows a toast and adjusts the lower ad area.
	 * Captions and caption state are reset first in both cases.
	 */
	public void preBtnOnClick(View view){
		returnToNormalState(true);
		
		if(isPiccapState)
		{
			isPiccapState = false;
		}
		if(current > 0){ 
			imageViewTouch.setImageBitmap(null);
			System.gc();
			waitMessage = Assistant.getImageActivityWaitMessage("");
			// current is lowered before setImages, which reads the entry for the new index.
			current--;
			imageDetail = Assistant.imageBigDetailMap.get(key).get(current);
			attach = imageDetail.getAttach();
			ImageCacheManager.clearBigImage();
			ImageCacheManager.clearThumbnail();
			setImages();
			if (imageDetail.getAttach() != null && !imageDetail.getAttach().trim().equals("")) {
	        	String[] attachParts =attach.split("[|]");
	        	attachText.setText(attachParts[0]);
			}
            // The attach link is bound again for each page, so the button opens the URL of the
            // page now shown.
            String pageAttach = Assistant.imageBigDetailMap.get(key).get(current).getAttach();
            if (pageAttach != null && !pageAttach.trim().equals("")&&!pageAttach.trim().equals("null")) {
                mAdsLinearLayout.setVisibility(View.GONE);
                mAdsLinearLayout1.setVisibility(View.VISIBLE);
                String urlRegex="(http|https)[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*";
                Pattern pat=Pattern.compile(urlRegex);
                Matcher mat=pat.matcher(pageAttach);
                if(mat.find()){
                    final String url = mat.group(0);
                    imageLoader.DisplayImage(imageDetail.getPropertyImage(), attachTextBtn, false, false, this,false);
                    attachTextBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatUtils.openURL(ImageActivity.this, imageDetail.getImageId());
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
                }
            } else {
                mAdsLinearLayout1.setVisibility(View.GONE);
            }
			if (imageDetail.getDescribe() != null&&!imageDetail.getDescribe().equals("")) {
				dailyText.setText(imageDetail.getDescribe());
				if (! imageDetail.getPropertyImage().equals("NOIMAGE")) {
					bgImage.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(imageDetail.getPropertyImage(), bgImage, false, false, this,false);
				}else {
					bgImage.setVisibility(View.GONE);
				}
			}
			// The static ImageViewTouch.mDoubleTapDirection is reset to -1 after each page change.
			ImageViewTouch.mDoubleTapDirection = -1;
		}else{
			mAdsLinearLayout1.setVisibility(View.VISIBLE);
			Toast.makeText(this,R.string.image_no_left_image, Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(attach) && attach.trim().length() > 0 && !attach.equals(null)) {
				if (dailyText.getVisibility() == View.GONE && navigateLayout.getVisibility() == View.VISIBLE) {
					mAdsLinearLayout1.setVisibility(View.INVISIBLE);
				}else if (attachText.getVisibility() == View.VISIBLE && navigateLayout.getVisibility() == View.VISIBLE){

				}
			}
		}
		
		Logger.log(this, new NameValuePair("actionType", "pre"),
				new NameValuePair("imageId", imageDetail.getImageId()),
				new NameValuePair("from", "online"));
		
	}
	
	/**
	 * Goes forward one image, with the same steps as preBtnOnClick. The bound is size - 1: with 10
	 * entries and current 9, only the toast is shown.
	 */
	public void nextBtnOnClick(View view){
		returnToNormalState(true);
		
		if(isPiccapState)
		{
			isPiccapState = false;
		}
		
		if(current < Assistant.imageBigDetailMap.get(key).size() - 1){ 
			imageViewTouch.setImageBitmap(null);
			System.gc();
			waitMessage = Assistant.getImageActivityWaitMessage("");
			String imageId = imageDetail.getImageId();	
			current++;
			imageDetail = Assistant.imageBigDetailMap.get(key).get(current);
			attach = imageDetail.getAttach();
			ImageCacheManager.clearBigImage();
			ImageCacheManager.clearThumbnail();
			setImages();
			if (imageDetail.getAttach() != null && !imageDetail.getAttach().trim().equals("")) {
	        	String[] attachParts =attach.split("[|]");
	        	attachText.setText(attachParts[0]);
			}

            String pageAttach = Assistant.imageBigDetailMap.get(key).get(current).getAttach();
            if (pageAttach != null && !pageAttach.trim().equals("") && !pageAttach.trim().equals("null")) {
                mAdsLinearLayout.setVisibility(View.GONE);
                mAdsLinearLayout1.setVisibility(View.VISIBLE);
                String urlRegex="(http|https)[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*";
                Pattern pat=Pattern.compile(urlRegex);
                Matcher mat=pat.matcher(pageAttach);
                if(mat.find()){
                    final String url = mat.group(0);
                    imageLoader.DisplayImage(imageDetail.getPropertyImage(), attachTextBtn, false, false, this,false);
                    attachTextBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatUtils.openURL(ImageActivity.this, imageDetail.getImageId());
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
                }
            } else {
                mAdsLinearLayout1.setVisibility(View.GONE);
            }
			if (imageDetail.getDescribe() != null&&!imageDetail.getDescribe().equals("")) {
				dailyText.setText(imageDetail.getDescribe());
				if (! imageDetail.getPropertyImage().equals("NOIMAGE")) {
					bgImage.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(imageDetail.getPropertyImage(), bgImage, false, false, this,false);
				}else {
					bgImage.setVisibility(View.GONE);
				}
			}
			
			// The full attach text set here is overwritten by the block below, so attachText ends
			// up with the first '|' part.
			if (imageDetail.getAttach() != null && !imageDetail.getAttach().trim().equals("") && !imageDetail.getAttach().trim().equals("null")) {
				attachText.setText(imageDetail.getAttach());
			} else {
				mAdsLinearLayout1.setVisibility(View.GONE);
            }
			
			if (imageDetail.getAttach() != null && !imageDetail.getAttach().trim().equals("")) {
	        	String[] attachParts =attach.split("[|]");
	        	attachText.setText(attachParts[0]);
			}
			ImageViewTouch.mDoubleTapDirection = -1;
		}else{
			Toast.makeText(this,R.string.image_no_right_image, Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(attach) && attach.trim().length() > 0 && !attach.equals(null)) {
				if (dailyText.getVisibility() == View.GONE && navigateLayout.getVisibility() == View.VISIBLE) {
					mAdsLinearLayout1.setVisibility(View.INVISIBLE);
				}else if (attachText.getVisibility() == View.VISIBLE && navigateLayout.getVisibility() == View.VISIBLE){

				}
			}
		}
		
		Logger.log(this, new NameValuePair("actionType", "next"),
				new NameValuePair("imageId", imageDetail.getImageId()),
				new NameValuePair("from", "online"));
	}
	
	/**
	 * Splits str into lines that each fit display width minus 40 px, measured with paint. A line
	 * is cut before index i when text up to i fits but adding character i does not, and the last
	 * character flushes the rest. Example: with a 100 px display (limit 60) and 20 px per
	 * character, "abcdef" gives "abc" and "def". Empty or null input gives an empty list.
	 */
	private List<String> determineMaxTextSize(String str, Paint paint) {  
        List<String> result = new ArrayList<String>();   
        int beginPlace = 0;  
  
        if ("".equals(str) || str == null)  
            return result;  
  
        for (int i = 0; i < str.length(); i++) {  
            if (paint.measureText(str.substring(beginPlace, i)) <= display.getWidth()-40  
                    && paint.measureText(str.substring(beginPlace, i + 1)) > display.getWidth()-40) {  
                result.add(str.substring(beginPlace, i));  
                beginPlace = i;  
            }  
  
            if (i + 1 == str.length()) {
                result.add(str.substring(beginPlace, i+1));
            }  
        }
        return result;
    }  
	
	/**
	 * Opens the caption-mode popup anchored to the tapped view.
	 */
	public void imageTextOnClick(View view){
		
		
		showWindow(view);
	}
	
	/**
	 * Sets the image as wallpaper. In caption state an unchanged caption only shows a toast, and a
	 * changed one applies the key taken from descFile. Outside caption state it applies and then
	 * saves the plain image key. isSameObject is cleared at the end even on failure.
	 */
	public void applyBtnOnClick(View view){
		
		System.gc();
		try {
			if(isPiccapState) {
				boolean isSaveOK = false;
				if (isSameObject) {
					Toast.makeText(context, R.string.image_save_success, Toast.LENGTH_SHORT).show();
				} else {
					
					String keyString = imageDetail.getImageId() + Assistant.getImageSize(width, height);
					isSaveOK = true;
				}
				if (isSaveOK) {
					
					// The key is the descFile path from character 29 up to its last '.'.
					String key = descFile.toString().substring(29, descFile.toString().lastIndexOf("."));
					Log.d("MyLog", key + "---" + descFile.toString());

					
					ImageOperateTools.applyImage(this, key);
				}
				
			}else {
				Toast.makeText(this, R.string.is_processing, Toast.LENGTH_SHORT).show();
				
				
				String keyString = imageDetail.getImageId() + Assistant.getImageSize(width, height);
				Log.d("MyLog", keyString);
				ImageOperateTools.applyImage(this, keyString);
				ImageOperateTools.saveImage(this, keyString,true);	
			}
			
			StatUtils.setWpCount(this);
			Logger.log(this, new NameValuePair("actionType", "setWallpaper"),
					new NameValuePair("imageId", imageDetail.getImageId()),
					new NameValuePair("from", "online"));

		} catch (NotFoundException e) {
			Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (RuntimeException e) {
			Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		isSameObject = false;
	}
		
	/**
	 * Opens CutImageNoTextActivity with the image id and key, and also currentText in caption
	 * state. When the first-time preference is set, it is cleared first; both branches then launch
	 * the same way.
	 */
	public void setContactOnClick(View view) {
		
		try {
	    	if(MySharedPreferencesEdit.getInstance(context).getTiShiCut())
	        {
	    		MySharedPreferencesEdit.getInstance(context).setTiShiCut(false);
	        	
	        	if (isPiccapState) {
					Intent intent = new Intent(this, CutImageNoTextActivity.class);
					Log.d("MyLog", mKeyString + "===");
					intent.putExtra("key", mKeyString);
					intent.putExtra("id", imageDetail.getImageId());
					intent.putExtra("text", currentText);
					
					startActivity(intent);
				}else {
					Intent intent = new Intent(this, CutImageNoTextActivity.class);
					Log.d("MyLog", mKeyString + "===");
					intent.putExtra("id", imageDetail.getImageId());
					intent.putExtra("key", mKeyString);
					startActivity(intent);
				}

	        }
	        else
	        {	        	
	        	if (isPiccapState) {
					Intent intent = new Intent(this, CutImageNoTextActivity.class);
					Log.d("MyLog", mKeyString + "===");
					intent.putExtra("key", mKeyString);
					intent.putExtra("id", imageDetail.getImageId());
					intent.putExtra("text", currentText);
					
					startActivity(intent);
				}else {
					Intent intent = new Intent(this, CutImageNoTextActivity.class);
					Log.d("MyLog", mKeyString + "===");
					intent.putExtra("id", imageDetail.getImageId());
					intent.putExtra("key", mKeyString);
					startActivity(intent);
				}
	        }
		} catch (Exception e) {
			Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * MainActivity.isCanceledAds is static, so the ads stay off for later pages and later
	 * instances in this process.
	 */
	public void adsCancelOnClick(View view){
		mAdsLinearLayout.setVisibility(View.INVISIBLE);
        mAdsLinearLayout1.setVisibility(View.GONE);
		MainActivity.isCanceledAds = true;
	}
	
	/**
	 * Needs a network connection and a login; without a login it opens LoginActivity. It sends
	 * deleteImg when the id is already collected and addimg otherwise, through the type and
	 * imageID fields.
	 */
	public void collectOnClick(View view){

        if(NetworkTools.isNetworkConnected(this)){
        	if(Configuration.isLogin){
    			imageID = imageDetail.getImageId();
    			if(Configuration.CollectIDList!=null&&Configuration.CollectIDList.size()!=0&&Configuration.CollectIDList.contains(imageDetail.getImageId())){
    				type = "deleteImg";
    				collectImage();
    			}
    			else{
    				type = "addimg";
    				collectImage();
    			}
    		}
    		else{
    			Intent intent = new Intent();
    			intent.setClass(this, LoginActivity.class);
    			startActivity(intent);
    		}
        }
        else{
        	Toast.makeText(this, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Only computes the key, counts the save and logs it off the main thread; the save itself runs
	 * in saveHandler. Each instance owns one Message and sends it once.
	 */
	public class SaveImageThread extends Thread{
		
		Message msg = new Message();
		
		@Override
		public void run(){
			System.gc();			
			try {
				
				imageKey = imageDetail.getImageId() + Assistant.getImageSize(width, height);
				Log.e("imageKey",imageKey);
				StatUtils.savedCount(ImageActivity.this); 
				
				msg.what = 0;
				saveHandler.sendMessage(msg);
				Logger.log(ImageActivity.this, new NameValuePair("actionType", "save"),
						new NameValuePair("imageId", imageDetail.getImageId()),
						new NameValuePair("from", "online"));
				
			} catch (NotFoundException e) {
				msg.what = 1;
				saveHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (RuntimeException e) {
				msg.what = 1;
				saveHandler.sendMessage(msg);
				e.printStackTrace();
			}
			// isSameObject is written here from the background thread.
			isSameObject = false;
		}
	}
	
	/**
	 * Shows the toast_style layout as a short, centered toast.
	 */
	private void setToast() {
		View layout = getLayoutInflater().inflate(R.layout.toast_style, null);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Reports the stack trace to MobclickAgent and logs it. It then unregisters the tap receiver
	 * and clears it before System.exit(0) ends the process.
	 */
	class UncaughtException implements UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			MobclickAgent.reportError(getApplicationContext(), Log.getStackTraceString(ex));
			Log.e("XM", "XM",ex);
			if (singleTapReceiver != null) {
				unregisterReceiver(singleTapReceiver);
				singleTapReceiver = null;
			}
			System.exit(0);
		}

	}
	
    /**
     * Type 0 slides the view down from its own height above; type 1 slides it in from its own
     * width to the right. Other types leave trans null. fillAfter keeps the end position, and at
     * the end the view is made visible and its buttons clickable again.
     */
    public void open(View v,int type){
        TranslateAnimation trans = null;   
        switch (type) {
        case 0:
            trans = new TranslateAnimation(0, 0, -(Util.getHeight(v)), 0);
            break;

        case 1:
            trans = new TranslateAnimation(Util.getWidth(v), 0, 0, 0);
            break;

        default:
            break;
        }

        trans.setDuration(200);
        trans.setFillAfter(true);
        trans.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {

            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
                if (type == 0) {
					imageBtnNext.setClickable(true);
					imageBtnPre.setClickable(true);
				}else if (type == 1) {
					collectImage.setClickable(true);
				}
            }
        });
        
        v.startAnimation(trans);  
    }
    
    /**
     * The reverse of open: it slides the view up or out to the right. At the end the view is made
     * invisible and its buttons unclickable, so hidden controls cannot be tapped.
     */
    private void close(View v,int type){
        TranslateAnimation trans = null;
        switch (type) {
        case 0:
            trans = new TranslateAnimation(0, 0, 0,   -(Util.getHeight(v)));
            break;

        case 1:
            trans = new TranslateAnimation(0, Util.getWidth(v), 0, 0);
            break;

        default:
            break;
        }

        trans.setDuration(200);
        trans.setFillAfter(true);
        trans.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
                if (type == 0) {
					imageBtnNext.setClickable(false);
					imageBtnPre.setClickable(false);
				}else if (type == 1) {
					collectImage.setClickable(false);
				}
            }
        });
        
        v.startAnimation(trans);  
    }
    /**
     * Turns the view 180 degrees about its center in 200 ms and keeps the end angle; downRotate
     * turns it back.
     */
    private void upRotate(View v){
        RotateAnimation r =new  RotateAnimation(0 ,  180 , RotateAnimation.RELATIVE_TO_SELF, 0.5F ,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        r.setDuration(200);
        r.setFillAfter(true);
        v.startAnimation(r);
        
    }
    private void downRotate(View v){
        RotateAnimation r =new  RotateAnimation( 180 , 0, RotateAnimation.RELATIVE_TO_SELF, 0.5F ,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        r.setDuration(200);
        r.setFillAfter(true);
        v.startAnimation(r);
    }
    
    /**
     * Each tap passes the current flag and then flips it. The first tap after onCreate passes
     * false and runs the show branch; the next one passes true and hides.
     */
    private class SingleTapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(ImageViewTouch.SingleTap)){
        		ImageActivity.this.hideToolbar(isHideToolBar);
                isHideToolBar = !isHideToolBar; 
        	}
        }
    }
    
    /**
     * The popup is built once, with two entries, a third of the display width and a height of
     * Util.setIPx(this, 100). It opens below the anchor at x = screenWidth / 2 - popupWidth * 1.6;
     * for example, 1080 and 360 give 540 - 576 = -36. Entry 0 opens CutImageActivity and entry 1
     * opens CutImage0Activity.
     */
    private void showWindow(View parent) {
    	if (popupWindow == null) {
    		LayoutInflater layoutInflater = (LayoutInflater) 
    				getSystemService(LAYOUT_INFLATER_SERVICE);
    		popupView = layoutInflater.inflate(R.layout.group_list0, null); 
            lv_group = (ListView) popupView.findViewById(R.id.lvGroup);  
            //加载数据  
            groups = new ArrayList<String>();  
            groups.add("日历配文");
            groups.add("自由配文");
            GroupAdapter groupAdapter = new GroupAdapter(this,groups,null,20);  
            lv_group.setAdapter(groupAdapter);  
            popupWindow = new PopupWindow(popupView, display.getWidth()/3,Util.setIPx(this, 100));
    	}
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        	
    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int xPos = (int) (wm.getDefaultDisplay().getWidth()/2-popupWindow.getWidth()*1.6);  
        popupWindow.showAsDropDown(parent,xPos,0);
        
        
        // The item listener is set again on every show; choosing an entry also dismisses the
        // popup.
        lv_group.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            textOnClick(CutImageActivity.class);
                            break;
                        case 1:
                            textOnClick(CutImage0Activity.class);
                            break;
                        default:
                            break;
                    }
                    if (popupWindow != null) {  
                        popupWindow.dismiss();  
                    }
                }
         });
    }

    /**
     * Picks the caption text and opens the caption activity cls with the id, key, text and
     * isScoller. Any exception gives the retry toast.
     */
    private void textOnClick(Class<?> cls){
    	try {

    		if(piccapTextList==null||piccapTextList.size()==0)
    			piccapTextList = PiccapFileManage.getLocalStrings(context);
    		mAdsLinearLayout.setVisibility(View.INVISIBLE);
    		mAdsLinearLayout1.setVisibility(View.GONE);
    		fontMenuLayout.setVisibility(View.VISIBLE);
    		piccapText.setVisibility(View.VISIBLE);
    		
    		if (attach != null) {
    			if (attach.length() > 1) {
    				mAdsLinearLayout1.setVisibility(View.VISIBLE);
    			}
    		}
    		
    		// Text priority: currentText if not blank, then a dailyDesc longer than one character,
    		// then a random local caption.
    		if (currentText != null && currentText.trim().length() > 0){
    			piccapText.setText(currentText);
    		}else if (dailyDesc != null && dailyDesc.length() > 1) {
    			piccapText.setText(dailyDesc);
    			currentText = dailyDesc;
    			mAdsLinearLayout.setVisibility(View.VISIBLE);
    		}else {
    			piccapTextLocation = (int)(piccapTextList.size()*Math.random());
    			piccapText.setText(piccapTextList.get(piccapTextLocation));
    			currentText = piccapTextList.get(piccapTextLocation);
    		}
    		StatUtils.piccapCount(context);
    		if (Configuration.hwScreen.equals("SP")) {
    			isScoller = false;
    		}else if (Configuration.hwScreen.equals("GP")){
    			isScoller = true;
    		}

    		// returnToNormalState(true) hides the caption views shown above before the next
    		// activity starts.
    		returnToNormalState(true);
    		Intent intent = new Intent(this, cls);
    		intent.putExtra("id", imageDetail.getImageId());
    		intent.putExtra("key", mKeyString);
    		intent.putExtra("text", currentText);
    		intent.putExtra("isScoller", isScoller);
    		startActivity(intent);
    	} catch (Exception e) {
    		Toast.makeText(this,"親 ！重新操作哦！！！", Toast.LENGTH_SHORT).show();
    		e.printStackTrace();
    	}
    }
    
    /**
     * 
     *网络操作相关的子线程
     *
     */
    private void collectImage(){
		// The request runs on its own thread and posts 0 only when the reply equals "compeleted"
		// exactly. The handler is created on the main thread on first use, before this thread is
		// started.
		Thread thread = new Thread(new Runnable() {
			
			// type and imageID are read by this thread when it runs.
			@Override
			public void run() {
				//网络请求 发送ImageId  状态type。   addimg(收藏)  or deleteImg(删除)
				String reply = DataFetcher.collectImage(Configuration.uid,type,imageID,ImageActivity.this);
				if(reply!=null&&reply.equals("compeleted")){
					collectHandler.sendEmptyMessage(0);
				}
			}
		});
		// The handler is created once and reused. It reads type and imageID when the reply
		// arrives, so a second tap before then changes what the first reply updates.
		if(collectHandler==null){
			collectHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==0){
						// addimg marks the icon as collected and adds the id to CollectIDList;
						// deleteImg clears the mark and removes the id.
						if(type.equals("addimg")){
							//收藏成功
							try {
								collectImage.setBackgroundResource(R.drawable.collected_image);
								Toast.makeText(ImageActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
								Configuration.CollectIDList.add(imageID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else if(type.equals("deleteImg")){
							//取消成功
							collectImage.setBackgroundResource(R.drawable.collect_image);
							Toast.makeText(ImageActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
							Configuration.CollectIDList.remove(imageID);
						}
					}
				};
			};
		}
		thread.start();
	}

}
