// Stand-in for the Paper server API.
package org.bukkit.entity;

/**
 * Only fourteen types with broad classes, while Bukkit has many types with specific classes.
 */
public enum EntityType {
    ARMOR_STAND(Entity.class),
    BOAT(Entity.class),
    CHEST_BOAT(Entity.class),
    MINECART(Entity.class),
    CHEST_MINECART(Entity.class),
    FURNACE_MINECART(Entity.class),
    TNT_MINECART(Entity.class),
    HOPPER_MINECART(Entity.class),
    COMMAND_BLOCK_MINECART(Entity.class),
    ITEM_FRAME(Hanging.class),
    GLOW_ITEM_FRAME(Hanging.class),
    PAINTING(Hanging.class),
    ZOMBIE(Monster.class),
    COW(Entity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
