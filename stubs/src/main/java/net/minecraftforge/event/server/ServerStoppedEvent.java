// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent; not Forge's code.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

// Posted on the Forge bus once the server has stopped.
public class ServerStoppedEvent extends Event {
}
