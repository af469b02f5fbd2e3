// Stand-in for ArdaRegions' ClientRegionManager: the region the player stands in, set by the host's "region" command.
package mc.ardacraft.ardaregions.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mc.ardacraft.ardaregions.data.Region;
import mc.ardacraft.ardaregions.server.ServerRegionManager;

public final class ClientRegionManager {
    private String currentRegionId;

    /** Host: null moves the player out of every region. */
    public void setCurrentRegion(String regionId) {
        this.currentRegionId = regionId;
    }

    public Region getCurrentDeepestRegion() {
        List<Region> chain = getCurrentRegionChain();
        return chain.isEmpty() ? null : chain.get(chain.size() - 1);
    }

    /** Root first, the current (deepest) region last, following parentId. */
    public List<Region> getCurrentRegionChain() {
        Map<String, Region> regions = ServerRegionManager.getInstance().getAllRegions();
        List<Region> chain = new ArrayList<>();
        Region region = currentRegionId == null ? null : regions.get(currentRegionId);
        while (region != null && !chain.contains(region)) {
            chain.add(0, region);
            region = region.getParentId() == null ? null : regions.get(region.getParentId());
        }
        return chain;
    }
}
