// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BlockSetType (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String f_271253_) {
    public static final BlockSetType f_271208_ = new BlockSetType("iron");
    public static final BlockSetType f_271198_ = new BlockSetType("oak");
    public static final BlockSetType f_271528_ = new BlockSetType("spruce");
    public static final BlockSetType f_271132_ = new BlockSetType("dark_oak");
    public static final BlockSetType f_271340_ = new BlockSetType("crimson");
    public static final BlockSetType f_271479_ = new BlockSetType("stone");
    public String m_271800_() { return f_271253_; }
}
