// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource; not the game's code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// One file of one pack (here: one classpath entry).
public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    // open
    public InputStream m_215507_() throws IOException {
        return url.openStream();
    }

    @Override
    public String toString() {
        return "Resource[" + url + "]";
    }
}
