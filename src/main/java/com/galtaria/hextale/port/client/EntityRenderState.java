package com.galtaria.hextale.port.client;

/// The entity render state extracted before an entity is submitted.
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    /**
     * Age including the fraction of the current tick, filled by extraction.
     */
    public float ageInTicks;
    public float partialTick;
    public int lightCoords;
}
