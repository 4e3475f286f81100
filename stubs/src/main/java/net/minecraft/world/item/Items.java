// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's item list: the items the mod shows as icons.
 */
public final class Items {
    public static final Item NETHER_STAR = new Item("nether_star");
    public static final Item SLIME_BALL = new Item("slime_ball");
    public static final Item TNT = new Item("tnt");
    public static final Item FEATHER = new Item("feather");
    public static final Item IRON_BLOCK = new Item("iron_block");
    public static final Item CLOCK = new Item("clock");
    public static final Item COMPASS = new Item("compass");
    public static final Item ARROW = new Item("arrow");

    private Items() {}
}
