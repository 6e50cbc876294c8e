/*
 * Shows a confirmation screen for the coupon item passed in the launching intent, lets the user
 * choose a quantity and a contact, and submits an order. onCreate finds the views and then
 * requests the user's contacts. parseResponse stores them and calls refreshViews, which fills in
 * the item details, works out maxCount, prefills the first contact and starts the countdown. A
 * single-thread scheduler writes the countdown text into orderBean each second and posts a message
 * to handler; stopTimer ends it at the deadline or on destroy. Contact picks return on request
 * code 0, and a code-1 result for request 1 is passed on to the caller through finish.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ContactBean;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 *
 */
public class ConfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;//商品标题
    private TextView priceView;//商品价格
    private TextView totalPriceView;//总价格
    private TextView nameView;//姓名
    private TextView phoneView;//电话
    private TextView limitNumView;//限制单个用户数量
    private TextView endTimeView;//结束时间
    private TextView residueView;//剩余数量
    CouponItem2 orderBean;
    /**
     * Raw list of ContactBean. It is filled from the server reply and replaced wholesale by the
     * list the picker returns, and its first entry prefills the name and phone.
     */
    private ArrayList contacts = new ArrayList();//联系人列表
    boolean paying = false;//正在提交订单，不能点击提交按钮，放置用户连续点击提交按钮，生成多个订单
    boolean ignoreTextChange = false;
    TextWatcher amountWatcher = new QuantityWatcher(this);
    TextView timeView;//剩余时间
    ImageButton minusButton;
    ImageButton addButton;
    Handler handler = new ConfirmRefreshHandler(this);
    EditText numEdit;
    /**
     * Set in refreshViews to the smaller of the remaining stock and the per-user limit. When the
     * item has no limit (limitNum 0), 99 takes the limit's place.
     */
    int maxCount;//单笔交易的最大数量
    //定时器
    private ScheduledExecutorService scheduler;

    /**
     * Runs on the scheduler's worker thread, so it only updates the bean's text and posts to
     * handler instead of setting timeView itself.
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            synchronized (timeView) {
                long now = System.currentTimeMillis();

                // Past the deadline, formatCountdown shuts the scheduler down from inside this
                // tick, but the message below is still posted once more.
                orderBean.setTimeText(formatCountdown(now, orderBean.getDeadline()));

                handler.obtainMessage().sendToTarget();
            }
        }
    }

    // resultIntent是最后会返回给上层Activity的内容
    int resultCode = 0;
    /**
     * Both stay 0 and null unless onActivityResult receives code 1 for request 1. finish() always
     * returns them, so a plain back press yields code 0 with no data.
     */
    Intent resultIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_activity);
        // The caller must put a CouponItem2 under "bean"; nothing here checks it for null before
        // use.
        orderBean = (CouponItem2) this.getIntent()
                .getSerializableExtra("bean");
        // Must come before loadContacts, because the reply path ends in refreshViews, which writes
        // into the views found in onPreLoad.
        onPreLoad();
        loadContacts();
    }

    @Override
    protected void onPreLoad() {
        TextView tvTitle = (TextView) this.findViewById(R.id.action_bar_title);
        tvTitle.setText("确认订单");

        View btnBackView = this.findViewById(R.id.btn_back);
        btnBackView.setOnClickListener(this);
        btnBackView.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        totalPriceView = (TextView) findViewById(R.id.tv_price_total);
        limitNumView = (TextView) findViewById(R.id.tv_limitnum);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        residueView = (TextView) findViewById(R.id.tv_residue);
        timeView = (TextView) findViewById(R.id.tv_time);
        minusButton = (ImageButton) findViewById(R.id.btn_minus);
        addButton = (ImageButton) findViewById(R.id.btn_add);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.tv_change).setOnClickListener(this);

        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        minusButton.setFocusable(false);
        numEdit = (EditText) this.findViewById(R.id.edt_num);
        // Attached here and detached again in refreshViews when nothing can be bought.
        numEdit.addTextChangedListener(amountWatcher);
    }

    protected void loadContacts() {
        String url = "http://api.shop.example/user/phone";
        JSONObject params = new JSONObject();
        try {
            // The uid falls back to "0" when none is stored.
            params.put(
                    "uid",
                    ParamTable.getString(this, ParamTable.ParamKey.UID,
                            "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postRequest belongs to BaseActivity; this class fills its views only from the
        // parseResponse override.
        this.postRequest(url, params);
    }

    /**
     * Appends one ContactBean per element of response_params. A JSON error stops the loop but
     * keeps the contacts already added, and refreshViews runs either way, so the item details
     * appear even with no contacts.
     */
    @Override
    protected LoadState parseResponse(String data) {
        try {
            JSONObject jsonObejct = new JSONObject(data);
            JSONArray jsonArray = jsonObejct
                    .getJSONArray("response_params");
            int len = jsonArray.length();
            ContactBean bean = null;
            JSONObject object = null;
            for (int i = 0; i < len; i++) {
                bean = new ContactBean();
                object = jsonArray.getJSONObject(i);
                bean.setId(object.getInt("id"));
                bean.setName(object.getString("name"));
                bean.setPhone(object.getString("phone"));
                contacts.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshViews();
        return super.parseResponse(data);
    }


    protected void refreshViews() {
        titleView.setText(orderBean.getTitle());
        priceView.setText(orderBean.getPriceText());
        totalPriceView.setText(orderBean.getPriceText());
        // Residue is a string, so parseInt throws NumberFormatException if it is not a plain
        // integer.
        int residueInt = Integer.parseInt(orderBean.getResidue());
        if (orderBean.getLimitNum() == 0) {
            // With no per-user limit, a residue of 250 gives maxCount 99 and a residue of 5 gives
            // 5.
            maxCount = (residueInt >= 99 ? 99 : residueInt);// 预防出现剩余票数量过大情况
            limitNumView.setText("不限");
        } else {
            // Takes the minimum of residue and limit: residue 10 with limit 3 gives 3, and residue
            // 2 with limit 3 gives 2.
            maxCount = Integer.parseInt(orderBean.getResidue()) > orderBean.getLimitNum() ?
                    orderBean.getLimitNum() :
                    Integer.parseInt(orderBean.getResidue());
            limitNumView.setText(orderBean.getLimitNum() + "");
        }
        if (maxCount == 0) {// 没有可购买的数量时，禁用加按钮和文本输入
            numEdit.setFocusable(false);
            // The watcher is removed before setText("0") so that the forced value does not pass
            // through it.
            numEdit.removeTextChangedListener(amountWatcher);
            numEdit.setText("0");
            addButton.setImageResource(R.drawable.img_bg_jiahao1);
            addButton.setClickable(false);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // getEndTime is read as epoch milliseconds and shown as a date in the device's default
        // time zone.
        endTimeView.setText(sdf.format(new Date(orderBean.getEndTime())));
        residueView.setText(orderBean.getResidue());
        // 开启定时器，更新剩余时间
        startTimer();
        // The first contact, if there is one, is the default until a pick replaces it.
        if (contacts.size() > 0) {
            ContactBean bean = (ContactBean) contacts.get(0);
            nameView.setText(bean.getName());
            phoneView.setText(bean.getPhone());
        }
    }

    // 格式化剩余时间
    private String formatCountdown(long now, long limit) {
        // Splits the remaining milliseconds into whole days, hours, minutes and seconds. An offset
        // of 90,061,000 ms gives 1, 1, 1, 1 and the text "1天 1:01:01", with hours unpadded and
        // minutes and seconds padded to two digits.
        long offset = limit - now;
        long day;
        long hour;
        long minute;
        long second;
        String time = "";
        // A zero or negative offset also stops the timer as a side effect, so ticking ends once
        // the text reads ended.
        if (offset <= 0) {
            stopTimer();
            time = "已结束";
        } else {
            day = offset / 1000 / 60 / 60 / 24;
            hour = (offset - day * 1000 * 60 * 60 * 24) / 1000 / 60 / 60;
            minute = (offset - day * 1000 * 60 * 60 * 24 - hour * 1000 * 60 * 60) / 1000 / 60;
            second = (offset - day * 1000 * 60 * 60 * 24 - hour * 1000 * 60
                    * 60 - minute * 1000 * 60) / 1000;
            time = String.format("%1$s天 %2$s:%3$02d:%4$02d",
                    day,
                    hour,
                    minute,
                    second
            );
        }
        return time;
    }

    /**
     * A residue of 0 only shows a toast. Otherwise the paying flag is checked and set before
     * anything else, so taps while it is true return at once.
     */
    private void submitOrder() {
        if (Integer.parseInt(orderBean.getResidue()) == 0) {
            ToastUtil.showToast(this,
                    R.string.empty_coupon_text);
        } else {
            if (!paying) {
                paying = true;
            } else {
                return;
            }
            showLoading();
            JSONObject params = new JSONObject();
            String nameTxt = nameView.getText().toString();
            String phoneTxt = phoneView.getText().toString();
            // Throws NumberFormatException if the quantity field is empty or not an integer.
            int buyNum = Integer.parseInt(numEdit.getText().toString());
            try {
                params.put("uid",
                        ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
                params.put("paytype", "1");// 支付方式1支付宝，2银联
                params.put("number", buyNum);
                params.put("coupon_id", orderBean.getCouponId());
                params.put("name", nameTxt);
                params.put("phone", phoneTxt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The phone, quantity and name read above go to the response handler as well as into
            // the request.
            ApiClient.getInstance().postJson(this,
                    "https://api.shop.example/pay/index/index", params, new OrderCreateHandler(this, phoneTxt, buyNum, nameTxt));
        }
    }

    @Override
    public void finish() {
        setResult(resultCode, resultIntent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Shuts the scheduler down so no tick keeps posting after the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Parsed before the switch, so every click, back included, needs a numeric quantity field.
        int buyNum = Integer.parseInt(numEdit.getText().toString());
        switch (v.getId()) {
            case R.id.btn_submit:
                submitOrder();
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_minus:
                // The new text passes through amountWatcher while it is attached; this method
                // applies no bound.
                numEdit.setText("" + (buyNum - 1));
                break;
            case R.id.btn_add:
                numEdit.setText("" + (buyNum + 1));
                break;
            case R.id.tv_change:
                intent.setClass(this, ContactSelect.class);
                // The picker gets the current list, and request code 0 routes its answer to the
                // contact branch of onActivityResult.
                intent.putParcelableArrayListExtra("list", contacts);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code-1 result for request 1 is stored as this screen's own result and the screen
        // closes, passing it straight up.
        if (requestCode == 1 && resultCode == 1) {
            this.resultIntent = data;
            this.resultCode = 1;
            finish();
        }
        // On code 1 from the picker, the returned bean, when present, replaces the shown name and
        // phone, and the returned list replaces contacts, so data must be non-null here.
        if (requestCode == 0 && resultCode == 1) {
            ContactBean contact = (ContactBean) data
                    .getParcelableExtra("bean");
            if (contact != null) {
                nameView.setText(contact.getName());
                phoneView.setText(contact.getPhone());
            }
            contacts = data.getParcelableArrayListExtra("list");
        }
    }

    /**
     * 更新总价格
     */
    final void updateTotalPrice() {
        // Multiplies the item's price string by the typed quantity: a price of "12.5" with
        // quantity 3 shows "￥37.50". An empty field leaves the previous total in place.
        String numstr = numEdit.getText().toString();
        if (!TextUtils.isEmpty(numstr)) {
            int qty = Integer.parseInt(numstr);
            double total = Double.parseDouble(orderBean.getPrice()) * qty;
            totalPriceView.setText(String.format("￥%.2f", total));
        }

    }

    public void startTimer() {
        // The null check keeps repeated refreshViews calls from starting a second scheduler. The
        // first tick runs immediately, then once a second.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new CountdownTask(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Clears the field after shutdownNow so a later startTimer can create a fresh scheduler; a
     * second call does nothing.
     */
    public void stopTimer() {
        if (scheduler != null) {
            synchronized (scheduler) {
                if (!scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                    scheduler = null;
                }
            }
        }
    }

}
