package cc.belrovel.client.duck;

/**
 * Accessor on {@code EntityRenderState} for the invisibility flag captured during
 * extraction.
 */
public interface SeeInvisRenderStateExtension {
    /**
     * True only when reveal applied and the entity was invisible.
     */
    boolean seeInvisPlayers$wasInvisible();
    void seeInvisPlayers$setWasInvisible(boolean value);
}
