/*
 * Exercises the order form's contact picker, the contact manager, and the add and edit screens,
 * each reached from the order form of goods 1. orderForm builds a logged-in buyer through
 * TicketJobsTest, puts a second contact straight into the server state, and waits until the form
 * shows the first contact. select and manage then open the picker and the manager on top of it.
 * Results are checked against the server's contacts, read as "name:phone" strings, and results
 * between screens are delivered with TicketJobsTest.giveBack. PhoneBook answers the contacts
 * queries made when a contact is picked from the address book.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.ContactBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import server.State;

/** Order contact jobs (C1–C4), reached from the order form as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@Before
	public void freshDevice() throws Exception {
		// Each test starts from an empty device and server state.
		TestHost.reset();
	}

	/** The names of the server's contacts of the phone's account. */
	static List<String> contacts(String phone) throws Exception {
		State st = TestHost.server().state;
		synchronized (st) {
			// findFirst().get() throws if no user has this phone, so the phone must belong to a
			// registered account. That user's contacts are returned as "name:phone" in the map's
			// iteration order.
			int uid = st.users.values().stream().filter(x -> phone.equals(x.optString("phone"))).findFirst().get().getInt("uid");
			return st.contacts.values().stream().filter(c -> c.optInt("uid") == uid).map(c -> c.optString("name") + ":" + c.optString("phone"))
					.collect(Collectors.toList());
		}
	}

	/** The order form of goods 1 for a logged-in buyer with two contacts, its first one filled in. */
	static ActivityConfirm orderForm(String phone) throws Exception {
		TicketJobsTest.buyer(phone);
		State st = TestHost.server().state;
		synchronized (st) {
			// Looks up the contact stored under the phone's digits after the first five, e.g.
			// "13814100001" gives key 4100001, which this code expects to be the buyer's first
			// contact.
			JSONObject first = st.contacts.get(Integer.parseInt(phone.substring(5)));
			// Adding 500000 to that contact's id gives a separate key, e.g. 4100001 becomes
			// 4600001. The new contact copies the uid, so it belongs to the same buyer. Its phone
			// 13900001111 is the one c3 types to test the duplicate check.
			int id = first.getInt("id") + 500000;
			st.contacts.put(id, new JSONObject().put("id", id).put("uid", first.getInt("uid")).put("name", "李小红").put("phone", "13900001111"));
		}
		CouponDetailExActivity detail = TicketJobsTest.goods("1");
		// Touching submit opens the order form. The wait below holds until the first contact has
		// been loaded into it.
		TicketJobsTest.touch(detail.submitButton);
		ActivityConfirm confirm = TicketJobsTest.next(detail, ActivityConfirm.class);
		assertTrue(TestHost.runUntil(() -> "王小明".equals(TicketJobsTest.text(confirm, R.id.tv_contact_name)), 10000));
		return confirm;
	}

	static ContactSelect select(ActivityConfirm confirm) throws Exception {
		confirm.findViewById(R.id.tv_change).performClick();
		return TicketJobsTest.next(confirm, ContactSelect.class);
	}

	static ContactManage manage(ContactSelect select) throws Exception {
		select.findViewById(R.id.ibtn_right).performClick();
		ContactManage manage = TicketJobsTest.next(select, ContactManage.class);
		// Waits until the manager has loaded both contacts from the server before returning it.
		assertTrue(TestHost.runUntil(() -> manage.adapter.getCount() == 2, 10000));
		return manage;
	}

	@Test
	public void c1_chooseOrderContact() throws Exception {
		ActivityConfirm confirm = orderForm("13814100001");
		ContactSelect select = select(confirm);
		ListView list = (ListView) select.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second contact, the one orderForm added.
		list.performItemClick(null, 1, 1);
		select.findViewById(R.id.btn_back).performClick();
		// Delivers the picker's result to the order form with result code 0, after which the form
		// shows the chosen contact.
		TicketJobsTest.giveBack(confirm, select, 0);
		assertEquals("李小红", TicketJobsTest.text(confirm, R.id.tv_contact_name));
		assertEquals("13900001111", TicketJobsTest.text(confirm, R.id.tv_contact_phone));
	}

	@Test
	public void c2_listAndDeleteContacts() throws Exception {
		ActivityConfirm confirm = orderForm("13814100002");
		ContactSelect select = select(confirm);
		ContactManage manage = manage(select);
		ListView list = (ListView) manage.findViewById(R.id.listView1);
		// Lays out the list's rows, so getChildAt(1), the second row, exists.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.btn_del).performClick();
		// The count drops to 1 once the server confirms the delete, and only the buyer's original
		// contact remains there.
		assertTrue(TestHost.runUntil(() -> manage.adapter.getCount() == 1, 10000));
		assertEquals(List.of("王小明:13814100002"), contacts("13814100002"));
		// back on the picker, the list is the one left
		manage.finish();
		TicketJobsTest.giveBack(select, manage, 0);
		assertEquals(1, ((ListView) select.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	/** The phone's address book with one contact, as the contacts provider answers. */
	public static class PhoneBook extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c;
			// Requests under /data/phones, the path of Phone.CONTENT_URI, get one mobile number
			// padded with spaces, which c3 expects trimmed. Every other query gets one contact
			// with id 7 and a phone flag of 1.
			if (uri.getPath().startsWith("/data/phones")) {
				c = new android.database.MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
				c.addRow(new Object[] {" 13900004444 ", Phone.TYPE_MOBILE});
			} else {
				c = new android.database.MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {7, "赵六", 1});
			}
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void c3_addContactTypedOrPicked() throws Exception {
		ContactManage manage = manage(select(orderForm("13814100003")));
		manage.findViewById(R.id.btn_submit).performClick();
		Activity add = TestHost.startNext();
		assertEquals(ContactAddActivity.class, add.getClass());
		EditText name = (EditText) add.findViewById(R.id.edt_username), phone = (EditText) add.findViewById(R.id.edt_phone);
		// typed: a phone already in the list is refused on the device, a new one is added
		name.setText("张三");
		// 13900001111 is the second contact's phone, so the add screen refuses it on the device
		// and stays open.
		phone.setText("13900001111");
		add.findViewById(R.id.btn_submit).performClick();
		assertFalse(add.isFinishing());
		phone.setText("13900002222");
		add.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(add::isFinishing, 10000));
		assertTrue(contacts("13814100003").contains("张三:13900002222"));

		// picked from the phone's contacts
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// A new add screen from the same intent, since the first one finished.
		Activity pick = Robolectric.buildActivity(ContactAddActivity.class, add.getIntent()).setup().get();
		pick.findViewById(R.id.btn_add).performClick();
		// btn_add launches an ACTION_PICK for a result. The reply below returns a contacts URI
		// ending in 7, the id PhoneBook answers with.
		Intent asked = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(pick).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("赵六", ((EditText) pick.findViewById(R.id.edt_username)).getText().toString());
		// The padded number arrives trimmed.
		assertEquals("13900004444", ((EditText) pick.findViewById(R.id.edt_phone)).getText().toString());
		pick.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(pick::isFinishing, 10000));
		assertTrue(contacts("13814100003").contains("赵六:13900004444"));
	}

	@Test
	public void c4_editContact() throws Exception {
		ContactManage manage = manage(select(orderForm("13814100004")));
		ListView list = (ListView) manage.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		// front is the clickable face of a row. Row 1 opens the editor for the second contact,
		// with its name filled in.
		list.getChildAt(1).findViewById(R.id.front).performClick();
		Activity edit = TestHost.startNext();
		assertEquals(ContactEditActivity.class, edit.getClass());
		assertEquals("李小红", ((EditText) edit.findViewById(R.id.edt_name)).getText().toString());
		((EditText) edit.findViewById(R.id.edt_phone)).setText("13900003333");
		edit.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(edit::isFinishing, 10000));
		// The edit keeps the name and changes only the phone on the server.
		assertTrue(contacts("13814100004").contains("李小红:13900003333"));
	}
}
