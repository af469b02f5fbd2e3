// Stand-in for Fabric API's ClientTickEvents: fired by the host at the start and end of each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<Tick> START_CLIENT_TICK = new Event<>(listeners -> client -> listeners.forEach(l -> l.onTick(client)));
    public static final Event<Tick> END_CLIENT_TICK = new Event<>(listeners -> client -> listeners.forEach(l -> l.onTick(client)));

    private ClientTickEvents() {
    }

    public interface Tick {
        void onTick(class_310 client);
    }
}
