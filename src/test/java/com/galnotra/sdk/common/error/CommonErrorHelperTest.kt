/*
 * Checks which tip CommonErrorHelper.getErrorTips builds for an error code or a Throwable: a fixed
 * string for known codes, the server's message, a fallback resource, or the generic connection tip
 * with the code filled in.
 */
package com.galnotra.sdk.common.error

import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonErrorHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private fun string(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Wraps the code in a GeneralException, the form most callers pass.
     */
    private fun tips(code: Int) = CommonErrorHelper.getErrorTips(context, GeneralException(code)).toString()

    @Test
    fun knownCodesMapToTheirTips() {
        assertEquals(string(R.string.lilith_sdk_abroad_err_network), tips(-2))
        // 905 appends the code in ASCII parentheses, while 11032 below uses full-width ones.
        assertEquals(string(R.string.lilith_sdk_server_internal_error_new) + "(905)", tips(905))
        assertEquals(string(R.string.lilith_sdk_abroad_err_connection, "911"), tips(911))
        // 11404 gives an empty tip.
        assertEquals("", tips(11404))
        assertEquals(string(R.string.lilith_sdk_one_key_auth_failed) + "（11032）", tips(11032))
    }

    @Test
    fun otherCodesUseTheServerTipThenTheUnknownTip() {
        // Parsing a server response beforehand lets its msg become the tip for its code, 20001
        // here.
        JsonResponse.parseData("/v2/api/sdk/bind", """{"code":20001,"msg":"server says no"}""")
        assertEquals("server says no", tips(20001))
        // 20002 has no server message, so the generic tip shows the code.
        assertEquals(string(R.string.lilith_sdk_abroad_err_connection, "20002"), tips(20002))
        // A fallback resource id takes the place of the generic tip.
        assertEquals(string(R.string.lilith_sdk_verify_code_fail),
            CommonErrorHelper.getErrorTips(context, 20002, null, R.string.lilith_sdk_verify_code_fail).toString())
    }

    @Test
    fun cancellationIsSilentAndOtherThrowablesAreUnknown() {
        // A cancellation gives an empty tip; any other Throwable gets the generic tip with code
        // -1.
        assertEquals("", CommonErrorHelper.getErrorTips(context, CancellationException()).toString())
        assertEquals(string(R.string.lilith_sdk_abroad_err_connection, "-1"),
            CommonErrorHelper.getErrorTips(context, IllegalStateException()).toString())
    }
}
