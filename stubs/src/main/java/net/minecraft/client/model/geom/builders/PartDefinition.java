// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.builders.PartDefinition (not the real class): a named tree of box lists and poses, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    public final PartPose f_171578_;
    public final Map<String, PartDefinition> f_171579_ = new LinkedHashMap<>();
    PartDefinition(List<CubeDefinition> cubes, PartPose pose) { this.cubes = cubes; f_171578_ = pose; }

    /** addOrReplaceChild: a replaced child hands its own children to the new one */
    public PartDefinition m_171599_(String name, CubeListBuilder builder, PartPose pose) {
        PartDefinition made = new PartDefinition(builder.m_171557_(), pose), old = f_171579_.put(name, made);
        if (old != null) made.f_171579_.putAll(old.f_171579_);
        return made;
    }
    /** getChild */
    public PartDefinition m_171597_(String name) { PartDefinition p = f_171579_.get(name); if (p == null) throw new NoSuchElementException("Can't find part " + name); return p; }
    /** bake */
    public ModelPart m_171583_(int texW, int texH) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        f_171579_.forEach((name, child) -> children.put(name, child.m_171583_(texW, texH)));
        ModelPart part = new ModelPart(cubes.stream().map(c -> c.m_171455_(texW, texH)).toList(), children);
        part.m_233560_(f_171578_); part.m_171322_(f_171578_);
        return part;
    }
}
