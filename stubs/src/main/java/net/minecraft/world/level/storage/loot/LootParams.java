// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams; not the game's code.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

// What a block's drops are worked out from; the plain loot reading needs only the level.
public class LootParams {
    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }
    }
}
