/*
 * Renders the level frame and inspects the quads, lines, name tags and entity states it collects
 * to check three overlays: boxes and tracers around spectral bat swarms, beams over effigies that
 * the End sidebar or nearby tags mark, and rarity outlines on dropped items. Setup switches to
 * third person, turns off the two other helpers and turns the three overlays on, and teardown
 * turns the camera and outlines back. frameAfter sleeps before rendering because each overlay
 * rescans the world on its own interval, and a frame drawn too early would show stale results.
 */
package com.velrebex.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrebex.GameTestSupport;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.standin.StandInGame;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 11, 12 and 13: spectral swarm boxes, effigy beams and item rarity outlines in the level frame. */
class WorldOverlayTest {
    /**
     * The configured 0x123456 with 0x99 in the alpha byte. setSpectralColor is given RGB only, and
     * the drawn colour carries this alpha.
     */
    private static final int SPECTRAL = 0x99123456;
    private static final int BEAM = 0xFFFF3333;

    private Minecraft mc;

    @BeforeEach
    void onlyTheOverlaysUnderTest() {
        mc = GameTestSupport.joinedGame();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        NametagEspConfig.setRenderDistance(64);
        NametagEspConfig.setIchorHelper(false);
        NametagEspConfig.setKillerSpringHelper(false);
        NametagEspConfig.setSpectralHelper(true);
        NametagEspConfig.setSpectralColor(0x123456);
        NametagEspConfig.setEffigyEnabled(true);
        NametagEspConfig.setItemRarityOutline(true);
    }

    @AfterEach
    void firstPerson() {
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        NametagEspConfig.setItemRarityOutline(false);
    }

    /** Renders the level once the mod's scan intervals have passed. */
    private SubmitNodeCollector frameAfter(long ms) throws InterruptedException {
        Thread.sleep(ms);
        return mc.gameRenderer.renderLevel(DeltaTracker.ONE);
    }

    private static long quads(SubmitNodeCollector frame, int color) {
        // Counts quads of exactly this colour, so one spectral box shows up as six.
        return frame.quads.stream().filter(q -> q.color() == color).count();
    }

