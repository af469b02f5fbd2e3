package mc.ardacraft.ardamusic.client.screen.widget;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_364;

/**
 * Callback surface from the region list into the owning screen.
 */
public interface RegionListHost {

    class_310 getClient();

    class_327 getTextRenderer();

    int getLeftMargin();

    void applyScreenKeyboardFocus(class_364 focus);

    boolean isSearchFieldKeyboardFocused();

    /**
     * Selection is reported by region id string, not by list position.
     */
    void setSelectedRegion(String regionId);
}
