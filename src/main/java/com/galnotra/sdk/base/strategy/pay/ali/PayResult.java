package com.galnotra.sdk.base.strategy.pay.ali;

import org.json.JSONObject;

import java.util.Map;

/**
 * What PayTask.payV2 answers: resultStatus (a {@link ResultParser} status such as "9000"), memo,
 * and result, the JSON that Alipay signed: {"alipay_trade_app_pay_response":{"code":"10000",...},
 * "sign":"..."}.
 */
public class PayResult {

    private final String resultStatus;
    private final String result;
    private final String memo;
    private final JSONObject resultJson;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            json = new JSONObject();
        }
        resultJson = json;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /** The trade's code, "10000" when paid; null when the result holds none. */
    public String getCode() {
        JSONObject response = resultJson.optJSONObject("alipay_trade_app_pay_response");
        return response == null ? null : response.optString("code", null);
    }

    public String getSign() {
        return resultJson.optString("sign", null);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
