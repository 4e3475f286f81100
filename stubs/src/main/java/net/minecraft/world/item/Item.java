// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.world.item;

/**
 * Stand-in for a Minecraft item: only its id, which the host draws as a coloured square.
 */
public final class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }
}
