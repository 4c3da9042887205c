/*
 * Masks token values in log messages before XLog writes them: reject never filters anything out,
 * and intercept rewrites a message that contains "appToken" or "app_token". Only the first match
 * of one key is masked, and "appToken" is checked first.
 */
package com.galnotra.sdk.log

import com.elvishew.xlog.LogItem
import com.elvishew.xlog.interceptor.AbstractFilterInterceptor

class LogIntercept : AbstractFilterInterceptor() {

    override fun reject(log: LogItem?): Boolean {
        return false
    }

    override fun intercept(log: LogItem?): LogItem {
        if (log == null) {
            // A null item is replaced with a non-null one whose level is Int.MIN_VALUE and whose
            // tag and message are empty.
            return LogItem(Int.MIN_VALUE, "", "")
        }
        if (log.msg?.contains("appToken") == true) {
            return LogItem(log.level, log.tag, replaceAfterSubstring(log.msg, "appToken"))
        }
        if (log.msg?.contains("app_token") == true) {
            return LogItem(log.level, log.tag, replaceAfterSubstring(log.msg, "app_token"))
        }
        return log
    }

    private fun replaceAfterSubstring(input: String, target: String): String {
        try {
            // 检查目标是否存在
            val index = input.indexOf(target)
            if (index == -1) {
                return input
            }
            val searchStart = index + target.length
            // The mask covers the next ten characters, stopping at the string end, and goes on over
            // the rest of a longer token: "appToken=abc" becomes "appToken****", and
            // "appToken=0123456789abc" fourteen stars after the key.
            var searchEnd = minOf(searchStart + 10, input.length)
            while (searchEnd < input.length && (input[searchEnd].isLetterOrDigit() || input[searchEnd] in "-_.+/=")) searchEnd++
            val replacement = "*"
            val resultBuilder = StringBuilder(input)
            for (i in searchStart until searchEnd) {
                resultBuilder[i] = replacement[0]
            }
            return resultBuilder.toString()
        }catch (e:Exception){
            return input
        }
    }
}
