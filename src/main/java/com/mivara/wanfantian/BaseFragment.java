/*
 * Base fragment that reacts to a 401 status from a request by asking the user to log in again from
 * the hosting activity. It passes false when that host is MainActivity and true otherwise, and it
 * ignores other status codes.
 */
package com.mivara.wanfantian;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.UserApi;

public class BaseFragment extends Fragment {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	protected void handleRequestError(LoadState loadState, int statusCode) {
		if (statusCode == 401) {
			// getActivity is null if detached; there is then no context to prompt in.
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			// This follows the same MainActivity rule as BaseActivity.handleResult.
			if (activity instanceof MainActivity) {
				UserApi.confirmLogout(activity,
						getString(R.string.relogin_text), false);
			} else {
				UserApi.confirmLogout(activity,
						getString(R.string.relogin_text), true);
			}
		}
	}

}
