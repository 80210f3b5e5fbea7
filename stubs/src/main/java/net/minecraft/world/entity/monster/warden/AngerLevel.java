// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.AngerLevel; not the game's code.
package net.minecraft.world.entity.monster.warden;

// How angry a warden is, by its highest anger value; 80 and above is angry (the project's combat threshold).
public enum AngerLevel {
    CALM(0),
    AGITATED(40),
    ANGRY(80);

    private final int minimumAnger;

    AngerLevel(int minimumAnger) {
        this.minimumAnger = minimumAnger;
    }

    public int getMinimumAnger() {
        return this.minimumAnger;
    }

    public static AngerLevel byAnger(int anger) {
        return anger >= ANGRY.minimumAnger ? ANGRY : anger >= AGITATED.minimumAnger ? AGITATED : CALM;
    }

    public boolean m_219236_() {
        return this == ANGRY;
    }
}
