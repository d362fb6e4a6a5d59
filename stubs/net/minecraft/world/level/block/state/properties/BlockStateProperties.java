// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (the game is not
// served here): the shared properties the mods name.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /** WATERLOGGED */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    /** LAYERS (snow) */
    public static final IntegerProperty f_61417_ = IntegerProperty.m_61631_("layers", 1, 8);
    /** LEVEL (liquids) */
    public static final IntegerProperty f_61422_ = IntegerProperty.m_61631_("level", 0, 15);

    private BlockStateProperties() {
    }
}
