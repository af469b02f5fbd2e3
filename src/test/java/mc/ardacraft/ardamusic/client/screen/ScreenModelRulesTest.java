/*
 * Checks screen-side rules without drawing anything: how the region tree expands and filters, what
 * order the world fallback options come in, which track-list row a mouse position hits, when the
 * region playlist toolbar wraps, and how long names are trimmed. Each test builds its inputs
 * directly, using the game's client, world and font classes only where a rule needs them. It then
 * compares the output with exact lists, numbers or bounds.
 */
package mc.ardacraft.ardamusic.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistPanelLayout;
import mc.ardacraft.ardamusic.client.screen.support.SelectableTrackList;
import mc.ardacraft.ardamusic.client.screen.support.WorldFallbackOptionModel;
import mc.ardacraft.ardamusic.client.screen.widget.RegionListWidget.RegionRow;
import mc.ardacraft.ardamusic.client.screen.widget.RegionTreeModel;
import mc.ardacraft.ardamusic.client.ui.TextEllipsis;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

/** The models and layout rules the admin screens rest on. */
class ScreenModelRulesTest {
    /**
     * Turns visible nodes into strings with two spaces per indent level before the display name,
     * so one list comparison checks both order and depth.
     */
    private static List<String> names(List<RegionTreeModel.VisibleNode> nodes) {
        return nodes.stream().map(n -> "  ".repeat(n.indent()) + n.row().displayName()).toList();
    }

    @Test
    void theRegionTreeExpandsOnDemandAndASearchShowsMatchesWithTheirParents() {
        RegionTreeModel tree = new RegionTreeModel();
        // Glade lists World as its child, a cycle back to the root, yet World never shows again
        // under Glade below. World has an empty parent id and Alps a null one, and both come out
        // as roots.
        tree.setRows(List.of(new RegionRow("w", "World", "", List.of("f", "p")), new RegionRow("f", "Forest", "w", List.of("g")),
                new RegionRow("g", "Glade", "f", List.of("w")), new RegionRow("p", "Plains", "w", List.of()),
                new RegionRow("a", "Alps", null, List.of())));
        // Roots start collapsed, and Alps comes before World even though World was given first.
        assertEquals(List.of("Alps", "World"), names(tree.buildVisibleEntries("")));
        tree.toggleExpanded("w");
        assertEquals(List.of("Alps", "World", "  Forest", "  Plains"), names(tree.buildVisibleEntries("")));
        // The search matches GLA against Glade, so case is ignored. It shows the match with its
        // ancestors even though Forest is collapsed, and it drops Alps and Plains, which do not
        // match.
        assertEquals(List.of("World", "  Forest", "    Glade"), names(tree.buildVisibleEntries("GLA")));
        tree.toggleExpanded("f");
        // Glade's only child is World, so expanding it adds nothing under Glade in the next list.
        tree.toggleExpanded("g");
        assertEquals(List.of("Alps", "World", "  Forest", "    Glade", "  Plains"), names(tree.buildVisibleEntries("")));
        // Collapsing World again hides its whole subtree.
        tree.toggleExpanded("w");
        assertEquals(List.of("Alps", "World"), names(tree.buildVisibleEntries("")));
    }

    @Test
    void worldOptionsListGlobalThenTheCurrentWorldThenTheRestSorted() {
        class_310 client = new class_310();
        // Gives the config a per-world fallback entry for custom:moon, a world that is not in the
        // known list set next, so the options have to merge both sources.
        ArdaMusicClient.getMusicConfigState().replaceAll(List.of(), Map.of("custom:moon", List.of("m.ogg")), null, 2, 2, 0, 0, 0, Map.of());
        ArdaMusicClient.getMusicConfigState().setKnownWorlds(List.of("minecraft:the_nether", "minecraft:overworld", "minecraft:the_end"));
        client.setWorld(new class_638(new class_2960("minecraft", "the_nether")), null);
        List<String> ids = WorldFallbackOptionModel.buildWorldOptionIds(client, "custom:mars");
        // The order is the empty id for the global default, then the current world (the nether),
        // then the other configured and known worlds sorted. The passed-in custom:mars comes last,
        // although it would sort before custom:moon.
        assertEquals(List.of("", "minecraft:the_nether", "custom:moon", "minecraft:overworld", "minecraft:the_end", "custom:mars"), ids);
        assertEquals("(Global default)", WorldFallbackOptionModel.labelsFor(ids).get(0));
    }

    @Test
    void aTrackListPicksTheRowUnderTheMouseWithinItsScroll() {
        List<String> rows = List.of("a", "b", "c", "d", "e");
        // The numbers put the mouse at (15, 105) against a list at (10, 100) that is 50 wide and
        // 42 high. A scroll of 3 and one of 9 both give d, so pick clamps the scroll before it
        // indexes.
        assertEquals("a", SelectableTrackList.pick(15, 105, 10, 100, 50, 42, rows, 0));
        assertEquals("d", SelectableTrackList.pick(15, 115, 10, 100, 50, 42, rows, 3));
        assertEquals("d", SelectableTrackList.pick(15, 115, 10, 100, 50, 42, rows, 9));
        // An x of 61 is one past 10 + 50, so the mouse is outside the list and nothing is picked.
        assertNull(SelectableTrackList.pick(61, 105, 10, 100, 50, 42, rows, 0));
        // With only two rows, a point lower in the list lands on an empty slot and gives null
        // rather than the last row.
        assertNull(SelectableTrackList.pick(15, 140, 10, 100, 50, 42, List.of("a", "b"), 0));
        // With five rows, a scroll of 7 clamps to 2 and a negative scroll goes to 0.
        assertEquals(2, SelectableTrackList.clampScroll(7, 42, 5));
        assertEquals(0, SelectableTrackList.clampScroll(-1, 42, 5));
    }

    @Test
    void theToolbarWrapsWhenThePanelIsNarrow() {
        class_310 client = new class_310();
        RegionPlaylistPanelLayout wide = RegionPlaylistPanelLayout.compute(client, 640, 360);
        // A btnRow2Y of -1 means there is only one toolbar row at 640 wide.
        assertEquals(-1, wide.btnRow2Y);
        RegionPlaylistPanelLayout narrow = RegionPlaylistPanelLayout.compute(client, 420, 360);
        assertTrue(narrow.toolbarWrapped);
        // Once wrapped, the second button row lies below the first and the gap lies below both.
        assertTrue(narrow.btnRow2Y > narrow.btnRow1Y && narrow.gapY > narrow.btnRow2Y);
        assertTrue(narrow.libraryY > narrow.assignedY + narrow.assignedH);
    }

    @Test
    void longNamesAreEllipsizedToFit() {
        class_327 font = new class_327();
        String id = "forest/deep/a-very-long-track-name.ogg";
        String leading = TextEllipsis.trimLeading(font, id, 80);
        // trimLeading keeps the end of the id, where the file name is, behind a "..." prefix. The
        // result must measure at most 80 by method_1727.
        assertTrue(leading.startsWith("...") && id.endsWith(leading.substring(3)) && font.method_1727(leading) <= 80, leading);
        String trailing = TextEllipsis.trimTrailing(font, id, 80);
        assertTrue(trailing.endsWith("...") && id.startsWith(trailing.substring(0, trailing.length() - 3)) && font.method_1727(trailing) <= 80, trailing);
        // A name that already fits comes back unchanged, with no dots added.
        assertEquals("short", TextEllipsis.trimTrailing(font, "short", 80));
    }
}
