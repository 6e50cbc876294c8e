/*
 * Lists stored error log entries from DbUtils and lets each entry's text be copied to the
 * clipboard. onCreate sets up the title bar, turns off the PullToRefreshView header and footer,
 * attaches LogAdapter and loads records once. onFooterRefresh does nothing, so the list changes
 * only through loadErrorLogs. Each row shows a record's content and timestamp and hands the record
 * to a copy-button listener.
 */
package com.mivara.wanfantian.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.DbUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Functions：错误日志
 */


public class LogAct extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener {

    private TextView titleText = null;
    private View backButton = null;
    private PullToRefreshView refreshView = null;
    private ListView listView = null;
    private LogAdapter adapter = null;
    private LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_main);
        inflater = getLayoutInflater();
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new LogActCloseListener(this));
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("错误日志");
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        // Both are called with false before the footer listener is set.
        refreshView.setHeadEndber(false);
        refreshView.setFootEndber(false);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView1);
        adapter = new LogAdapter();
        listView.setAdapter(adapter);
        loadErrorLogs();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    public void loadErrorLogs() {
        // A null result leaves the current list as it is; otherwise the adapter's contents are
        // replaced, not appended to.
        List records = DbUtils.queryRecords(this, Integer.MAX_VALUE, 100);
        if (records != null) {
            adapter.clear();
            adapter.addAll(records);
        }
    }

    /**
     * Null or empty content is ignored with no toast; any exception from the clipboard service is
     * logged and swallowed. The text ClipboardManager used here stores plain text only.
     */
    public void copyToClipboard(String content) {
        try {
            if (content != null && !TextUtils.isEmpty(content)) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(content);
                ToastUtil.showToast(LogAct.this, "已成功复制到剪贴板！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LogAdapter extends BaseListAdapter {
        final LogAct logActivity = LogAct.this;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row inflates log_item and caches its views in a ViewHolder
            // tag, while a reused row takes the holder back from its tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.log_item, null);
                viewHolder.errorText = (TextView) convertView.findViewById(R.id.error_text);
                viewHolder.errorDate = (TextView) convertView.findViewById(R.id.error_date);
                viewHolder.copyButton = convertView.findViewById(R.id.copy_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DbUtils.CacheRecord record = (DbUtils.CacheRecord) getItem(position);
            if (record != null) {
                viewHolder.errorText.setText(record.content);
                // Set on every bind, because a recycled row would otherwise keep the listener, and
                // so the record, of the row it showed before.
                viewHolder.copyButton.setOnClickListener(new LogItemClickListener(this, record));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Date reads record.timestamp as epoch milliseconds, and the row shows it to the
                // minute in the default time zone.
                viewHolder.errorDate.setText(sdf.format(new Date(record.timestamp)));
            }
            return convertView;
        }

        class ViewHolder {
            TextView errorText;
            TextView errorDate;
            View copyButton;
        }
    }
}
