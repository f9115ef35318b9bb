/*
 * Builds the left-hand menu panel and publishes its widgets through static fields. When the view
 * is created it sizes the panel to five sevenths of the screen width, restores the saved uid, and
 * shows the update icon only when MysqliteUtils.getUpdate leaves Configuration.updateHotIDList
 * non-empty. It then asks the social service for the current user; on success it shows the name
 * and avatar, registers the login with the server on a worker thread, and stores the returned uid
 * as preference and push alias before refreshing both collection ID lists. Item clicks are passed
 * on, as their position, to the registered IChangeFragment.
 */
package com.torberio.wallpaper.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.dashboard.MockDataHelper;
import com.torberio.wallpaper.MainActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.CircleImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class LeftFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Root of the panel; onCreateView replaces its layout params to set the panel's width.
	 */
	private LinearLayout leftContent;
	/**
	 * Static, so each field points at the widget from the most recently inflated view and stays
	 * null until onCreateView has run.
	 */
	public static CircleImageView userImage = null;// 头像
	public static TextView userNameText = null;// 名字
	public static TextView dingyueText = null;// 订阅
	public static TextView collectText = null;// 收藏
	public static ImageView updateImage = null;// 更新图标

	public static LinearLayout bishatu_layout = null;
	public static LinearLayout bishatu_sort_layout = null;
	public static TextView bisha_01_textview = null;
	public static TextView bisha_02_textview = null;
	public static TextView bisha_03_textview = null;

	public static TextView tuleText = null;// 视觉
	public static TextView searchText = null;// 搜索
	public static TextView myText = null;// 我的
	public static TextView shakeText = null;// 摇/声
	public static TextView bishatuText = null;// 壁纸图
	public static TextView fankuiText = null;// 反馈
	public static TextView clearText = null;// 清理
	public static TextView helpText = null;// 帮助
	public static TextView setText = null;// 设置&关于

	public static TextView feedbackTextView = null;
	public static RelativeLayout feedbackLayout = null;
	public static ImageView feedbackImageView = null;
	public static ImageView feedbackJT = null;

	private IChangeFragment iChangeFragment;
	public SocializeUser mUser;
	/**
	 * Passed to JPushInterface.setAlias after a successful server login; it takes no action for
	 * any result code.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			default:
				break;
			}
		}
	};

	/**
	 * Social service whose getUserInfo drives initLogin.
	 */
	private UMSocialService umSocialService = UMServiceFactory
			.getUMSocialService("com.umeng.login", RequestType.SOCIAL);

	@SuppressLint("ValidFragment")
	public LeftFragment() {
		preferencesEdit = MySharedPreferencesEdit
				.getInstance(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left, null);
		userImage = (CircleImageView) view.findViewById(R.id.left_userImage);
		userNameText = (TextView) view.findViewById(R.id.left_userNameText);
		dingyueText = (TextView) view.findViewById(R.id.left_dingyueText);
		collectText = (TextView) view.findViewById(R.id.left_collectText);
		updateImage = (ImageView) view.findViewById(R.id.left_updateImage);

		bishatu_layout = (LinearLayout) view.findViewById(R.id.bishatu_layout);
		bishatu_sort_layout = (LinearLayout) view
				.findViewById(R.id.bishatu_sort_layout);
		bisha_01_textview = (TextView) view.findViewById(R.id.bisha_01_textview);
		bisha_02_textview = (TextView) view.findViewById(R.id.bisha_02_textview);
		bisha_03_textview = (TextView) view.findViewById(R.id.bisha_03_textview);

		tuleText = (TextView) view.findViewById(R.id.left_tuleText);
		searchText = (TextView) view.findViewById(R.id.left_searchText);
		myText = (TextView) view.findViewById(R.id.left_myText);
		shakeText = (TextView) view.findViewById(R.id.left_shakeText);
		bishatuText = (TextView) view.findViewById(R.id.left_bishatuText);
		fankuiText = (TextView) view.findViewById(R.id.left_fankuiText);
		clearText = (TextView) view.findViewById(R.id.left_clearText);
		helpText = (TextView) view.findViewById(R.id.left_helpText);
		setText = (TextView) view.findViewById(R.id.left_setText);

		Util.SetFont(bisha_01_textview);
		Util.SetFont(bisha_02_textview);
		Util.SetFont(bisha_03_textview);
		Util.SetFont(tuleText);
		Util.SetFont(searchText);
		Util.SetFont(myText);
		Util.SetFont(shakeText);
		Util.SetFont(bishatuText);
		Util.SetFont(fankuiText);
		Util.SetFont(clearText);
		Util.SetFont(helpText);
		Util.SetFont(setText);

		leftContent = (LinearLayout) view.findViewById(R.id.left);

		// Integer division, so a 1080-pixel-wide screen gives 1080 * 5 / 7 = 771 pixels; the
		// height is the full screen height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MainActivity.width * 5 / 7,
				MainActivity.height);

		leftContent.setLayoutParams(params);

		// Falls back to -1 when no uid has been saved, and that value is what the collection
		// fetches use if the server login returns nothing.
		Configuration.uid = Configuration.sharedPreferences.getInt("uid", -1);
		initLogin(userNameText);

		MysqliteUtils.getUpdate(getActivity());
		// A null list and an empty list both hide the icon; INVISIBLE still keeps its space in the
		// layout.
		if (Configuration.updateHotIDList == null
				|| Configuration.updateHotIDList.size() == 0) {
			updateImage.setVisibility(View.INVISIBLE);
		} else {
			updateImage.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setChangeFragmentListener(IChangeFragment listener) {
		this.iChangeFragment = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener registered the click is ignored.
		if (iChangeFragment != null) {
			iChangeFragment.changeFragment(position);
		}
	}

	/**
	 * Set in onComplete before the login thread starts, and read by that thread as both the
	 * account prefix and the platform argument.
	 */
	private String loginPlatform;
	private MySharedPreferencesEdit preferencesEdit;

	// 登录
	private void initLogin(final TextView userNameView) {
		umSocialService.getUserInfo(getActivity(), new SocializeListeners.FetchUserListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeUser user) {
				mUser = user;
				// A missing user, a missing login account or an empty icon URL are all treated as
				// logged out.
				if (mUser != null
						&& (mUser.mLoginAccount != null)
						&& (!TextUtils.isEmpty(mUser.mLoginAccount
								.getAccountIconUrl()))) {
					String url = mUser.mLoginAccount.getAccountIconUrl();
					new MockDataHelper.BindNETiMGTask(url) {

						@Override
						public void onComplate(Drawable result) {
						}
					}.execute();

					Configuration.userName = mUser.mLoginAccount
							.getUserName();
					userNameView.setText(Configuration.userName);
					// Fetches the avatar again, this time to show it in userImage and save it to a
					// file.
					GetImageTask getImage = new GetImageTask();
					getImage.execute(mUser.mLoginAccount
									.getAccountIconUrl());

					// Set before the server answers, so the app counts as logged in even if the
					// server login later fails.
					Configuration.isLogin = true;

					// For any platform other than QZONE or SINA, loginPlatform keeps its earlier value,
					// which starts as null.
					if (mUser.mDefaultPlatform == SHARE_MEDIA.QZONE) {
						loginPlatform = "qq";
					} else if (mUser.mDefaultPlatform == SHARE_MEDIA.SINA) {
						loginPlatform = "xlweibo";
					}
					// The server call and everything after it run off the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String uid = DataFetcher
									.sendLogin(
											mUser.mLoginAccount
													.getAccountIconUrl(),
											mUser.mLoginAccount
													.getUserName(),
											"login",
											loginPlatform
													+ mUser.mLoginAccount
															.getUsid(),
											"", mUser.mLoginAccount
													.getUsid(), loginPlatform,
											getActivity());
							// A null or empty reply skips the alias and the preference write,
							// leaving Configuration.uid as it was.
							if (uid != null && uid.length() != 0) {
								JPushInterface.setAlias(getActivity(),
										uid,
										mAliasCallback);
								// The reply must be a decimal integer string for parseInt to
								// accept it.
								Configuration.uid = Integer.parseInt(uid);
								SharedPreferences.Editor editor = Configuration.sharedPreferences
										.edit();
								editor.putInt("uid", Configuration.uid);
								// commit writes synchronously, which is acceptable here because
								// this is a worker thread.
								editor.commit();
								Configuration.isLogin = true;
							}
							// After the login, so they use the uid it saved (or the one held before).
							getCollectData();
							getCollectHotData();
						}
					}).start();
				} else {
					Configuration.isLogin = false;
				}

			}
		});
	}

	/**
	 * On a background thread, replaces Configuration.CollectIDList with the server's list for the
	 * current uid; a failed fetch leaves it empty, not null.
	 */
	private void getCollectData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clearing comes first, so readers see an empty list until the fetch finishes.
				Configuration.CollectIDList.clear();
				List<String> collectIDs = DataFetcher.getCollectImageID(
						Configuration.uid, getActivity());
				if (collectIDs != null) {
					// The returned list replaces the field itself; its elements are not copied
					// into the old list.
					Configuration.CollectIDList = collectIDs;
				}
			}
		}).start();
	}

	/**
	 * On a background thread, replaces Configuration.CollectHotIDList with the server's list for
	 * the current uid; a failed fetch leaves it empty, not null.
	 */
	private void getCollectHotData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same order as getCollectData: readers see an empty list until the server's list
				// is assigned.
				Configuration.CollectHotIDList.clear();
				List<String> collectHotIDs = DataFetcher.getCollectHotID(
						Configuration.uid, getActivity());
				if (collectHotIDs != null) {
					Configuration.CollectHotIDList = collectHotIDs;
				}
			}
		}).start();
	}

	/**
	 * Downloads the image at params[0] twice: once to decode it into bitmap, and once to copy the
	 * raw bytes into the app-private file image.jpg. Any exception is printed, and bitmap stays
	 * null if decoding had not finished.
	 */
	class GetImageTask extends AsyncTask<String, Integer, String> {
		
		URL url = null;
		InputStream is = null;
		Bitmap bitmap = null;
		@Override
		protected String doInBackground(String... params) {
			
			try {
				url = new URL(params[0]);
				is = url.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();

				is = url.openStream();
				OutputStream os = getActivity().openFileOutput(
						"image.jpg",
						getActivity().MODE_PRIVATE);
				byte[] buff = new byte[1024];
				int bytesRead = 0;

				// read returns -1 at the end of the stream, so the loop stops then; for example, a
				// 2500-byte image is written as 1024, 1024 and 452 bytes.
				while ((bytesRead = is.read(buff)) > 0) {
					os.write(buff, 0, bytesRead);
				}
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread; a null bitmap clears the avatar and is also stored in
			// Configuration.bitmap.
			userImage.setImageBitmap(bitmap);

			Configuration.bitmap = bitmap;
		}
		
	}
}
