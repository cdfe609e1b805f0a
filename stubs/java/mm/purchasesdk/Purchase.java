/*
 * Stand-in for the mm.purchasesdk billing SDK: no billing service is reached.
 * It answers each call later on the main looper. An order answers unpaid, unless a test's own call to setPaid(true)
 * has said otherwise; then it answers ORDER_OK with the pay code ordered, an order id and a trade id.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {

    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 102;
    public static final int NOT_PAID = 401;

    private static final String TAG = "Purchase";
    private static final Purchase instance = new Purchase();
    private static boolean paid;
    private int orders;

    public static Purchase getInstance() {
        return instance;
    }

    /** For tests only: whether orders from now on are paid. */
    public static void setPaid(boolean paid) {
        Purchase.paid = paid;
    }

    public static String getReason(int code) {
        switch (code) {
        case INIT_OK:
            return "初始化成功";
        case ORDER_OK:
            return "订购成功";
        case NOT_PAID:
            return "未付费";
        default:
            return "未知结果" + code;
        }
    }

    public void setAppInfo(String appId, String appKey) {
        Log.i(TAG, "app " + appId);
    }

    public void init(Context context, final OnPurchaseListener listener) {
        Log.i(TAG, "init");
        answer(() -> listener.onInitFinish(INIT_OK));
    }

    public void order(Context context, String paycode, int count, final OnPurchaseListener listener) {
        Log.i(TAG, "order " + paycode + " x" + count);
        if (!paid) {
            answer(() -> listener.onBillingFinish(NOT_PAID, null));
            return;
        }
        orders++;
        HashMap<String, String> info = new HashMap<>();
        info.put("Paycode", paycode);
        info.put("OrderId", "order" + orders);
        info.put("TradeID", "trade" + orders);
        answer(() -> listener.onBillingFinish(ORDER_OK, info));
    }

    private void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
