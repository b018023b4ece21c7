// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.builders.MeshDefinition (not the real class): holds the root PartDefinition.
package net.minecraft.client.model.geom.builders;

import java.util.List;
import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.f_171404_);
    public MeshDefinition() {}
    /** getRoot */
    public PartDefinition m_171576_() { return root; }
}
