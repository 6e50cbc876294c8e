/*
 * Screen where the user types a signature and posts it, together with the stored uid, as JSON
 * through ApiClient; EditSignResponseHandler receives the trimmed text. The system back key asks
 * before discarding non-blank text, while the toolbar back button finishes at once.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置签名的页面
 */
public class EditSignActivity extends BaseActivity implements View.OnClickListener {
	private View backButton = null;
	private View rightButton = null;
	private EditText nameEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_main);
		onPreLoad();
	}

	/**
	 * 如果输入不为空时，弹出询问框，询问是否放弃修改
	 */
	@Override
	public void onBackPressed() {
		// Whitespace-only input counts as empty and leaves without asking.
		String name = nameEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			DialogUtils.showConfirmDialog(this, "提示", getString(R.string.give_up_modify_text),
					new EditSignCloseListener(this));
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		rightButton = findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.edt_username);
		nameEdit.setOnEditorActionListener(new EditSignEditorActionListener(
				this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			submitSign();
			break;

		}
	}

	/**
	 * 提交到服务器
	 */
	public void submitSign() {
		String trim = nameEdit.getText().toString().trim();
		// Blank input only shows a toast; nothing is sent.
		if (TextUtils.isEmpty(trim)) {
			ToastUtil.showToast(this, R.string.sign_name_empty_text);
		} else {
			// Loading is shown before the JSON is built; uid falls back to "0" when none is
			// stored.
			showLoading();
			JSONObject param=new JSONObject();
			try{
				param.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
				param.put("sign", trim);
			}catch(JSONException ex){
				ex.printStackTrace();
			}
			ApiClient.getInstance().postJson(this, "http://api.example/user/info/resetNew",param,
					new EditSignResponseHandler(this, trim));
		}
	}

}
