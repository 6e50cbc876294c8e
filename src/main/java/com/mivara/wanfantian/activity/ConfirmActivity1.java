/*
 * Pays for an order passed in under "orderinfo": it shows the order number, item, quantity, total
 * and contact, then on submit takes the payment path of whichever radio button is checked. The
 * Alipay and bank paths post the order number with a paytype to the same endpoint, each with its
 * own response handler, and startUnionPay launches the UnionPay plugin with a transaction number.
 * Payment results come back through onActivityResult. On success it posts a PaySuccessEvent, sets
 * a buttontype 0 result, closes the screen and reports the payment to the server. finish always
 * returns result code 1, with buttontype 1 when no payment succeeded.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.OrderInfo;
import com.mivara.wanfantian.event.PaySuccessEvent;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 *
 */
public class ConfirmActivity1 extends BaseActivity implements View.OnClickListener {
    OrderInfo orderInfo;
    private final String payMode = "00";

    private TextView orderSnView; //订单号
    private TextView titleView;//商品标题
    private TextView priceView;//商品价格
    private TextView numView;//购买的份数
    private TextView totalPriceView;//总价格
    private TextView nameView;//姓名
    private TextView phoneView;//电话
    private RadioButton alipayRadio;// 支付宝支付
    private RadioButton bankRadio;// 银联支付
    private RadioButton weixinRadio;// 微信支付

    // resultIntent是最后会返回给上层Activity的内容
    Intent resultIntent = null;
    Handler handler = new ConfirmPayHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_activity1);
        // Views must be found before bindOrderInfo writes to them, hence this order.
        onPreLoad();

        // The caller must supply an OrderInfo under "orderinfo"; bindOrderInfo and finish both
        // dereference it.
        orderInfo = (OrderInfo) this.getIntent().getSerializableExtra("orderinfo");
        bindOrderInfo();

    }

    @Override
    protected void onPreLoad() {
        TextView tvTitle = (TextView) this.findViewById(R.id.action_bar_title);
        tvTitle.setText("支付订单");
        View btnBackView = this.findViewById(R.id.btn_back);
        btnBackView.setOnClickListener(this);
        btnBackView.setVisibility(View.VISIBLE);

        orderSnView = (TextView) findViewById(R.id.tv_order_sn);
        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        numView = (TextView) findViewById(R.id.tv_num);
        totalPriceView = (TextView) findViewById(R.id.tv_price_total);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        findViewById(R.id.btn_submit).setOnClickListener(this);


        alipayRadio = (RadioButton)findViewById(R.id.rbtn_zhifubao);
        bankRadio = (RadioButton)findViewById(R.id.rbtn_bankPay);
        weixinRadio = (RadioButton)findViewById(R.id.rbtn_weixin);
    }


    protected void bindOrderInfo() {
        CouponItem2 bean = orderInfo.getCoupon();

        orderSnView.setText(orderInfo.getOrderSn());
        titleView.setText(bean.getTitle());
        priceView.setText(bean.getPriceText());
        // Shown as "x" followed by the count, for example "x3".
        numView.setText("x" + (orderInfo.getNumber() + ""));
        // The total is the quantity times the coupon's price string: 3 at "9.90" shows "¥29.70".
        totalPriceView.setText(String.format("¥%.2f", orderInfo.getNumber()
                * Double.parseDouble(bean.getPrice())));
        nameView.setText(orderInfo.getName());
        phoneView.setText(orderInfo.getPhone());


    }


    @Override
    public void finish() {
        // With no stored result, as after back or a failed payment, a default is built with the
        // order number and buttontype 1. A successful payment sets resultIntent first, so its
        // buttontype 0 survives.
        if (resultIntent == null) {
            resultIntent = new Intent();
            resultIntent.putExtra("rid", orderInfo.getOrderSn());
            resultIntent.putExtra("buttontype", 1);
        }
        setResult(1, resultIntent);
        super.finish();
    }

    private void payByAlipay() {
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("order_sn",
                    orderInfo.getOrderSn());
            params.put("paytype", "1");// 支付方式1支付宝，2银联
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this,
                "http://api.shop.example/pay/index/alipay", params, new PayResponseHandler(this));
    }

    // 将支付成功的消息通知服务器
    final void notifyServer(String order_sn) {
        // Reports the order as paid with pay_status 1; the reply goes to NoDataResponseHandler.
        JSONObject params = new JSONObject();
        try {
            params.put("order_sn", order_sn);
            params.put("pay_status", 1);// 1支付成功
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under the application context: finish() cancels this screen's requests on another thread.
        ApiClient.getInstance().postJson(getApplicationContext(), "http://api.shop.example/pay/notify/index", params,
                new NoDataResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                pay();
                break;
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    public void payByBank() {
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("order_sn",
                    orderInfo.getOrderSn());
            // Posts to the same endpoint as the Alipay path; only paytype 2 and the
            // ConfirmPayTnHandler differ.
            params.put("paytype", "2");// 支付方式1支付宝，2银联
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this,
                "http://api.shop.example/pay/index/alipay", params, new ConfirmPayTnHandler(this));

    }

    // 只准备参数，不发送请求
    public void payByWeixin() {
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("order_sn",
                    orderInfo.getOrderSn());
            params.put("paytype", "1");// 支付方式1支付宝，2银联
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * If none of the three buttons is checked, tapping submit does nothing.
     */
    public void pay() {
        if (alipayRadio.isChecked()) {// 如果用户选择了支付宝支付方式
            payByAlipay();
        } else if (bankRadio.isChecked()) {
            payByBank();
        } else if(weixinRadio.isChecked()){
            payByWeixin();
        }
    }

    /**
     * 启动银联支付
     *
     * @param context 用于启动银联支付的Activity
     * @param tn      从后台获取的支付流水号
     * @param mode    支付环境
     */
    public void startUnionPay(Activity context, String tn, String mode) {
        // Hands the transaction number and mode straight to UPPayAssistEx, with PayActivity as the
        // plugin screen.
        UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn,
                mode);
    }

    // 处理支付宝和银联支付结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored without any message. pay_result is compared
        // case-insensitively, so "SUCCESS" also counts as success.
        if (data != null) {
            String retMsg = "";
            /** 支付结果返回值 */
            String result = data.getExtras().getString("pay_result");// 支付宝和银联支付返回的是这个
            if (result.equalsIgnoreCase("success")) {
                retMsg = getString(R.string.pay_success_text);
                // 通知支付成功
                EventBus.getDefault().post(new PaySuccessEvent(orderInfo.getOrderSn()));
                // 给出提示信息
                ToastUtil.showToast(this, retMsg);
                // 设置返回结果
                Intent intent = new Intent();
                intent.putExtra("rid", orderInfo.getOrderSn());
                intent.putExtra("buttontype", 0);
                // Stored before finish() so that finish keeps this intent instead of building its
                // buttontype 1 default.
                resultIntent = intent;

                finish();

                notifyServer(orderInfo.getOrderSn());
            } else {
                // Only fail and cancel are mapped to message strings.
                if (result.equalsIgnoreCase("fail")) {
                    retMsg = getString(R.string.pay_failure_text);
                } else if (result.equalsIgnoreCase("cancel")) {
                    retMsg = getString(R.string.user_canncel_pay_text);
                }
                ToastUtil.showToast(this, retMsg);
            }
        }
    }
}
