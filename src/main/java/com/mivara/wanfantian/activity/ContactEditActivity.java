/*
 * Edits a contact passed as a Parcelable "bean": the name and phone fields are prefilled from it,
 * and ContactSaveClickListener is given the bean and both fields. updateContact checks that
 * neither value is empty, then posts them with the contact's id to the same endpoint the add
 * screen uses.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactEditActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit);
		// The caller must supply the bean; its name and phone are read immediately.
		final ContactBean bean = (ContactBean) this.getIntent().getParcelableExtra("bean");
		
		TextView tvTitle = (TextView) this.findViewById(R.id.action_bar_title);
		tvTitle.setText("修改联系人");
		
		View btnBackView = this.findViewById(R.id.btn_back);
		btnBackView.setVisibility(View.VISIBLE);
		btnBackView.setOnClickListener(new ContactEditCloseListener(this));
		
		final EditText nameEdit = (EditText)this.findViewById(R.id.edt_name);
		final EditText phoneEdit = (EditText)this.findViewById(R.id.edt_phone);
		
		nameEdit.setText(bean.getName());
		phoneEdit.setText(bean.getPhone());
		findViewById(R.id.btn_submit).setOnClickListener(
		new ContactSaveClickListener(this, bean, nameEdit, phoneEdit));
	}
	
	/**
	 * The name is checked first, so with both fields empty only the name prompt shows. Params are
	 * built up front but sent only when both fields are filled.
	 */
	final void updateContact(int id, String name, String phone) {
		String url = "http://api.shop.example/user/phone/editphone";
		JSONObject params = new JSONObject();
		try {
			params.put("uid", ParamTable.getString(this,
					ParamTable.ParamKey.UID, "0"));
			params.put("id", id);
			params.put("name", name);
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.input_name_text);
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.input_contact_phonenum_text);
		} else {
			showLoading();
			ApiClient.getInstance().postJson(this, url, params,new ContactEditResponseHandler(this));
		}
	}

}
