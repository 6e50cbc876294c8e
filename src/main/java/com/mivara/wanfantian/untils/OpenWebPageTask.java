/*
 * Works out an id and a numeric type for a page. It passes them, with the title, image, url and
 * desc, to the WebJsInterface's progressDialog, choosing the open call by type.
 */
package com.mivara.wanfantian.untils;

import android.net.Uri;
import android.text.TextUtils;

class OpenWebPageTask implements Runnable {

	final WebJsInterface instance;

	final String title, image, url, typeCode;

	final String desc;

	OpenWebPageTask(WebJsInterface instance,

	String url, String typeCode, String title, String image, String desc) {

		this.instance = instance;

		this.url = url;

		this.typeCode = typeCode;

		this.title = title;

		this.image = image;

		this.desc = desc;

	}

	@Override
	public void run() {
		int type = 0;
		String id = null;

		try {

			try {
				// A url whose query has id=7 gives 7; a missing id or a parse failure falls back
				// to the interface's own url field.
				id = Uri.parse(url).getQueryParameter("id");
			} catch (Exception e) {
			}

			if (TextUtils.isEmpty(id)) {

				id = instance.url;

			}

			// A null or non-numeric typeCode throws here, leaving type 0 and so the case-0 call.
			type = Integer.parseInt(typeCode);

		} catch (Exception e) {

		}

		// Types map to open codes 1→1, 2→0, 3→4 and 4→2; case 0 uses the overload that takes the
		// web view, and any other type does nothing.
		switch (type) {

			case 0:

				instance.progressDialog.open(instance.webView,

						this.title, this.image, desc, url,

						id, "webview");

				break;

			case 1:

				instance.progressDialog.open(1, id, "webview",

				title, image, url, desc);

				break;

			case 2:

				instance.progressDialog.open(0, id, "webview",

				title, image, url, desc);

				break;

			case 3:

				instance.progressDialog.open(4, id, "webview",

				title, image, url, desc);

				break;

			case 4:

				instance.progressDialog.open(2, id, "webview",

				title, image, url, desc);

				break;

			default:

				break;

		}

	}

}
