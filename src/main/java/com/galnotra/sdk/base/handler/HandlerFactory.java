package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/** Keeps one instance of each protocol handler, made by its no-argument constructor on first use. */
public class HandlerFactory {

    private static final Map<Class<?>, Object> HANDLERS = new HashMap<>();

    public static synchronized <T extends BaseProtoHandler> T get(Class<T> clazz) {
        Object handler = HANDLERS.get(clazz);
        if (handler == null) {
            try {
                handler = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot make " + clazz.getName(), e);
            }
            HANDLERS.put(clazz, handler);
        }
        return clazz.cast(handler);
    }
}
