// Stand-in for Mojang's com.mojang.blaze3d.shaders.Uniform; not Mojang's code.
package com.mojang.blaze3d.shaders;

// A named shader uniform; it keeps the values set on it (nothing is uploaded).
public class Uniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[count];
    }

    public String getName() {
        return name;
    }

    public float[] getValues() {
        return values.clone();
    }

    public void m_7971_(float x, float y) {
        set(x, y);
    }

    public void m_5889_(float x, float y, float z) {
        set(x, y, z);
    }

    private void set(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }
}
