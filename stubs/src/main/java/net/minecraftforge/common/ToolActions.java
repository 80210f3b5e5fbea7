// Stand-in for Forge's net.minecraftforge.common.ToolActions; not Forge's code.
package net.minecraftforge.common;

public class ToolActions {
    // A shovel turning a block into its flattened form (and putting out campfire-like blocks).
    public static final ToolAction SHOVEL_FLATTEN = ToolAction.get("shovel_flatten");
}
