// Stand-in for Forge's net.minecraftforge.common.ToolActions; not Forge's code.
package net.minecraftforge.common;

public class ToolActions {
    // What a shovel can do to a block (here: put out a lit brazier).
    public static final ToolAction SHOVEL_FLATTEN = ToolAction.get("shovel_flatten");
}
