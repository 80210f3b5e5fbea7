// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel; not the game's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// The client's level: a level on the client side.
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public List<Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    // one client tick: time moves on and the entities tick
    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
    }

    // the entities to draw
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }
}
