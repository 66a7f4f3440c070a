// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class StandInPluginManager implements PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    /** Finds the listener's @EventHandler methods, private and static ones too. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
        }
    }

    /** Runs the handlers of exactly that event class, in EventPriority order. */
    @Override
    public void callEvent(Event event) {
        List<Map.Entry<Method, Listener>> matching = new ArrayList<>();
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0] == event.getClass()) {
                matching.add(handler);
            }
        }
        // ignoreCancelled is never read, so handlers run on cancelled events too, which Bukkit
        // would skip.
        matching.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
        for (Map.Entry<Method, Listener> handler : matching) {
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                // A throwing handler stops the rest of the dispatch here, whereas Bukkit logs the
                // error and goes on to the remaining handlers.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