    private static String at(Vec3 v) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", v.x, v.y, v.z);
    }

    private static Bat swarm(String owner) {
        // The owner marker and the "Spectral" tag stand at x 4, z 4, and the bat is one block off
        // at 5, 1, 5.
        StandInGame.spawn(EntityType.ARMOR_STAND, 4, 0, 4, Component.literal("\u00a7eSpawned by: \u00a7b" + owner));
        StandInGame.spawn(EntityType.ARMOR_STAND, 4, 1, 4, Component.literal("Spectral"));
        return StandInGame.spawn(EntityType.BAT, 5, 1, 5, null);
    }

    @Test
    void activeSpectralSwarmGetsABoxAndATracer() throws InterruptedException {
        swarm("Player");
        SubmitNodeCollector frame = frameAfter(60);
        assertEquals(6, quads(frame, SPECTRAL));
        // The one tracer starts 1.62 above the origin and ends at the tags' x and z, not at the
        // bat.
        assertEquals(List.of("0.00 1.62 0.00 > 4.00 -0.10 4.00"), frame.lines.stream()
                .filter(l -> l.color() == SPECTRAL).map(l -> at(l.from()) + " > " + at(l.to())).toList());
    }

    @Test
    void swarmNeedsItsTagABatAndAnAllowedOwnerAndEndsWithItsBats() throws InterruptedException {
        swarm("Stranger");
        // Stranger is not the player and the boss was not hit, so no box is drawn.
        assertEquals(0, quads(frameAfter(60), SPECTRAL), "someone else's boss");

        // Rejoining gives an empty world for the next checks.
        mc = GameTestSupport.joinedGame();
        StandInGame.spawn(EntityType.ARMOR_STAND, 4, 0, 4, Component.literal("Spawned by: Player"));
        Bat bat = StandInGame.spawn(EntityType.BAT, 5, 1, 5, null);
        assertEquals(0, quads(frameAfter(60), SPECTRAL), "bats without a spectral tag");
        StandInGame.spawn(EntityType.ARMOR_STAND, 4, 1, 4, Component.literal("Spectral"));
        assertEquals(6, quads(frameAfter(60), SPECTRAL));
        // Removing the only bat ends the swarm, even though both tags remain.
        mc.level.removeEntity(bat);
        assertEquals(0, quads(frameAfter(60), SPECTRAL), "the bats are gone");
    }

    private static void effigySidebar(String slots) {
        Scoreboard board = Minecraft.getInstance().level.getScoreboard();
        Objective sidebar = board.addObjective("sb", Component.literal("SKYBLOCK"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        // One "Effigies: " line followed by the slot glyphs that the beam code reads.
        board.setScore("Effigies: " + slots, sidebar, 5);
    }

    private static List<String> beamTags(SubmitNodeCollector frame) {
        return frame.nameTags.stream().map(t -> t.text().getString()).toList();
    }

    @Test
    void effigiesThatNeedBreakingGetBeamsInTheEnd() throws InterruptedException {
        StandInGame.join(Level.END);
        effigySidebar("\u00a77\u29eb\u00a7c\u29eb\u00a77\u29eb\u00a7c\u29eb\u00a7c\u29eb\u00a7c\u29eb");
        // 510 ms outlasts the effigy scan, so this frame reflects the sidebar.
        SubmitNodeCollector frame = frameAfter(510);
        // Beam tags are numbered by slot; two beams give eight quads in the beam colour, and the
        // first tag sits at the given point.
        assertEquals(List.of("1", "3"), beamTags(frame));
        assertEquals(8, quads(frame, BEAM));
        assertEquals("150.50 73.88 95.50", at(frame.nameTags.getFirst().position()));
    }

    @Test
    void worldTagsOverrideTheSidebarAndBeamsStayOutOfOtherDimensions() throws InterruptedException {
        String slots = "\u00a77\u29eb\u00a7c\u29eb\u00a77\u29eb\u00a7c\u29eb\u00a7c\u29eb\u00a7c\u29eb";
        effigySidebar(slots);
        assertEquals(List.of(), beamTags(frameAfter(510)), "overworld");

        StandInGame.join(Level.END);
        effigySidebar(slots);
        // A RESPAWNING tag at the first beam's spot removes beam 1, and a "Break it!" tag adds
        // beam 2, so the world tags win over the sidebar.
        StandInGame.spawn(EntityType.ARMOR_STAND, 150.5, 75, 95.5, Component.literal("RESPAWNING in 10s"));
        StandInGame.spawn(EntityType.ARMOR_STAND, 193.5, 89, 119.5, Component.literal("Break it!"));
        assertEquals(List.of("2", "3"), beamTags(frameAfter(510)));

        StandInGame.join(Level.END);
        effigySidebar("\u00a77\u29eb\u00a77\u29eb\u00a77\u29eb\u00a77\u29eb");
        assertEquals(List.of(), beamTags(frameAfter(510)), "fewer than five slots is no signal");
    }

    private static ItemEntity drop(double x, String name, String... lore) {
        ItemStack stack = new ItemStack(1);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        // Lore lines keep their order, and rarity is taken from the lowest line that has one.
        stack.set(DataComponents.LORE, new ItemLore(Arrays.stream(lore).map(l -> (Component) Component.literal(l)).toList()));
        ItemEntity item = StandInGame.spawn(EntityType.ITEM, x, 0, 3, null);
        item.setItem(stack);
        return item;
    }

    /** Outline colours of the dropped items in the second frame, by x position (the first frame scans them). */
    private List<Integer> itemOutlines() throws InterruptedException {
        // The first frame lets the item scan run; the second one, below, shows the resulting
        // outlines.
        frameAfter(210);
        // Sorting by x makes the list order follow the x values passed to drop.
        return mc.gameRenderer.renderLevel(DeltaTracker.ONE).entities.stream()
                .filter(s -> s.entityType == EntityType.ITEM).sorted((a, b) -> Double.compare(a.x, b.x))
                .map(s -> s.outlineColor).toList();
    }

    @Test
    void droppedItemsAreOutlinedInTheirRarityColour() throws InterruptedException {
        drop(1, "Hyperion", "Ability: Wither Impact", "LEGENDARY DUNGEON SWORD");
        drop(2, "Dirt");
        // Hyperion's lowest lore line holds LEGENDARY and gets gold; Dirt has no rarity word and
        // gets no outline.
        assertEquals(List.of(0xFFFFAA00, EntityRenderState.NO_OUTLINE), itemOutlines());
    }

    @Test
    void rarityIsAWholeWordFromTheLowestLoreLineElseTheNameWithinRange() throws InterruptedException {
        NametagEspConfig.setRenderDistance(100);
        drop(1, "Enchanted Bread", "UNCOMMON");
        drop(2, "Sword", "RARE reforge stone inside", "EPIC SWORD");
        drop(3, "Legendary Bow");
        drop(4, "Spirit Mask", "VERY SPECIAL");
        drop(5, "Commoner Hat");
        drop(60, "Far Relic", "MYTHIC");
        // UNCOMMON gives green, the lowest line EPIC wins over RARE above it, and with no lore the
        // name's "Legendary" counts. VERY SPECIAL gives red, "Commoner" is not the whole word, and
        // the item at x 60 is out of the outline's range.
        assertEquals(List.of(0xFF55FF55, 0xFF9E30FF, 0xFFFFAA00, 0xFFFF5555, EntityRenderState.NO_OUTLINE,
                EntityRenderState.NO_OUTLINE), itemOutlines());

        NametagEspConfig.setItemRarityOutline(false);
        // With the outline setting off, outlineColor reads 0 instead of NO_OUTLINE.
        assertEquals(List.of(0, 0, 0, 0, 0, 0), itemOutlines());
    }
}
