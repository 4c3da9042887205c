/*
 * Checks how ResultParser reads a result string: a status in braces, then quoted values joined by
 * ampersands inside result.
 */
package com.galnotra.sdk.base.strategy.pay.ali

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResultParserTest {
    @Test
    fun readsTheStatusAndTheQuotedValuesOfAnAlipayResult() {
        val parser = ResultParser()
        // The status 9000 is expected to parse to PAY_SUCCESS.
        parser.parse("resultStatus={9000};memo={};result={out_trade_no=\"1hb\"&success=\"true\"&sign=\"ab\\\"c\"}")
        assertEquals(ResultParser.PAY_SUCCESS, parser.getResultStatus())
        assertEquals("1hb", parser.getOutTradeNO())
        assertEquals("true", parser.getSuccess())
        // An escaped quote does not end the sign.
        assertEquals("ab\\\"c", parser.getSign())
    }

    @Test
    fun leavesWhatTheResultDoesNotHold() {
        val parser = ResultParser()
        // An empty status reads as 0; an unquoted value and an empty quoted sign both read as
        // null, as does a key that is missing.
        parser.parse("resultStatus={};result={success=\"yes\"&sign=\"\"}")
        assertEquals(0, parser.getResultStatus())
        assertNull(parser.getSuccess())
        assertNull(parser.getSign())
        assertNull(parser.getOutTradeNO())
    }
}
