/*
 * Holds region rows plus the set of expanded region ids, and flattens them into an indented list
 * for display. buildVisibleEntries indexes rows by id, picks roots (null or empty parent), sorts
 * them by display name falling back to id, and walks each root depth-first through addRegionEntry.
 * With an empty search, only children of expanded regions are walked. With a non-empty search,
 * buildSearchVisibleIds limits the walk to matching rows and their ancestors, and the expanded set
 * is ignored.
 */
package mc.ardacraft.ardamusic.client.screen.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 区域树状态：缓存行数据、展开集合、可见条目（含搜索）构造。
 */
public final class RegionTreeModel {

    /**
     * indent is the depth in the tree: 0 for roots, one more for each level below.
     */
    public record VisibleNode(RegionListWidget.RegionRow row, int indent) {
    }

    /**
     * These ids are kept across setRows, so expansion survives a refresh; ids no longer present
     * simply never match.
     */
    private final Set<String> expandedRegions = new HashSet<>();
    private List<RegionListWidget.RegionRow> rows = new ArrayList<>();

    public void setRows(List<RegionListWidget.RegionRow> rows) {
        // Copies the list so later changes to the caller's list do not alter the tree; the row
        // objects themselves are shared.
        this.rows = new ArrayList<>(rows);
    }

    public List<RegionListWidget.RegionRow> getRows() {
        // Returns the internal list itself, not a copy.
        return rows;
    }

    public boolean isExpanded(String regionId) {
        return expandedRegions.contains(regionId);
    }

    public void toggleExpanded(String regionId) {
        if (expandedRegions.contains(regionId)) {
            expandedRegions.remove(regionId);
        } else {
            expandedRegions.add(regionId);
        }
    }

    /**
     * 供 {@link RegionListWidget#refreshRegions()} 使用：按搜索过滤并递归展开。
     */
    public List<VisibleNode> buildVisibleEntries(String searchNeedle) {
        List<VisibleNode> out = new ArrayList<>();
        Collection<RegionListWidget.RegionRow> allRegions = rows;
        if (allRegions.isEmpty()) {
            return out;
        }

        Map<String, RegionListWidget.RegionRow> regionMap = new HashMap<>();
        for (RegionListWidget.RegionRow row : allRegions) {
            regionMap.put(row.regionId(), row);
        }

        // A null result means no filtering at all, as opposed to an empty set, which would hide
        // every root.
        Set<String> visibleForSearch = buildSearchVisibleIds(allRegions, searchNeedle);

        List<RegionListWidget.RegionRow> rootRegions = new ArrayList<>();
        for (RegionListWidget.RegionRow row : allRegions) {
            if (row.parentId() == null || row.parentId().isEmpty()) {
                rootRegions.add(row);
            }
        }
        // Sorting uses case-sensitive natural String order; a row with no display name sorts by
        // its id instead.
        rootRegions.sort(Comparator.comparing(r -> r.displayName() != null ? r.displayName() : r.regionId()));

        for (RegionListWidget.RegionRow root : rootRegions) {
            if (visibleForSearch != null && !visibleForSearch.contains(root.regionId())) {
                continue;
            }
            addRegionEntry(out, root, 0, regionMap, new HashSet<>(), visibleForSearch);
        }
        return out;
    }

    /**
     * 非空搜索时：沿路径补全祖先，使树仍可展示；空搜索返回 null（不过滤）。
     */
    private Set<String> buildSearchVisibleIds(Collection<RegionListWidget.RegionRow> allRegions, String needle) {
        // needle must be non-null; an empty string disables filtering.
        if (needle.isEmpty()) {
            return null;
        }
        String q = needle.toLowerCase(Locale.ROOT);
        Map<String, RegionListWidget.RegionRow> byId = new HashMap<>();
        for (RegionListWidget.RegionRow r : allRegions) {
            byId.put(r.regionId(), r);
        }
        Set<String> matched = new HashSet<>();
        for (RegionListWidget.RegionRow r : allRegions) {
            if (regionNameOrIdContains(r, q)) {
                matched.add(r.regionId());
            }
        }
        Set<String> visible = new HashSet<>();
        // For each match, climb parent links and keep every ancestor, so a match C under B under A
        // yields {C, B, A} and the root pass from A can reach C. The climb stops at a root or at a
        // parent id missing from the rows.
        for (String id : matched) {
            RegionListWidget.RegionRow cur = byId.get(id);
            while (cur != null) {
                visible.add(cur.regionId());
                String pid = cur.parentId();
                if (pid == null || pid.isEmpty()) {
                    break;
                }
                cur = byId.get(pid);
            }
        }
        return visible;
    }

    private static boolean regionNameOrIdContains(RegionListWidget.RegionRow r, String qLower) {
        String id = r.regionId() != null ? r.regionId().toLowerCase(Locale.ROOT) : "";
        String name = r.displayName() != null ? r.displayName().toLowerCase(Locale.ROOT) : "";
        // Case-insensitive substring test on id or name, so "hall" matches the display name "Great
        // Hall".
        return id.contains(qLower) || name.contains(qLower);
    }

    private void addRegionEntry(List<VisibleNode> out, RegionListWidget.RegionRow row, int indent,
            Map<String, RegionListWidget.RegionRow> regionMap, Set<String> visited, Set<String> visibleForSearch) {
        // visited holds only the ids on the current path, because each id is removed on return.
        // This blocks cycles in child links while still letting a region listed under two parents
        // appear under each.
        if (visited.contains(row.regionId())) {
            return;
        }
        visited.add(row.regionId());
        out.add(new VisibleNode(row, indent));

        List<RegionListWidget.RegionRow> children = new ArrayList<>();
        // Children come from childrenIds, not parentId; ids with no matching row are skipped.
        for (String childId : row.childrenIds()) {
            RegionListWidget.RegionRow child = regionMap.get(childId);
            if (child != null) {
                children.add(child);
            }
        }
        children.sort(Comparator.comparing(r -> r.displayName() != null ? r.displayName() : r.regionId()));

        // While searching, expansion is ignored and only children in the visible set are descended
        // into.
        if (visibleForSearch != null) {
            for (RegionListWidget.RegionRow child : children) {
                if (visibleForSearch.contains(child.regionId())) {
                    addRegionEntry(out, child, indent + 1, regionMap, visited, visibleForSearch);
                }
            }
        } else {
            // A collapsed row is still emitted, but its children are not. Its id is removed from
            // visited before returning so the path set stays accurate.
            if (!expandedRegions.contains(row.regionId())) {
                visited.remove(row.regionId());
                return;
            }
            for (RegionListWidget.RegionRow child : children) {
                addRegionEntry(out, child, indent + 1, regionMap, visited, null);
            }
        }
        visited.remove(row.regionId());
    }
}
