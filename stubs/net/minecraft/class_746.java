// Stand-in for Minecraft's ClientPlayerEntity (class_746): prints the messages the player would see.
package net.minecraft;

public final class class_746 {
    public void method_7353(class_2561 message, boolean actionBar) {
        // Prints to standard output instead of showing the message in the game.
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
