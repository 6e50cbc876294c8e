/*
 * Runs the search screen: a keyword box, the saved search history and a set of hot keywords, with
 * a pull-down refresh that reloads both keyword groups. History comes from SearchHistoryDao into
 * mListSearchHistory, and loadHistory rebuilds historyLayout from it. Hot keywords are fetched
 * from the server by fetchHotPush; the response handler replaces mListSearchHot and calls
 * loadHotSearch. Every way of searching (the button, the keyboard action, a history tap or a hot
 * tap) ends in doSearch. doSearch rejects an empty keyword, saves typed keywords only, and opens
 * SearchResultAct.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.SearchHistoryDao;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.FlowLayout;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MySearch extends BaseActivity {

	/**
	 * Passed as the limit both when reading history and when adding to it.
	 */
	final int historyMax = 5;
	final int hotMax = 6;
	ArrayAdapter adapter_search = null;
	PullToRefreshView refreshView = null;
	FlowLayout searchHotlayout = null;
	FlowLayout historyLayout = null;
	EditText editText = null;
	ImageButton deleteEdtBtn = null;
	ImageButton backBtn = null;
	ImageButton scanBtn = null;
	TextView clearHistoryText = null;
	TextView submitBtn = null;
	List<String> mListSearchHistory = new ArrayList<String>();
	/**
	 * Empty until a hot-keyword fetch succeeds; the response handler swaps in a new list rather
	 * than filling this one.
	 */
	List<String> mListSearchHot = new ArrayList<String>();

	LayoutInflater inflater = null;

	/**
	 * When true, the box is prefilled with the stored default keyword.
	 */
	private boolean showSearchKey = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysearch);
		inflater = getLayoutInflater();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra keeps the default of true, so the keyword is prefilled.
			showSearchKey = intent.getBooleanExtra("isshowsearchkey", true);
		}
		onPreLoad();
	}
	
	@Override
	protected void onPreLoad() {
		searchHotlayout = (FlowLayout) findViewById(R.id.hotsearch);
		deleteEdtBtn = (ImageButton) findViewById(R.id.delete_btn);
		editText = (EditText) findViewById(R.id.edt_mysearch);
		historyLayout = (FlowLayout) findViewById(R.id.history_fl);
		refreshView = (PullToRefreshView) findViewById(R.id.search_pullToRefreshView);
		submitBtn = (TextView) findViewById(R.id.text_btn_search);
		// Built in code once and reused; loadHistory adds it back as the last child of
		// historyLayout after every rebuild.
		clearHistoryText = new TextView(this);
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadHistory();
				fetchHotPush();
				// The refresh is marked finished right away, but fetchHotPush is asynchronous, so
				// hot keywords can appear after the header has closed.
				refreshView.setOnHeaderRefreshFinish();
			}
		});

		submitBtn.setOnClickListener(new MySearchButtonClick());

		editText.setOnEditorActionListener(new MySearchEditorActionListener());

		deleteEdtBtn.setOnClickListener(new ClearTextClick());
		final View setbt = findViewById(R.id.btn_back);
		setbt.setVisibility(View.VISIBLE);
		setbt.setOnClickListener(new FinishClick());
		clearHistoryText.setOnClickListener(new ClearHistoryClick());
		refreshView.init();
		if (showSearchKey) {
			// With an empty stored default the field is set to "" and the cursor is left alone.
			String text = ParamTable.getString(MySearch.this, ParamTable.ParamKey.defaultSearch, "");
			editText.setText(text);
			if (!TextUtils.isEmpty(text)) {
				// put the cursor after the prefilled keyword
				Editable editable = editText.getText();
				Selection.setSelection(editable, editable.length());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is rebuilt on every resume, so a keyword saved by doSearch is shown when the
		// user comes back from the results screen.
		loadHistory();
	}

	/**
	 * Reloads the history list from the DAO, then redraws one inflated item per keyword, followed
	 * by the clear-history label.
	 */
	public void loadHistory() {
		if (mListSearchHistory != null) {
			mListSearchHistory.clear();
			mListSearchHistory.addAll(SearchHistoryDao.getSearchHistory(this, historyMax));
		}
		// This also detaches clearHistoryText, so adding that same view again below does not fail
		// for already having a parent.
		historyLayout.removeAllViews();
		// With no history, neither keyword items nor the clear label are shown.
		if (mListSearchHistory.size() == 0) {
			return;
		}
		LinearLayout.LayoutParams params;
		for (int i = 0; i < mListSearchHistory.size(); i++) {
			View view = inflater.inflate(R.layout.history_text, null);
			TextView tvSearchKeyWord = (TextView) view.findViewById(R.id.history_item);
			tvSearchKeyWord.setText(mListSearchHistory.get(i));

			// A tap on a history item searches without saving, so the stored history is not
			// changed.
			view.setOnClickListener(new HistoryKeywordClick(tvSearchKeyWord));
			historyLayout.addView(view);
		}

		if (mListSearchHistory.size() > 0) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			clearHistoryText.setText("清除搜索记录");
			clearHistoryText.setTextSize(18);
			clearHistoryText.setLayoutParams(params);
			clearHistoryText.setGravity(Gravity.CENTER_HORIZONTAL);
			historyLayout.addView(clearHistoryText);
		}

	}

	public void loadHotSearch() {

		searchHotlayout.removeAllViews();
		for (int i = 0; i < mListSearchHot.size(); i++) {
			if (mListSearchHot.size() == 0) {
				return;
			}
			View view = inflater.inflate(R.layout.search_hot_text, null);
			TextView tvSearchKeyWord = (TextView) view.findViewById(R.id.search_data);
			tvSearchKeyWord.setText(mListSearchHot.get(i));
			tvSearchKeyWord.setOnClickListener(new HotKeywordClick(tvSearchKeyWord));
			searchHotlayout.addView(view);
		}
	}

	private class MySearchKeywordsResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			try {
				// Only a "code" of "success" counts; for anything else the server's "msg" is shown
				// as a toast and the hot list stays as it was.
				if (!"success".equals(json.getString("code"))) {
					ToastUtil.showToast(getApplicationContext(), json.getString("msg"));
					return;
				}
				json = json.getJSONObject("data");
				// The keywords are the string array at data.btoptoken, converted by Gson into an
				// ArrayList<String>.
				ArrayList<String> arrKey = new Gson().fromJson(json.getJSONArray("btoptoken").toString(),
						new TypeToken<ArrayList<String>>() {
						}.getType());
				// A null or empty array keeps the previous hot keywords and their views.
				if (arrKey == null || arrKey.size() == 0)
					;
				else {
					mListSearchHot = arrKey;
					loadHotSearch();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	final void fetchHotPush() {
		String url;
		url = "http://api.example/search/index/hotpush";
		ApiClient.getInstance().postEncrypted(this, url, new MySearchKeywordsResponseHandler());
	}

	private class HotKeywordClick implements OnClickListener {
		TextView tv;

		public HotKeywordClick(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			// Hot keywords are searched as they are shown and are not added to history.
			doSearch(tv.getText().toString(), false);
		}
	}

	private class HistoryKeywordClick implements OnClickListener {
		TextView tv;

		public HistoryKeywordClick(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			doSearch(tv.getText().toString(), false);
		}
	}

	private class ClearTextClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Text made only of whitespace counts as empty and is left in place.
			if (editText.getText().toString().trim().length() != 0) {
				editText.getText().clear();
			}
		}
	}

	private class FinishClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class MySearchButtonClick implements OnClickListener {
		@Override
		public void onClick(View v) {

			String keyword = editText.getText().toString().trim();
			doSearch(keyword, true);

		}
	}

	private class MySearchEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only action ids 0 and 3 start a search, and the search consumes the action so the
			// editor sends no Enter key that would search again; other actions go on to the editor.
			if ((actionId == 0 || actionId == 3) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
				String keyword = editText.getText().toString().trim();
				doSearch(keyword, true);
				return true;
			}
			return false;
		}
	}

	private class ClearHistoryClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// After the DAO clears the history, the rebuild removes every item and the clear label
			// as well.
			SearchHistoryDao.clearSearchHistory(MySearch.this);
			loadHistory();
		}
	}

	public String escapeUnicode(String input) {
		if (input == null) {
			input = "";
		}

		StringBuffer sb = new StringBuffer(1000);
		String unicode = null;
		sb.setLength(0);
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			sb.append("\\u");
			unicode = Integer.toHexString(c >>> 8);
			if (unicode.length() == 1) {
				sb.append("0");
			}
			sb.append(unicode);
			unicode = Integer.toHexString(c & 0xFF);
			if (unicode.length() == 1) {
				sb.append("0");
			}
			sb.append(unicode);
		}
		return new String(sb);
	}

	private void doSearch(String keyword, boolean isSaveSearchHistory) {
		// Keywords typed in the box arrive trimmed; history and hot taps pass the shown text as it
		// is.
		if (keyword.isEmpty()) {
			ToastUtil.showToast(getApplicationContext(), "请输入搜索内容");
		} else {
			new StringBuilder().append(escapeUnicode(keyword));

			// Only searches typed in the box are saved, with historyMax passed as the limit.
			if (isSaveSearchHistory) {
				saveHistory(keyword);
			}

			Intent intent = new Intent(this, SearchResultAct.class);
			// The results screen receives the raw keyword under the "searchkey" extra.
			intent.putExtra("searchkey", keyword);
			startActivity(intent);
		}
	}

	private void saveHistory(String text) {
		SearchHistoryDao.addSearchHistory(MySearch.this, text, historyMax);
	}

}
