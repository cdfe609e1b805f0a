/*
 * Receives the purchase SDK's callbacks and turns them into app-side effects. The init result is
 * formatted as text and posted to the IAPHandler. Billing, query and unsubscribe results are built
 * into a status string, printed to standard output, and followed by dismissing the Skeleton
 * activity's progress dialog. A successful order that carries a Paycode goes through smsOK, which
 * maps the pay code to a Skeleton fee type and posts HANDLER_SEND_SMS_CALLBACK to
 * Skeleton.handler.
 */
package com.wiyun.engine.skeleton;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

    private final String TAG = "tag";

    private Skeleton context;
    private IAPHandler iapHandler;

    /**
     * The context is cast to Skeleton, so passing any other Context throws ClassCastException
     * here; the cast reference is what later dismisses the progress dialog.
     */
    public IAPListener(Context context, IAPHandler iapHandler) {
        this.context = (Skeleton) context;
        this.iapHandler = iapHandler;
    }

    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    // 认证结果
    @Override
    public void onInitFinish(int code) {
        Log.d(TAG, "Init finish, status code = " + code);
        // The message is built on iapHandler with what INIT_FINISH, and its obj carries the reason
        // text for the status code.
        Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
        String result = "初始化结果："+Purchase.getReason(code);
        message.obj = result;
        message.sendToTarget();
    }

    // 单项计费结果
    @Override
    public void onBillingFinish(int code, HashMap info) {
        Log.d(TAG, "billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        iapHandler.obtainMessage(10001);
        // Only codes 102, 104 and 1001 take the success path. There, each info entry (LeftDay,
        // OrderId, Paycode, TradeID, OrderType) is appended in that order, and only if it is
        // non-null and not blank. For example, OrderId "A1" with only Paycode "P" present gives
        // "…订购成功,OrderID ： A1,Paycode:P".
        if ( code == 102 || code == 104 || code == 1001){
            if ( info != null ){
                String leftday = (String) info.get("LeftDay");
                if ( leftday != null && leftday.trim().length() != 0 ){
                    result += ",剩余时间 ： " + leftday;
                }
                String orderID = (String) info.get("OrderId");
                if ( orderID != null && orderID.trim().length() != 0 ){
                    result += ",OrderID ： " + orderID;
                }
                String paycode = (String) info.get("Paycode");
                if ( paycode != null && paycode.trim().length() != 0 ){
                    result += ",Paycode:" + paycode;
                    // The native side hears of a purchase only here, so a success whose info lacks
                    // a Paycode produces no fee callback.
                    smsOK(paycode);
                }
                String tradeID = (String) info.get("TradeID");
                if ( tradeID != null && tradeID.trim().length() != 0 ){
                    result += ",tradeID:" + tradeID;
                }
                String ordertype = (String) info.get("OrderType");
                if ( ordertype != null && ordertype.trim().length() != 0 ){
                    result += ",ORDERTYPE:" + ordertype;
                }
            }
        } else {
            // Any other code replaces the whole message with the SDK's reason text for that code.
            result = "订购结果：" + Purchase.getReason(code);
        }
        // The progress dialog is dismissed on both branches, after the result has been decided.
        context.dismissProgressDialog();
        System.out.println(result);
    }

    @Override
    public void onQueryFinish(int code, HashMap info) {
        Log.d(TAG, "license finish, status code = " + code);
        iapHandler.obtainMessage(10002);
        String result = "查询成功,该商品已购买";
        // Only code 101 counts as a purchased item. On that branch LeftDay, OrderId and Paycode
        // are appended under the same non-blank rule as in billing, and no fee callback is posted.
        if ( code != 101){
            result = "查询结果：" + Purchase.getReason(code);
        } else{
            String leftday = (String) info.get("LeftDay");
            if ( leftday != null && leftday.trim().length() != 0 ){
                result += ",剩余时间 ： " + leftday;
            }
            String orderID = (String) info.get("OrderId");
            if ( orderID != null && orderID.trim().length() != 0 ){
                result += ",OrderID ： " + orderID;
            }
            String paycode = (String) info.get("Paycode");
            if ( paycode != null && paycode.trim().length() != 0 ){
                result += ",Paycode:" + paycode;
            }
        }
        System.out.println(result);
        context.dismissProgressDialog();
    }

    @Override
    public void onUnsubscribeFinish(int code) {
        // The message is always the SDK reason text, whatever the code.
        String result = "退订结果：" + Purchase.getReason(code);
        System.out.println(result);
        context.dismissProgressDialog();
    }

    /**
     * Compares feeName exactly against each Skeleton pay code in turn; the first match wins. It
     * returns 0 when nothing matches, and callers treat 0 as "post nothing". A null feeName throws
     * NullPointerException at the first equals.
     */
    private int getFeeType(String feeName) {
        int feeType=0;
        if(feeName.equals(Skeleton.payCode_active.toString())){
            feeType=Skeleton.ACTIVE_GAME;
        }else if(feeName.equals(Skeleton.payCode_1.toString())){
            feeType=Skeleton.BUY_COIN_2000;
        }else if(feeName.equals(Skeleton.payCode_2.toString())){
            feeType=Skeleton.BUY_COIN_8000;
        }else if(feeName.equals(Skeleton.payCode_3.toString())){
            feeType=Skeleton.BUY_COIN_20000;
        }else if(feeName.equals(Skeleton.payCode_4.toString())){
            feeType=Skeleton.BUY_COIN_50000;
        }else if(feeName.equals(Skeleton.payCode_SLB.toString())){
            feeType=Skeleton.BUY_ITEM_SUIT_3;
        }else if(feeName.equals(Skeleton.payCode_BLB.toString())){
            feeType=Skeleton.BUY_ITEM_SUIT_8;
        }
        return feeType;
    }
    
    /**
     * Posts a failure result (result=false) for a known pay code, in the same bundle layout that
     * Skeleton's handler reads back before calling the native callback.
     */
    public void smsCancel(String feeName, int errorCode) {
    	int feeType = getFeeType(feeName);
        if(feeType!=0)
        {
        	Message msg = new Message();
        	msg.what =  Skeleton.HANDLER_SEND_SMS_CALLBACK;
        	Bundle b=new Bundle();
        	b.putBoolean("result", false);
        	b.putInt("feetype", feeType);
        	msg.setData(b);
        	Skeleton.handler.sendMessage(msg);
        }
    }

    /**
     * Mirrors smsCancel but with result=true; an unrecognised pay code only logs and sends
     * nothing.
     */
    public void smsOK(String feeName) {
    	Log.i("result","feeName==="+feeName);
        int feeType = getFeeType(feeName);
        if(feeType!=0)
        {
        	Message msg = new Message();
        	msg.what =  Skeleton.HANDLER_SEND_SMS_CALLBACK;
        	Bundle b=new Bundle();
        	b.putBoolean("result", true);
        	b.putInt("feetype", feeType);
        	msg.setData(b);
        	Skeleton.handler.sendMessage(msg);
        }
    }
}
