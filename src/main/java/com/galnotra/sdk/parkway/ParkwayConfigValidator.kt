/*
 * Decides whether a cached Parkway configuration snapshot can be used and whether it must be
 * fetched again. shouldUpdate first runs validate. validate needs both the parkway part and the
 * report part, then applies the common checks plus either the foreign or the domestic checks,
 * chosen by SDKConfig.isForeign. shouldUpdate then adds a seven-day age limit and, outside foreign
 * builds, a required OAID certificate. Each login-channel check demands credentials only when its
 * switch equals exactly 1.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

/**
 * Parkway 配置校验策略
 * 负责判断配置是否有效、是否需要更新。
 */
class ParkwayConfigValidator {

    companion object {
        /** 配置更新 TTL（7天） */
        private const val CONFIG_UPDATE_TTL_MS = 1000L * 60 * 60 * 24 * 7
    }

    /**
     * 判断配置是否需要更新
     * 
     * @param config 当前数据快照（可能为 null）
     * @return true=需要更新，false=无需更新
     */
    public fun shouldUpdate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        if (!validate(config)) return true
        // validate has already returned false for a null config, so this line only lets the
        // compiler treat config as non-null below.
        config ?: return true

        // 检查是否超时（仅当时间戳有效时才考虑）
        val timestamp = config.timestamp
        // A zero or negative timestamp counts as unknown and never makes the config expire. A
        // snapshot stamped exactly 604,800,000 ms (7 days) ago is still kept, and one millisecond
        // later it is stale.
        if (timestamp > 0 && timestamp + CONFIG_UPDATE_TTL_MS < System.currentTimeMillis()) return true

        // OAID 证书缺失
        if (!SDKConfig.isForeign && config.parkwayConfig?.oaid?.cert.isNullOrEmpty()) return true

        return false
    }

    /**
     * 校验配置有效性
     */
    public fun validate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean {
        val parkWayInfo = config?.parkwayConfig ?: return false
        config.reportConfig ?: return false

        // The regional branch runs only after the common check passes, so a blank appId, gameId or
        // packName stops the validation there.
        return checkCommonConfig(parkWayInfo) && (if (SDKConfig.isForeign) {
            checkAbroadConfig(parkWayInfo)
        } else {
            checkDomesticConfig(parkWayInfo)
        })
    }

    /**
     * 校验通用配置
     */
    private fun checkCommonConfig(parkWayInfo: ParkWayInfo): Boolean {
        if (parkWayInfo.appInfo?.appId.isNullOrBlank() ||
            parkWayInfo.appInfo?.gameId.isNullOrBlank() ||
            parkWayInfo.packInfo?.packName.isNullOrBlank()) {
            return false
        }
        return true
    }

    /**
     * 校验国内配置
     */
    private fun checkDomesticConfig(parkWayInfo: ParkWayInfo): Boolean {
        if (parkWayInfo.featureSwitch?.loginQq == 1 && parkWayInfo.qq?.consumerKey.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.loginWechat == 1 && parkWayInfo.wechat?.appId.isNullOrBlank()) {
            return false
        }
        if (parkWayInfo.featureSwitch?.loginWeibo == 1 && parkWayInfo.weibo?.appKey.isNullOrBlank()) {
            return false
        }
        // The WeChat payment switch relies on the same wechat appId as WeChat login, so one blank
        // appId fails both.
        if (parkWayInfo.featureSwitch?.pWechat == 1 && parkWayInfo.wechat?.appId.isNullOrBlank()) {
            return false
        }
        return true
    }

    /**
     * 校验海外配置
     */
    private fun checkAbroadConfig(parkWayInfo: ParkWayInfo): Boolean {
        if (parkWayInfo.featureSwitch?.loginGoogle == 1 && parkWayInfo.google?.clientId.isNullOrBlank()) {
            return false
        }
        // Play Games login shares the Google clientId with plain Google login rather than having
        // its own field.
        if (parkWayInfo.featureSwitch?.loginGooglePalyGamesServices == 1 && parkWayInfo.google?.clientId.isNullOrBlank()) {
            return false
        }
        return true
    }
}
