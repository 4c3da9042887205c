package com.galnotra.sdk.base.spi

/** The services the SDK's parts offer one another, by type and, where a type has several, by name. */
class ServiceManager private constructor() {
    private val services = java.util.concurrent.ConcurrentHashMap<String, Any>()

    fun <T : Any> register(type: Class<T>, service: T, name: String = "") {
        services[type.name + "#" + name] = service
    }

    fun <T : Any> get(type: Class<T>): T? = type.cast(services[type.name + "#"])

    /** A null [name] is the type's unnamed service. */
    fun <T : Any> require(type: Class<T>, name: String?): T =
        type.cast(services[type.name + "#" + name.orEmpty()] ?: throw IllegalStateException("no ${type.name} named $name"))

    companion object {
        @JvmStatic
        val instance = ServiceManager()
    }
}
