// Stand-in for Minecraft's ServerPlayer: what he is told, and his attack and right click.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Each line he was told. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this, false);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    /** A left click on the target: AttackEntityCallback, then his attack damage when it passes. */
    public void attack(Entity target) {
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
                .interact(this, level(), InteractionHand.MAIN_HAND, target, null);
        if (result == InteractionResult.PASS && target instanceof LivingEntity living) {
            living.hurtServer(level(), level().damageSources().playerAttack(this),
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    /** A right click with the item in that hand. */
    public InteractionResult useItem(InteractionHand hand) {
        return UseItemCallback.EVENT.invoker().interact(this, level(), hand);
    }
}
