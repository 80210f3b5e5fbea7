// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (the bus behind IEventBus); not Forge's code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    // Kept in priority order; equal priorities keep their registration order.
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        if (listeners.stream().anyMatch(l -> l.owner == target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                // A method whose static-ness doesn't match the target is skipped silently here;
                // Forge throws IllegalArgumentException instead, asking for static methods when a
                // Class is registered and instance methods otherwise.
                if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(target, sub.priority(), sub.receiveCanceled(), params[0], event -> invoke(method, receiver, event)));
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the consumer's generic signature when it is added;
        // here no type is kept, and offer finds which event classes fit by calling the consumer.
        add(new Listener(consumer, EventPriority.NORMAL, false, null, cast(consumer)));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, priority, receiveCanceled, eventType, cast(consumer)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.offer(event);
        }
        return event.isCanceled();
    }

    private void add(Listener listener) {
        int at = 0;
        while (at < listeners.size() && listeners.get(at).priority.ordinal() <= listener.priority.ordinal()) {
            at++;
        }
        listeners.add(at, listener);
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> cast(Consumer<? extends Event> consumer) {
        return (Consumer<Event>) consumer;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Hands the event to a listener; a lambda's own cast fails right here when the type doesn't fit.
    private static void feed(Consumer<Event> call, Event event) {
        call.accept(event);
    }

    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> call;
        // For addListener(Consumer) without a type: event classes found to fit or not, by trying.
        final Map<Class<?>, Boolean> fits = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.call = call;
        }

        void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    feed(call, event);
                }
                return;
            }
            Boolean fit = fits.get(event.getClass());
            if (fit == Boolean.FALSE) {
                return;
            }
            if (fit == Boolean.TRUE) {
                feed(call, event);
                return;
            }
            try {
                feed(call, event);
                fits.put(event.getClass(), true);
            } catch (ClassCastException e) {
                if (!thrownByFeed(e)) {
                    throw e;
                }
                fits.put(event.getClass(), false);
            }
        }

        // True when the cast failed in the lambda's own parameter cast (hidden frames are left out of traces).
        private static boolean thrownByFeed(ClassCastException e) {
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().contains("$$Lambda")) {
                    continue;
                }
                return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("feed");
            }
            return false;
        }
    }
}
