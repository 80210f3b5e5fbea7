// Stand-in for Minecraft's net.minecraft.core.Holder; not the game's code.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

// A value of a registry, possibly with its key.
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> key();

    // A holder named by a registry key; its value is bound when the entry is registered.
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key) {
            this.key = key;
        }

        void bind(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Nothing registered yet under " + key);
            }
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> key() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
