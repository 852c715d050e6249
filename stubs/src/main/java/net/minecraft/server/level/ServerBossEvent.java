// Stand-in for Minecraft's ServerBossEvent: a boss health bar.
package net.minecraft.server.level;

public class ServerBossEvent {
    public boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
