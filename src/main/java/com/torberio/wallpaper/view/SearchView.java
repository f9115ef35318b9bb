/*
 * Builds a search screen inside a RelativeLayout whose child views must already exist. showView
 * looks these views up, starts a background load of trending words, and wires up the search box,
 * the search button and the refresh button. Typed or tapped words are trimmed, their spaces are
 * turned into %20, and they go to sendSearchData, which fetches matching images off the main
 * thread. Worker threads report back only through the handler, using the what codes in success,
 * failed and hotWord, and the handler is where the views change. allDetailList is filled by the
 * search worker and hotWords by the handler, and the two adapters read them.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.SearchImageAdapter;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchView extends RelativeLayout{

	private Context context;
	private Handler handler;
	private List<ImageDetail> allDetailList = new ArrayList<ImageDetail>();
	private SearchImageAdapter searchImageAdapter;
	private EditText searchEditText;
	private ImageButton searchImageButton;
	private TextWatcher textChangeListener;
	private View.OnTouchListener textTouchListener;
	private Drawable input, back;
	private String searchWord;
	private LinearLayout showProgressbarLinearLayout;
	/**
	 * Offset passed to the hot-word fetch. It is static, so every SearchView instance shares it,
	 * and setViews resets it to 0.
	 */
	public static int start;
	public ListView searchListView;
	private InputMethodManager imm;
	public Button changeButton;
	public List<String> hotWords;
	public ListView hotWordListView;
	public TextView noContentHintTextView;
	/**
	 * Values of Message.what. The handler treats 0 as results ready and 2 as hot words ready, and
	 * any other value, such as failed, as no results.
	 */
	int success = 0, failed = 1, hotWord = 2;
	boolean isLastRow = false;
	public boolean isList = false;
	
	public SearchView(Context context){
		super(context);
		this.context = context;
	}
	
	public SearchView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}

	/**
	 * setViews must run first, because it assigns searchEditText, the two listener fields and the
	 * other views that setViewListener attaches to. Child views with the ids used there must
	 * already be in this layout when this is called.
	 */
	public void showView(){
		setViews();
		setViewListener();

	}

	private void setViews() {
		
		start = 0;
		searchImageButton = (ImageButton) findViewById(R.id.searchBtn);
		searchEditText = (EditText) findViewById(R.id.editText1);
		changeButton = (Button) findViewById(R.id.search_view_changeButton);
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled. Returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					if (imm.isActive()) {  
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0); 
					}
					noContentHintTextView.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);
					String editString = searchEditText.getText().toString();
					// Spaces become %20 after trimming, so "blue sky " is sent as "blue%20sky".
					// Input of only spaces ends up empty, which shows the hint toast and brings
					// the hot-word grid back.
					editString = editString.trim().replaceAll(" ", "%20");
					if (editString != null && editString.equals("") == false
							&& editString.length() != 0) {
						sendSearchData(editString);
						imm.hideSoftInputFromWindow(searchEditText
								.getWindowToken(), 0);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.search_hint),
								Toast.LENGTH_LONG).show();
						hotWordListView.setVisibility(View.VISIBLE);
						changeButton.setVisibility(View.VISIBLE);
					}
					handled = true;
				}
				
				return handled;
			}
		});
		
		boolean focus = searchEditText.requestFocus();
		Log.i("View", "focus：" + focus);
		
		showProgressbarLinearLayout = (LinearLayout) findViewById(R.id.showProgressbar);
		searchListView = (ListView) findViewById(R.id.searchList);
		noContentHintTextView = (TextView) findViewById(R.id.noContentHint);
		hotWordListView = (ListView) findViewById(R.id.listView);
		
		searchListView.setVisibility(View.GONE);
		noContentHintTextView.setVisibility(View.GONE);
		Resources rs = context.getResources();
		input = rs.getDrawable(R.drawable.clear_ads);
		back = rs.getDrawable(R.drawable.clear_ads);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The thread is created here but started only after handler is assigned below, because
		// run() posts through handler and would hit null if it ran first.
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				
				// Falls back to zh if reading the locale throws. zh_CN maps to zh and any tag
				// containing en maps to en; others, such as fr_FR, are sent unchanged as
				// language_country.
				String lan = "zh";
				
				try {
					lan = Locale.getDefault().getLanguage() + "_"
							+ Locale.getDefault().getCountry();
					if (lan.equals("zh_CN")) {
						lan = "zh";
					} else if (lan.contains("en")) {
						lan = "en";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String channel = GetAppInfo.getAppKey(context);
				int versionCode = GetAppInfo.getVersionCode(context);
				// Asks for 20 words beginning at offset start.
				List<String> words = DataFetcher.getHotWords(lan,versionCode,channel,context,start,20);
				// isList is true only when the latest fetch returned at least one word. An empty
				// result sends nothing, so the grid keeps its previous state. The handler puts the
				// words in hotWords on the main thread.
				if(words != null && words.size() > 0){
					isList = true;
					Message msg = handler.obtainMessage();
					msg.what = hotWord;
					msg.arg1 = 0;
					msg.obj = words;
					handler.sendMessage(msg);
				}else {
					isList = false;
				}
				
			}
			
		});

		// Created without a Looper argument, so it is bound to the thread that runs setViews, and
		// handleMessage updates the views on that thread.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results arrived: the list is rebuilt from allDetailList, and the hint, the
				// hot-word grid and the refresh button are hidden.
				if (msg.what == success) {
					loadViewData(msg.arg1);

					noContentHintTextView.setVisibility(View.GONE);
					hotWordListView.setVisibility(View.GONE);
					changeButton.setVisibility(View.GONE);
				} else if(msg.what == hotWord){
					hotWords = (List<String>) msg.obj;
					ListAdapter listAdapter = new ListAdapter();
					hotWordListView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					hotWordListView.setVisibility(View.VISIBLE);
					changeButton.setVisibility(View.VISIBLE);
				} else {
					noContentHintTextView.setVisibility(View.VISIBLE);
					hotWordListView.setVisibility(View.GONE);
					changeButton.setVisibility(View.GONE);
				}
				// Runs for every message, so the progress bar shown by sendSearchData is hidden
				// whichever way the search ends.
				showProgressbarLinearLayout.setVisibility(View.GONE);
			}
		};
		thread.start();

		textChangeListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The right-hand drawable is chosen by whether the box is empty: input when empty,
				// back otherwise.
				boolean isEmpty = TextUtils.isEmpty(s);
				if (isEmpty) {
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(
							null, null, input, null);
				} else {
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(
							null, null, back, null);
				}

			}
		};
		textTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isClean = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					int cur_x = (int) event.getX();

					// 当用户点击到清除按钮所在的区域时，清空输入框的文字
					if (cur_x > v.getWidth() - 38) {

						// With no text the listener returns false, so the EditText handles the
						// touch as usual.
						if (TextUtils.isEmpty(searchEditText.getText())) {
							break;
						} else {
							searchEditText.setText("");
							// The up event is passed to the EditText while its input type is
							// TYPE_NULL, and then the saved type is put back. Returning true
							// consumes the event, so the EditText's own touch handling does not
							// run again for it.
							int inputType = searchEditText.getInputType();
							searchEditText
									.setInputType(InputType.TYPE_NULL);
							searchEditText
									.onTouchEvent(event); // 调用EditText事件
							searchEditText.setInputType(inputType); // 恢复
							isClean = true;
						}
					}
				}
				
				return isClean;
			}

		};

	}

	private void setViewListener(){
		searchEditText.addTextChangedListener(textChangeListener);

		searchEditText.setOnTouchListener(textTouchListener);
		
		searchImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noContentHintTextView.setVisibility(View.GONE);
				searchListView.setVisibility(View.GONE);
				String editString = searchEditText.getText().toString();
				editString = editString.trim().replaceAll(" ", "%20");
				if (editString != null && editString.equals("") == false
						&& editString.length() != 0) {
					sendSearchData(editString);
					imm.hideSoftInputFromWindow(searchEditText
							.getWindowToken(), 0);
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.search_hint),
							Toast.LENGTH_LONG).show();
					hotWordListView.setVisibility(View.VISIBLE);
					changeButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Refetches hot words with the same start offset and count of 20 as the first load. The
		// grid is replaced only when the server returns at least one word.
		changeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						
						String lan = "zh";
						
						try {
							lan = Locale.getDefault().getLanguage() + "_"
									+ Locale.getDefault().getCountry();
							if (lan.equals("zh_CN")) {
								lan = "zh";
							} else if (lan.contains("en")) {
								lan = "en";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String channel = GetAppInfo.getAppKey(context);
						int versionCode = GetAppInfo.getVersionCode(context);
						List<String> words = DataFetcher.getHotWords(lan,versionCode,channel,context,start,20);
						if(words != null && words.size() > 0){
							isList = true;
							Message msg = handler.obtainMessage();
							msg.what = hotWord;
							msg.arg1 = 0;
							msg.obj = words;
							handler.sendMessage(msg);
						}else {
							isList = false;
						}
						
					}
					
				}).start();
			}
		});
	}
	
	/**
	 * Records the search for stats, shows the progress bar and fetches results on a new thread.
	 * Callers pass an already trimmed, %20-encoded string, and searchWord keeps it for the result
	 * adapter.
	 */
	public void sendSearchData(String searchContent){
		searchWord = searchContent;
		
		StatUtils.doSearchClick(context, searchWord);
		
		showProgressbarLinearLayout.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same locale mapping as the hot-word fetch, but without the try/catch fallback to
				// zh.
				String lan = Locale.getDefault().getLanguage() + "_"
						+ Locale.getDefault().getCountry();
				if (lan.equals("zh_CN")) {
					lan = "zh";
				} else if (lan.contains("en")) {
					lan = "en";
				}

				allDetailList = new ArrayList<ImageDetail>();
				int versionCode = GetAppInfo.getVersionCode(context);
				String channel = GetAppInfo.getAppKey(context);
				// Asks for results 0 to 10000 in one call. A null or empty list sends failed, so
				// the no-content hint appears.
				allDetailList = DataFetcher.getSearchImages(
						0, 10000, lan,
						searchContent, versionCode, channel, "searchImages", context);
				

				if (allDetailList != null
						&& allDetailList.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.what = success;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(failed);
				}
			}
		}).start();
	}
	
	private void loadViewData(final int current) {
		searchListView.setVisibility(View.VISIBLE);
		// A new adapter is built over the current allDetailList each time results arrive, with
		// searchWord passed along.
		searchImageAdapter = new SearchImageAdapter(allDetailList,
				context, searchWord);
		searchListView.setAdapter(searchImageAdapter);
		searchImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Lays the hot words out as a grid: row 0 is a header, and each later row holds up to four
	 * words.
	 */
	private class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// Header row plus ceil(n/4) word rows. For example, 8 words give 8/4+1 = 3 rows, 9
			// words give 9/4+2 = 4 rows with one word in the last, and a null or empty list gives
			// 0.
			return hotWords == null || hotWords.size() == 0 ? 0 : hotWords.size() % 4 == 0 ? hotWords.size() / 4 + 1 : hotWords.size() / 4 +2;
		}

		@Override
		public Object getItem(int position) {
			return hotWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Eleven color resources. Each word picks one at random through
			// (int)(Math.random()*11), which is always 0 to 10.
			int[]  color = new int[]{
					R.color.app_red,
					R.color.black,
					R.color.darkgray,
					R.color.light_blue,
					R.color.search_color1,
					R.color.search_color2,
					R.color.search_color3,
					R.color.search_color4,
					R.color.search_color5,
					R.color.search_color6,
					R.color.search_color7
			};
			
			View view = LayoutInflater.from(context).inflate(R.layout.hot_words_list, null);
			TextView textView1 = (TextView) view.findViewById(R.id.tv1);
			TextView textView2 = (TextView) view.findViewById(R.id.tv2);
			TextView textView3 = (TextView) view.findViewById(R.id.tv3);
			TextView textView4 = (TextView) view.findViewById(R.id.tv4);
			
			if(position == 0){
				textView1.setText(context.getResources().getString(R.string.hot_words));
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				textView1.setPadding(20, 0, 0, 0);
				textView1.setBackgroundResource(R.drawable.search_b);
				textView2.setVisibility(View.INVISIBLE);
				textView3.setVisibility(View.INVISIBLE);
				textView4.setVisibility(View.INVISIBLE);
			}else{
				// Row position p shows words 4p-4 to 4p-1, so row 1 shows words 0 to 3 and row 2
				// shows 4 to 7. The first slot always holds a word, because getCount never counts
				// a row past the last word.
				textView1.setText(hotWords.get(position * 4 - 4));
				textView1.setTextColor(context.getResources().getColor(color[(int) (Math.random() * 11)]));
				textView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clicked) {
						// Tapping a word puts it in the box, searches with its trimmed,
						// %20-encoded form, and hides the grid and the refresh button.
						searchEditText.setText(hotWords.get(position * 4 - 4));
						sendSearchData(hotWords.get(position * 4 - 4).trim().replaceAll(" ", "%20"));
						hotWordListView.setVisibility(View.GONE);
						changeButton.setVisibility(View.GONE);
					}
				});
				
				// Slots past the end of the list are set to GONE. With 9 words, for example, row 3
				// shows only word 8.
				if(position * 4 - 3 < hotWords.size()){
					textView2.setText(hotWords.get(position * 4 - 3));
					textView2.setTextColor(context.getResources().getColor(color[(int) (Math.random() * 11)]));
					textView2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							searchEditText.setText(hotWords.get(position * 4 - 3));
							sendSearchData(hotWords.get(position * 4 - 3).trim().replaceAll(" ", "%20"));
							hotWordListView.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
						}
					});
				}else{
					textView2.setVisibility(View.GONE);
				}
				
				if(position * 4 - 2 < hotWords.size()){
					textView3.setText(hotWords.get(position * 4 - 2));
					textView3.setTextColor(context.getResources().getColor(color[(int) (Math.random() * 11)]));
					textView3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							searchEditText.setText(hotWords.get(position * 4 - 2));
							sendSearchData(hotWords.get(position * 4 - 2).trim().replaceAll(" ", "%20"));
							hotWordListView.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
						}
					});
				}else{
					textView3.setVisibility(View.GONE);
				}
				
				if(position * 4 - 1 < hotWords.size()){
					textView4.setText(hotWords.get(position * 4 - 1));
					textView4.setTextColor(context.getResources().getColor(color[(int) (Math.random() * 11)]));
					textView4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clicked) {
							searchEditText.setText(hotWords.get(position * 4 - 1));
							sendSearchData(hotWords.get(position * 4 - 1).trim().replaceAll(" ", "%20"));
							hotWordListView.setVisibility(View.GONE);
							changeButton.setVisibility(View.GONE);
						}
					});
				}else{
					textView4.setVisibility(View.GONE);
				}
			}
			
			return view;
		}
	}
}
