package com.galnotra.sdk.presetdata

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils

/** The data each report carries beside its own values, as it stands now. */
object PresetDataManager {
    /** The preset data of [type]; keys whose value is unknown are left out. */
    @JvmStatic
    fun getPresetData(type: LLHLogPresetDataType): Map<String, Any?> {
        val context = SDKConfig.context ?: return emptyMap()
        return when (type) {
            LLHLogPresetDataType.DAP -> mapOf(
                "app_id" to SDKConfig.parkWayInfo?.appInfo?.appId,
                "game_id" to AppUtils.getGameID(context),
                "env_id" to SDKConfig.getEnvId(),
                "device_id" to DeviceUtils.getDeviceId(context),
                "android_id" to DeviceUtils.getAndroidId(context),
                "os" to "android",
                "os_version" to DeviceUtils.getOSVersion(),
                "device_model" to DeviceUtils.getDeviceModel(),
                "app_version" to AppUtils.getVersionName(context),
                "sdk_version" to AppUtils.getSDKVersionName(context),
                "channel" to ChannelUtil.getDAPChannelInfo(context),
            ).filterValues { !it.isNullOrEmpty() }
        }
    }
}
