/*
 * Player subclass that sends the inherited knockback and item-blocking calls to abstract hooks,
 * and supplies vexHurtServer, a full damage pipeline for subclasses to use. method_6005 and
 * method_6090 are final and only forward, so subclasses change that behaviour through the hooks.
 * superKnockback is the only way left to reach the inherited knockback, and vexHurtServer calls it
 * directly rather than the hook. A hit is filtered, scaled, reduced, applied through the
 * invulnerability window, then followed by feedback, death or hurt handling, effects and
 * advancement triggers in that order.
 */
package tellarix.compat;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.doubles.DoubleDoubleImmutablePair;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_10707;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3483;
import net.minecraft.class_5454;
import net.minecraft.class_8103;
import net.minecraft.class_8791;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import tellarix.platform.Internals;

/**
 * Server player base that routes knockback and item blocking to abstract hooks and
 * provides its own damage handling.
 */
public abstract class CompatServerPlayer extends class_3222 {
    protected CompatServerPlayer(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 clientInfo) {
        super(server, level, profile, clientInfo);
    }

    /**
     * Final, so every knockback call on this player goes to vexKnockback and no subclass can
     * override it again.
     */
    @Override
    public final void method_6005(double strength, double x, double z) {
        vexKnockback(strength, x, z);
    }

    /**
     * With the override above final and forwarding, this is the only route to the inherited
     * knockback.
     */
    protected final void superKnockback(double strength, double x, double z) {
        super.method_6005(strength, x, z);
    }

    protected abstract void vexKnockback(double strength, double x, double z);

    /**
     * Final forwarder: item blocking for this player is defined only by vexBlockUsingItem.
     */
    protected final void method_6090(class_3218 level, class_1309 attacker) {
        vexBlockUsingItem(level, attacker);
    }

    protected abstract void vexBlockUsingItem(class_3218 level, class_1309 attacker);

