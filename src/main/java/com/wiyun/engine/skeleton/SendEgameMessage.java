/*
 * Maps fee-name strings to Skeleton fee types and posts the outcome to Skeleton.handler as
 * HANDLER_SEND_SMS_CALLBACK, with a result flag and the fee type in a Bundle. Fee names are the
 * public prefix fields, and for every item except activation the current feetime is appended as
 * decimal text. smsOK posts true, while smsCancel and smsFail post false. sendMsg has an empty
 * body, so nothing in this class issues an order itself.
 */
package com.wiyun.engine.skeleton;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class SendEgameMessage {
    Skeleton activity;
    public String activate_game="activate_game";
    /**
     * Appended to each buy_* prefix when matching fee names, so it must hold the same value that
     * was used to build the name being reported.
     */
    public long feetime=0;
    public String buy_coin_2000="buy_coin_2000";
    public String buy_coin_8000="buy_coin_8000";
    public String buy_coin_20000="buy_coin_20000";
    public String buy_coin_50000="buy_coin_50000";
    public String buy_item_suit_3="buy_item_suit_3";
    public String buy_item_suit_8="buy_item_suit_8";

	/**
	 * Throws ClassCastException if the Activity is not a Skeleton.
	 */
	public SendEgameMessage(Activity activity) {
		this.activity = (Skeleton)activity;
	}

	/**
	 * Empty body: calling it sends nothing and triggers no callback.
	 */
	public void sendMsg(String feeName, String sendMsgCode, String promptMsg,
			String successedMsg,boolean repeat) {
		
	}
	
    /**
     * Checks activate_game without a suffix, then each buy_* prefix followed by feetime. For
     * example, with feetime 5 the name "buy_coin_80005" yields BUY_COIN_8000. Returns 0 when
     * nothing matches.
     */
    private int getFeeType(String feeName) {
        int feeType=0;
        if(feeName.equals(activate_game.toString())){
            feeType=Skeleton.ACTIVE_GAME;
        }else if(feeName.equals((buy_coin_2000+feetime).toString())){
            feeType=Skeleton.BUY_COIN_2000;
        }else if(feeName.equals((buy_coin_8000+feetime).toString())){
            feeType=Skeleton.BUY_COIN_8000;
        }else if(feeName.equals((buy_coin_20000+feetime).toString())){
            feeType=Skeleton.BUY_COIN_20000;
        }else if(feeName.equals((buy_coin_50000+feetime).toString())){
            feeType=Skeleton.BUY_COIN_50000;
        }else if(feeName.equals((buy_item_suit_3+feetime).toString())){
            feeType=Skeleton.BUY_ITEM_SUIT_3;
        }else if(feeName.equals((buy_item_suit_8+feetime).toString())){
            feeType=Skeleton.BUY_ITEM_SUIT_8;
        }
        return feeType;
    }
    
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
     * Behaves the same as smsCancel; the errorCode argument is not forwarded.
     */
    public void smsFail(String feeName, int errorCode) {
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
     * Posts result=true for a recognised fee name. If getFeeType returns 0, it only logs.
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
