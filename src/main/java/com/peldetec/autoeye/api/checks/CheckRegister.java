/*
 * Keeps a static map from event class to the checks for that class. register appends each check to
 * its class's list, and getChecks hands that list back.
 */
package com.peldetec.autoeye.api.checks;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;

public final class CheckRegister {
    /**
     * Keyed by exact class, so asking for a subclass or superclass of a registered event class
     * finds nothing.
     */
    private static final Map<Class<?>, List<HackCheck<?>>> checks = Maps.newHashMap();

    private CheckRegister() {
    }

    public static void register(HackCheck<?>... newChecks) {
        for (HackCheck<?> check : newChecks) {
            // Duplicates are kept, so registering the same check twice lists it twice.
            checks.computeIfAbsent(check.eventClass, key -> Lists.newArrayList()).add(check);
        }
    }

    /**
     * The checks of that event class in the order they were registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Event> List<HackCheck<T>> getChecks(Class<T> eventClass) {
        // Returns the stored list itself, not a copy. An unregistered class gets the shared empty
        // list, which cannot be modified.
        return (List<HackCheck<T>>) (List<?>) checks.getOrDefault(eventClass, Collections.emptyList());
    }
}
