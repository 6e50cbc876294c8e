/*
 * Collects a contact's name and phone, either typed in or prefilled from the device address book,
 * and posts them to the server under the stored user id. The caller's contact list arrives under
 * "list" and is used only to refuse a phone number already on it. The address-book button starts
 * an ACTION_PICK on request 1. onActivityResult then reads the chosen contact's display name, and
 * readPhoneNumber queries its first phone row to fill the fields.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAddActivity extends BaseActivity implements
	View.OnClickListener {
	
    EditText nameEdit;
    EditText phoneEdit;
    Button submitButton;
    /**
     * Supplied by the caller and iterated by addContact on every submit that has both a name and a
     * phone.
     */
    ArrayList contacts;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.contact_add);
    	
    	contacts = this.getIntent().getParcelableArrayListExtra("list");
    	
    	onPreLoad();
    }
    
    @Override
    protected void onPreLoad() {
    	submitButton = (Button) this.findViewById(R.id.btn_submit);
    	submitButton.setOnClickListener(this);
    	
    	TextView tvTitle = (TextView) this.findViewById(R.id.action_bar_title);
		tvTitle.setText("添加联系人");

		View btnBackView = this.findViewById(R.id.btn_back);
		btnBackView.setOnClickListener(this);
		btnBackView.setVisibility(View.VISIBLE);

		this.findViewById(R.id.btn_add).setOnClickListener(this);
		
		nameEdit = (EditText) this.findViewById(R.id.edt_username);
	    phoneEdit = (EditText) this.findViewById(R.id.edt_phone);
    }
    
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.btn_submit:
    		String name = nameEdit.getText().toString();
    		String phone = phoneEdit.getText().toString();
    		addContact(name, phone);
    		break;
    	case R.id.btn_back:
    		this.finish();
    		break;
    	case R.id.btn_add:
    		// Opens the system contact picker, whose answer returns with request code 1.
    		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    		startActivityForResult(intent, 1);
    		break;
    	}
    }
    
    /**
     * Checks run in order: empty name, then empty phone, then a phone equal to an existing
     * contact's. That comparison is exact, so "123" and " 123" count as different. Only input that
     * passes all three shows loading and is sent; params are built first but used only then.
     */
    private void addContact(String name, String phone) {
		String url = "http://api.shop.example/user/phone/editphone";
		JSONObject params = new JSONObject();
		try {
			params.put("uid", ParamTable.getString(this,
					ParamTable.ParamKey.UID, "0"));
			params.put("name", name);
			params.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.input_name_text);
		} else if (!TextUtils.isEmpty(phone)) {
			for (Object object : contacts) {
				ContactBean bean = (ContactBean) object;
				if (bean.getPhone().equals(phone)) {
					ToastUtil.showToast(this, R.string.add_text);
					return;
				}
				
			}
			showLoading();
			ApiClient.getInstance().postJson(this, url, params,new ContactAddResponseHandler(this));
		} else {
			ToastUtil.showToast(this, R.string.input_contact_phonenum_text);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cursor cursor = null;
		switch (requestCode) {
		case 1:
			// A cancelled pick leaves both fields as they were.
			if(resultCode == Activity.RESULT_OK){  
	            Uri contactData = data.getData();
	            if(contactData != null) {
	            	try {
	            		cursor = this.getContentResolver().query(contactData, null, null, null, null);	            		
	            		// Only the first row is read. Any exception while reading is swallowed,
	            		// leaving the fields unchanged, and the cursor is closed either way.
	            		if (cursor != null && cursor.getCount() != 0) {
	            			cursor.moveToFirst();
		            		String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
		            		String phone = readPhoneNumber(cursor);
		            		nameEdit.setText(name);
		            		phoneEdit.setText(phone);
	            		}
					} catch (Exception e) {
						// 读取联系人失败时忽略
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
             
	            }
			}
			break;
		}
	}
    
   /**
    * Returns the first matching phone row's number, or "" when the contact has no phone number or
    * no row matches; surrounding spaces are trimmed either way.
    */
   private String readPhoneNumber(Cursor cursor) {
    	String phoneNumber = "";
    	if (cursor
				.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

			// The contact's _ID selects its rows in the phone table.
			String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phoneCursor = this.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { contactID }, null);
			if (phoneCursor.moveToFirst()) {
				final int phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				phoneNumber = phoneCursor.getString(phoneIndex);

				if (!phoneCursor.isClosed()) {
					phoneCursor.close();
				}
			}
		}
    	return phoneNumber.trim();
    }

}
