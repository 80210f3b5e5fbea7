// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat; not Mojang's code.
package com.mojang.blaze3d.vertex;

import java.util.List;

// A named list of vertex elements; nothing is uploaded anywhere.
public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]" + elements;
    }

    /**
     * Only QUADS here. Minecraft's also has line and triangle modes.
     */
    public enum Mode {
        QUADS
    }
}
