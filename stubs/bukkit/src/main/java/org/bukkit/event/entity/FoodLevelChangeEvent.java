// Stand-in for Bukkit (not the real API): an entity's food level is about to change.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event {
	private final Entity entity;
	private int level;

	public FoodLevelChangeEvent(Entity entity, int level) {
		this.entity = entity;
		this.level = level;
	}

	public Entity getEntity() {
		return entity;
	}

	public EntityType getEntityType() {
		return entity instanceof Player ? EntityType.PLAYER : null;
	}

	public int getFoodLevel() {
		return level;
	}

	public void setFoodLevel(int level) {
		this.level = level;
	}
}
