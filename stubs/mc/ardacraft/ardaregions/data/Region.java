// Stand-in for ArdaRegions' Region: one entry of the stand-in's regions.json.
package mc.ardacraft.ardaregions.data;

import java.util.ArrayList;
import java.util.List;

public final class Region {
    private String id;
    private String name;
    private String parentId;
    private List<String> childrenIds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public List<String> getChildrenIds() {
        return childrenIds;
    }
}
