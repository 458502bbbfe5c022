// Stand-in of Minecraft's chest menu for building and running the mod here: rows of nine slots (the player's own inventory is left out).
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int rows) {
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(i, 8 + i % 9 * 18, 18 + i / 9 * 18));
    }

    public int getRowCount() {
        return rows;
    }
}
