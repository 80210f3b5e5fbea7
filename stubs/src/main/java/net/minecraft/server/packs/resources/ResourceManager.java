// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager; not the game's code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

// Reads <root>/<namespace>/<path> ("data" or "assets") from the classpath; every classpath
// entry is one pack, the first on the classpath being the top one.
public class ResourceManager {
    private final String root;

    public ResourceManager(String root) {
        this.root = root;
    }

    private String file(ResourceLocation id) {
        return root + "/" + id.m_135827_() + "/" + id.m_135815_();
    }

    // every pack's copy of a file, lowest pack first
    public List<Resource> m_213829_(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(file(id)))) {
                stack.add(0, new Resource(url));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not list " + id, e);
        }
        return stack;
    }

    // the top pack's copy of a file
    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = loader().getResource(file(id));
        return Optional.ofNullable(url).map(Resource::new);
    }

    // Every file under <root>/<namespace>/<directory>/ of every namespace, top pack winning.
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader().getResources(root);
            for (URL rootUrl : Collections.list(roots)) {
                for (String relative : listFiles(rootUrl)) {
                    int slash = relative.indexOf('/');
                    if (slash <= 0 || !relative.startsWith(directory + "/", slash + 1)) {
                        continue;
                    }
                    ResourceLocation id = ResourceLocation.m_135820_(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
                    if (id != null && filter.test(id) && !found.containsKey(id)) {
                        found.put(id, new Resource(loader().getResource(root + "/" + relative)));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list " + root + " " + directory, e);
        }
        return found;
    }

    // Paths relative to one root folder, from a directory or a jar.
    private List<String> listFiles(URL rootUrl) throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();
        // Only directory and jar classpath entries are listed; a root under any other URL protocol
        // adds no files.
        if ("file".equals(rootUrl.getProtocol())) {
            Path base = Paths.get(rootUrl.toURI());
            try (Stream<Path> walk = Files.walk(base)) {
                walk.filter(Files::isRegularFile).forEach(p -> files.add(base.relativize(p).toString().replace('\\', '/')));
            }
        } else if ("jar".equals(rootUrl.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) rootUrl.openConnection();
            try (JarFile jar = new JarFile(new java.io.File(connection.getJarFileURL().toURI()))) {
                String prefix = root + "/";
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                        files.add(entry.getName().substring(prefix.length()));
                    }
                }
            }
        }
        return files;
    }

    private static ClassLoader loader() {
        return ResourceManager.class.getClassLoader();
    }
}
