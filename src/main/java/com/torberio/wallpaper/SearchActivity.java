/*
 * Shows SearchView and, when a tag extra is present, starts a search for that word right away;
 * without one, the user types the query.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.os.Bundle;

import com.torberio.wallpaper.view.SearchView;

/**
 * 搜索页；带 extra "tag" 时直接搜这个词。
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		SearchView searchView = (SearchView) findViewById(R.id.search_view);
		searchView.showView();
		String tag = getIntent().getStringExtra("tag");
		if (tag != null) {
			searchView.sendSearchData(tag);
		}
	}
}
