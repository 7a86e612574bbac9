// Stand-in for Alipay's PayTask (billing), which this project does not rebuild. It takes no
// payment and answers unpaid (resultStatus 6001); only a test's own call may set resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The status that payV2 answers: 6001 (unpaid) unless a test sets 9000 (paid). */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "9000".equals(resultStatus) ? "paid" : "unpaid: this stand-in takes no payment");
        return result;
    }
}
