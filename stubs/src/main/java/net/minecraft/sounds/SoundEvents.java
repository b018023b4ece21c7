// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents (not the real class): the vanilla sounds the mod names, registered under minecraft: ids when the class loads.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** ANVIL_LAND */
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    /** NOTE_BLOCK_HAT */
    public static final Holder.Reference<SoundEvent> f_12216_ = registerForHolder("block.note_block.hat");
    /** TRIDENT_HIT */
    public static final SoundEvent f_12514_ = register("item.trident.hit");
    /** TRIDENT_THROW */
    public static final SoundEvent f_12520_ = register("item.trident.throw");
    /** WOODEN_DOOR_CLOSE */
    public static final SoundEvent f_12626_ = register("block.wooden_door.close");
    /** WOODEN_DOOR_OPEN */
    public static final SoundEvent f_12627_ = register("block.wooden_door.open");
    /** DEEPSLATE_STEP */
    public static final SoundEvent f_144112_ = register("block.deepslate.step");
    /** POINTED_DRIPSTONE_LAND */
    public static final SoundEvent f_144243_ = register("block.pointed_dripstone.land");
    /** WARDEN_HEARTBEAT */
    public static final SoundEvent f_215773_ = register("entity.warden.heartbeat");

    private static SoundEvent register(String name) { ResourceLocation id = new ResourceLocation(name); return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id)); }
    /**
     * The holder is a new Holder.Reference built from the key and sound, not the holder the
     * registry keeps, which the game's registerForHolder returns.
     */
    private static Holder.Reference<SoundEvent> registerForHolder(String name) { SoundEvent sound = register(name); return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256840_, sound.m_11660_()), sound); }
}
