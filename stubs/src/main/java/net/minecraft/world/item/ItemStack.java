// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.world.item;

/**
 * Stand-in for a Minecraft item stack: one item.
 */
public record ItemStack(Item item) {}
