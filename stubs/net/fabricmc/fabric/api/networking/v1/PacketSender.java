// Stand-in for Fabric API's PacketSender: handed to receivers; the project's receivers never answer through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
