// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent; not Forge's code.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

// Posted on the Forge bus as the server starts.
public class ServerStartingEvent extends Event {
}
