// Stand-in for Minecraft's SoundLoader (class_4237), handed to custom audio streams.
package net.minecraft;

public final class class_4237 {
}
