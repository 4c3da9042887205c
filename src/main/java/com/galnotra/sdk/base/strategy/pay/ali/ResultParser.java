/*
 * Pulls four fields out of the result string the Alipay client returns, each with its own regular
 * expression: a numeric status inside braces, and the sign, out_trade_no and success values inside
 * double quotes. parse stores whatever it finds in instance fields, and the getters read them
 * afterwards, trimming the strings. On a fresh parser, a key missing from the input leaves its
 * getter returning 0 or null. The public constants are the status codes a caller compares
 * getResultStatus against.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：支付宝调用返回时解析结果
 */
public class ResultParser {
	/*************************************
	 * return code
	 *************************************/
	public static final int PAY_SUCCESS_V2 = 10000; 			// 支付成功(V2接口返回码)
	
    public static final int PAY_SUCCESS = 9000; 				// 支付成功
    public static final int PAY_PROCESSING = 8000; 				// 正在处理中
    public static final int PAY_FAILED = 4000; 					// 支付失败
    public static final int PAY_CANCELED = 6001; 				// 支付已取消
    public static final int PAY_NETWORK_ERR = 6002; 			// 网络连接出错
    public static final int PAY_REPEATED = 5000; 				// 重复请求

	private int mResultStatus; 									// 支付状态码
    private String mSign;             							// 签名
    private String mOutTradeNO; 								// 商户网站唯一订单号
    private String mSuccess; 									// 支付是否成功(true/false)

    public void parse(String result) {
		if (result != null && result.length() > 0) {
			// The status is the digits between braces, e.g. "resultStatus={9000};memo={}" gives
			// 9000, equal to PAY_SUCCESS.
			Pattern pattern = Pattern.compile("resultStatus=\\{(\\d+)\\}");
            Matcher matcher = pattern.matcher(result);

			if (matcher.find()) {
				try {
					mResultStatus = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException e) {
                    e.printStackTrace();
				}
			}

            // The value must contain no whitespace and must end in a character that is not a
            // backslash, so an escaped \" inside the value does not end the match.
            pattern = Pattern.compile("sign=\\\"(\\S*?[^\\\\])\\\"");
            matcher = pattern.matcher(result);

            if (matcher.find()) {
                mSign = matcher.group(1);
            }

            pattern = Pattern.compile("out_trade_no=\\\"(\\S*?[^\\\\])\\\"");
            matcher = pattern.matcher(result);

            if (matcher.find()) {
                mOutTradeNO = matcher.group(1);
            }

            // Only the literal words true or false are captured.
            pattern = Pattern.compile("success=\\\"(true|false)\\\"");
            matcher = pattern.matcher(result);

            if (matcher.find()) {
                mSuccess = matcher.group(1);
            }
		}
	}
	
	public int getResultStatus() {
		return mResultStatus;
	}

    public String getSign() {
        return this.mSign == null ? null : this.mSign.trim();
    }

    public String getOutTradeNO() {
        return this.mOutTradeNO == null ? null : this.mOutTradeNO.trim();
    }

    public String getSuccess() {
        return this.mSuccess == null ? null : this.mSuccess.trim();
    }
}
