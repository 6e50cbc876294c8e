/*
 * Handles the reply to creating an order on ConfirmActivity. Status 0 shows the server message.
 * Any other status opens ConfirmActivity1 for payment with an OrderInfo that wraps the order
 * number, the product, and the goods id, quantity and address id. Both callbacks clear the
 * activity's paying flag and close the loading indicator, so the user can submit again.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.OrderInfo;
import com.mivara.wanfantian.untils.ToastUtil;

class OrderCreateHandler extends TextHttpResponseHandler {

    final ConfirmActivity activity;
    /**
     * Goods id, quantity and address are captured when the request is made, so later edits on the
     * screen do not change the order passed on.
     */
    final String goodsId;
    final int quantity;
    final String addressId;

    OrderCreateHandler(ConfirmActivity outerThis, String gid, int qty, String address) {
        activity = outerThis;
        goodsId = gid;
        quantity = qty;
        addressId = address;
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String response) {

        try {
            JSONObject data = new JSONObject( response )
                    .getJSONObject( "response_params" );
            // A missing status, message or order_sn throws and lands in the catch, which shows the
            // retry toast.
            if ((data.getInt( "status" )) == 0) {
                ToastUtil.showToast( activity, data.getString( "message" ) );
            } else {
                // 支付
                String ordersn = data.getString( "order_sn" );
                OrderInfo orderinfo = new OrderInfo();
                orderinfo.setProduct( activity.orderBean );
                orderinfo.setOrderSn( ordersn );
                orderinfo.setGoodsId( goodsId );
                orderinfo.setQuantity( quantity );
                orderinfo.setAddressId( addressId );
                Intent intent = new Intent();
                intent.putExtra( "orderinfo", orderinfo );
                intent.setClass( activity, ConfirmActivity1.class );
                // Request code 1 marks the payment screen's result.
                activity.startActivityForResult( intent, 1 );
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            ToastUtil.showToast( activity, "订单提交失败，请重试" );
        }
        activity.paying = false;// 无论成功还是失败都可以再次请求
        activity.dismissLoading();
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        // An HTTP failure shows no toast; it only unlocks the submit and closes loading.
        activity.paying = false;// 无论成功还是失败都可以再次请求
        activity.dismissLoading();
    }
}
