// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData; not the game's code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

// An entity's synced values by slot id.
public class SynchedEntityData {
    // the last id handed out per entity class
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new TreeMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    // a new slot id for clazz: ids of a class follow those of its superclasses
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        if (id > 254) {
            throw new IllegalArgumentException("Too many synced values on " + clazz.getName());
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    // define: the slot's starting value
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data id " + accessor.id() + " defined twice in " + entity.getClass().getName());
        }
        items.put(accessor.id(), new DataItem<>(accessor, accessor.serializer().copy(value)));
    }

    // get
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    // set
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        // The game's set acts only on a changed value, marks it dirty for syncing and calls the
        // entity's onSyncedDataUpdated; this stub just stores the copy and notifies nobody.
        item(accessor).value = accessor.serializer().copy(value);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null || item.accessor.serializer() != accessor.serializer()) {
            throw new IllegalArgumentException("Unknown or mismatched data id " + accessor.id() + " for " + entity.getClass().getName());
        }
        return (DataItem<T>) item;
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
