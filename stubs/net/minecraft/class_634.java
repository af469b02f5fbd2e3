// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client end of the host's loopback connection.
package net.minecraft;

public final class class_634 {
    private final class_3244 serverSide;

    public class_634(class_3244 serverSide) {
        this.serverSide = serverSide;
    }

    /** Host: the server end of this connection. */
    public class_3244 serverSide() {
        return serverSide;
    }
}
