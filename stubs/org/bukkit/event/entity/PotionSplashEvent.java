// Stand-in (stubs/) for the Bukkit API class of the same name.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;

public class PotionSplashEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private final Map<LivingEntity, Double> affected;

    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> affected) {
        super(potion);
        this.affected = affected;
    }

    @Override
    public ThrownPotion getEntity() {
        return (ThrownPotion) entity;
    }

    /** As on Bukkit, a copy: removing an entity from it spares nothing. */
    public Collection<LivingEntity> getAffectedEntities() {
        return new ArrayList<LivingEntity>(affected.keySet());
    }

    /** An intensity of 0 or less spares the entity. */
    public void setIntensity(LivingEntity entity, double intensity) {
        if (intensity <= 0) {
            affected.remove(entity);
        } else {
            affected.put(entity, Math.min(intensity, 1));
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
