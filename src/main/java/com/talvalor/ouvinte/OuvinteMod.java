/*
 * Mod entry point whose constructor bootstraps the expansion and infection content, registers the
 * main content, three configs and the attribute listeners on the mod bus, registers the packets,
 * and subscribes the gameplay handler instances on the Forge bus.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.expansion.ExpansionConfig;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.ExpansionEvents;
import com.talvalor.ouvinte.expansion.RedEntity;
import com.talvalor.ouvinte.infection.FleshColossus;
import com.talvalor.ouvinte.infection.InfectionContent;
import com.talvalor.ouvinte.infection.InfectionEvents;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Binds this class to the mod id held in ID.
 */
@Mod(OuvinteMod.ID)
public final class OuvinteMod {
    public static final String ID = "ouvinte";

    public OuvinteMod() {
        // Mod bus for registration events; the game-wide handlers below go on
        // MinecraftForge.EVENT_BUS instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ExpansionContent.bootstrap();
        InfectionContent.bootstrap();
        Content.register(bus);
        // The expansion config is given its own file name; the two configs further down use the
        // default name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                ExpansionConfig.SPEC, "ouvinte-expansion.toml");
        // The entity type is fetched inside the lambda, when the attribute event fires, not while
        // the constructor runs.
        bus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class,
                event -> event.put((EntityType) ExpansionContent.RED.get(), RedEntity.attributes().m_22265_()));
        // Registering an instance subscribes its non-static @SubscribeEvent methods, such as join,
        // leave and tick in OuvintePresence.
        MinecraftForge.EVENT_BUS.register(new ExpansionEvents());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Settings.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientOptions.SPEC);
        bus.addListener(Content::attributes);
        bus.addListener(EventPriority.NORMAL, false,
                EntityAttributeCreationEvent.class,
                event -> event.put((EntityType) InfectionContent.COLOSSUS.get(),
                        FleshColossus.attributes().m_22265_()));
        MinecraftForge.EVENT_BUS.register(new InfectionEvents());
        Packets.register();

        MinecraftForge.EVENT_BUS.register(new OuvintePresence());
        MinecraftForge.EVENT_BUS.register(new Director());
        MinecraftForge.EVENT_BUS.register(new HorrorEvents());
        MinecraftForge.EVENT_BUS.register(new PossessionEvents());
        MinecraftForge.EVENT_BUS.register(new UncannyEvents());
        MinecraftForge.EVENT_BUS.register(new DreadEvents());
    }
}