    /**
     * Applies damage to this player: PvP and invulnerability checks, difficulty scaling,
     * blocking, the invulnerability window, knockback, death handling and advancement
     * triggers. Returns whether damage was actually taken.
     */
    protected boolean vexHurtServer(class_3218 serverLevel, class_1282 damageSource, float finalDamage) {
        class_1297 causingEntity = damageSource.method_5529();
        // A player attacker refused by method_7256 ends the call before any state is touched, so
        // nothing is reset or recorded.
        if (causingEntity instanceof class_1657 attacker && !this.method_7256(attacker)) return false;
        // Arrows shot by a player that may not hurt this player deal no damage either.
        if (causingEntity instanceof class_1665 arrow
                && arrow.method_24921() instanceof class_1657 arrowOwner
                && !this.method_7256(arrowOwner)) return false;
        // When ability flag field_7480 is set, only sources tagged field_42242 get past this
        // point.
        if (this.method_31549().field_7480 && !damageSource.method_48789(class_8103.field_42242)) return false;

        // Reset for every hit that passes the checks above, even one that the scaling below turns
        // into zero damage.
        this.field_6278 = 0;

        // Difficulty scaling.
        if (damageSource.method_5514()) {
            class_1267 serverLevelDifficulty = serverLevel.method_8407();
            if (serverLevelDifficulty == class_1267.field_5801) finalDamage = 0.0F;
            // Halving plus one never raises damage: 6 becomes min(4, 6) = 4, while 1 stays
            // min(1.5, 1) = 1; the next branch turns 6 into 9.
            if (serverLevelDifficulty == class_1267.field_5805) finalDamage = Math.min(finalDamage / 2.0F + 1.0F, finalDamage);
            if (serverLevelDifficulty == class_1267.field_5807) finalDamage = finalDamage * 3.0F / 2.0F;
        }
        // Zero from the scaling, or a zero input, ends the call here; a negative amount is not
        // caught until after the event.
        if (finalDamage == 0.0F) return false;

        // Listeners see the scaled amount and can cancel the hit, which returns false.
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, damageSource, finalDamage)) return false;

        if (finalDamage < 0.0F) finalDamage = 0.0F;
        float originalDamage = finalDamage;
        // The blocked amount comes off the damage; blocked is true if anything was blocked, even
        // when some damage remains.
        float blockedDamage = this.method_67346(serverLevel, damageSource, finalDamage);
        finalDamage -= blockedDamage;
        boolean blocked = blockedDamage > 0.0F;

        if (damageSource.method_48789(class_8103.field_42252) && McCompat.entityTypeIs(this.method_5864(), class_3483.field_29826)) finalDamage *= 5.0F;
        // The head-slot item is damaged with the full amount before the cut: 8 damage wears the
        // item by 8, and the player takes 6.
        if (damageSource.method_48789(class_8103.field_42240) && !this.method_6118(class_1304.field_6169).method_7960()) {
            this.method_36977(damageSource, finalDamage);
            finalDamage *= 0.75F;
        }
        // Caps NaN or infinite damage at the largest finite float so the comparisons below stay
        // meaningful.
        if (java.lang.Float.isNaN(finalDamage) || java.lang.Float.isInfinite(finalDamage)) finalDamage = java.lang.Float.MAX_VALUE;

        boolean cleanHit = true;
        // With the window set to 20 ticks below, more than 10 means the first half of it; sources
        // tagged field_42969 ignore it.
        if (McCompat.invulnerableTime(this) > 10.0F && !damageSource.method_48789(class_8103.field_42969)) {
            // Still invulnerable: only the excess over the last damage is applied.
            if (finalDamage <= this.field_6253) return false;
            float hpBefore = this.method_6032() + this.method_6067();
            this.method_6074(serverLevel, damageSource, finalDamage - this.field_6253);
            this.field_6253 = finalDamage;
            cleanHit = false;
        } else {
            this.field_6253 = finalDamage;
            McCompat.setInvulnerableTime(this, 20);
            float hpBefore = this.method_6032() + this.method_6067();
            this.method_6074(serverLevel, damageSource, finalDamage);
            // The hurt timers start only on a clean hit that was not blocked.
            if (!blocked) {
                this.field_6254 = 10;
                this.field_6235 = this.field_6254;
            }
        }

        this.method_65344(damageSource);
        this.method_65343(damageSource);
        if (cleanHit) {
            if (blocked) {
                // The blocking reaction comes from the component on the stack from method_6030, if
                // that stack has one.
                class_10707 blocksAttacks = this.method_6030().method_58694(class_9334.field_56396);
                if (blocksAttacks != null) blocksAttacks.method_67199(serverLevel, this);
            } else serverLevel.method_48760(this, damageSource);
            if (!blocked && !damageSource.method_48789(class_8103.field_42255)) this.method_5785();
            if (!damageSource.method_48789(class_8103.field_45065)) {
                double kb_x = 0.0;
                double kb_z = 0.0;
                class_1297 directEntity = damageSource.method_5526();
                // A projectile supplies its own vector, which is negated; otherwise the direction
                // is source position minus player position, and with neither it stays zero.
                if (directEntity instanceof class_1676 projectile) {
                    DoubleDoubleImmutablePair kbVector = projectile.method_59959(this, damageSource);
                    kb_x = -kbVector.leftDouble();
                    kb_z = -kbVector.rightDouble();
                } else if (damageSource.method_5510() != null) {
                    kb_x = damageSource.method_5510().method_10216() - this.method_23317();
                    kb_z = damageSource.method_5510().method_10215() - this.method_23321();
                }
                // Fixed strength 0.4 through the inherited knockback, so vexKnockback is not
                // called for damage knockback.
                this.superKnockback(0.4, kb_x, kb_z);
                if (!blocked) this.method_48761(kb_x, kb_z);
            }
        }

        // Death runs only when Internals reports no totem rescue; the death sound plays only on a
        // clean hit, and any exception is rethrown unchecked.
        if (this.method_29504()) {
            try {
                if (!Internals.get().checkTotemDeathProtection(this, damageSource)) {
                    if (cleanHit) {
                        this.method_56078(this.method_6002());
                        Internals.get().playSecondaryHurtSound(this, damageSource);
                    }
                    this.method_6078(damageSource);
                }
            } catch (Exception e) {
                throw new java.lang.RuntimeException(e);
            }
        } else if (cleanHit) {
            this.method_6013(damageSource);
            Internals.get().playSecondaryHurtSound(this, damageSource);
        }

        // False only when blocking absorbed everything: 5 blocked of 5 gives false, 2 blocked of 5
        // gives true.
        boolean took = !blocked || finalDamage > 0.0F;
        if (took) {
            Internals.get().setLastDamage(this, damageSource, this.method_51469().method_75260());
            // Active effects are told the damage left after blocking and the multipliers.
            for (class_1293 mobEffectInstance : this.method_6026()) {
                mobEffectInstance.method_58621(serverLevel, this, damageSource, finalDamage);
            }
        }

        class_3222 player = this;
        McCompat.triggerEntityHurtPlayer(player, damageSource, originalDamage, finalDamage, blocked);
        // Records the blocked amount in tenths, e.g. 1.5 blocked adds 15; the upper bound skips
        // the near-maximum values produced by the cap above.
        if (blockedDamage > 0.0F && blockedDamage < 3.4028235E37F) this.method_7339(class_3468.field_15380, java.lang.Math.round(blockedDamage * 10.0F));
        class_1297 attackingEntity = damageSource.method_5529();
        // A player attacker gets its own trigger, with the same original and dealt amounts as the
        // victim's trigger.
        if (attackingEntity instanceof class_3222 serverPlayer) McCompat.triggerPlayerHurtEntity(serverPlayer, this, damageSource, originalDamage, finalDamage, blocked);
        return took;
    }

    @Override
    public class_1937 method_73183() { return super.method_51469(); }

    /**
     * Delegates to method_61275 with the same transform.
     */
    public @Nullable class_1297 method_5731(class_5454 smallerDismountTransform) { return super.method_61275(smallerDismountTransform); }
}
