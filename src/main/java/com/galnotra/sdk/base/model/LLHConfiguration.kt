package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType

/**
 * What the game passes to initSDKConfig: the environment whose Parkway config the SDK loads, and
 * the region and publisher that choose which Parkway the config comes from.
 */
class LLHConfiguration {
    var envId: String = ""
    var areaCodeType: AreaCodeType = AreaCodeType.TYPE_DOMESTIC
    var publisherType: PublisherType = PublisherType.TYPE_LILITH
}
