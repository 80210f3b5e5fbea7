// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder; not Mojang's code.
package com.mojang.blaze3d.vertex;

// A vertex buffer of a given byte capacity; the stand-in's buffer sources count vertices instead.
public class BufferBuilder {
    public BufferBuilder(int capacity) {
    }
}
