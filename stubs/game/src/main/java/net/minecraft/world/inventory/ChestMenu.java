// Stand-in of Minecraft's chest menu for building and running the mod here: rows of nine slots, then the player's 27 inventory and 9 hotbar slots, as in the game.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int rows) {
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(8 + i % 9 * 18, 18 + i / 9 * 18));
        int inventoryY = 31 + rows * 18;
        for (int i = 9; i < 36; i++) addSlot(new Slot(8 + i % 9 * 18, inventoryY + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(8 + i * 18, inventoryY + 58));
    }

    public int getRowCount() {
        return rows;
    }
}
