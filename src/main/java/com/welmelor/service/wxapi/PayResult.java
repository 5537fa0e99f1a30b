/*
 * Parses a payment result given either as a map or as a ";"-separated string of key={value} parts,
 * and keeps the resultStatus, result and memo values. Any field that is missing stays null.
 */
package com.welmelor.service.wxapi;

import android.text.TextUtils;

import java.util.Map;

/**
 * 功能：支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        // Keys other than the three known ones are ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            // The check uses "result=" rather than "result" so that a "resultStatus" part is not
            // also read as result.
            if (resultParam.startsWith("result=")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    private String gatValue(String content, String key) {
        // The value runs from just after "key={" to the last "}". For "memo={ok}", the prefix
        // "memo={" ends at index 6 and the last "}" is at index 8, which gives "ok".
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }


    public String getResultStatus() {
        return resultStatus;
    }


    public String getMemo() {
        return memo;
    }


    public String getResult() {
        return result;
    }

}
