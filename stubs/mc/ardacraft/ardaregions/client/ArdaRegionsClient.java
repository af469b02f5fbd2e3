// Stand-in for ArdaRegions' client entry class: hands out the client region manager.
package mc.ardacraft.ardaregions.client;

public final class ArdaRegionsClient {
    private static final ClientRegionManager REGION_MANAGER = new ClientRegionManager();

    private ArdaRegionsClient() {
    }

    public static ClientRegionManager getRegionManager() {
        return REGION_MANAGER;
    }
}
