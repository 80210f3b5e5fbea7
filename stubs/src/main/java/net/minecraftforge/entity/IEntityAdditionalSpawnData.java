// Stand-in for Forge's net.minecraftforge.entity.IEntityAdditionalSpawnData; not Forge's code.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

// Extra data an entity writes into its spawn packet and reads back on the client.
public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf additionalData);
}
