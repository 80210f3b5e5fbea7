// Stand-in for Forge's net.minecraftforge.network.NetworkEvent; not Forge's code.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    // What a message handler is handed with the packet it got.
    public static class Context {
        // Packets are handled on the receiving side's main thread here, so the work runs at once.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        // Each packet is handed to its handler once, and nothing else reads the mark.
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
