package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.infection.InfectionContent;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only registrations: model layers, renderers, key mappings, dimension effects and the config screen. */
@Mod.EventBusSubscriber(modid = "ouvinte", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    /**
     * Layer definitions must exist before renderers bake them, so this handler supplies every
     * model layer the renderers below use.
     */
    @SubscribeEvent public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        com.talvalor.ouvinte.flesh.client.NativeFleshClient.layers(event);
        event.registerLayerDefinition(ColossusModel.LAYER, ColossusModel::createBodyLayer);
        event.registerLayerDefinition(RedModel.LAYER, RedModel::createBodyLayer);
        event.registerLayerDefinition(ListenerModel.LAYER, ListenerModel::createBodyLayer);
        event.registerLayerDefinition(EchoCreatureModel.LAYER, EchoCreatureModel::createBodyLayer);
        com.talvalor.ouvinte.flesh.client.RealmClient52.layers(event);
        com.talvalor.ouvinte.flesh.client.OceanClient54.layers(event);
        com.talvalor.ouvinte.flesh.client.InfectionBirthClient55.layers(event);
        com.talvalor.ouvinte.flesh.client.CastleClient56.layers(event);
        com.talvalor.ouvinte.flesh.client.HauntClient435.layers(event);
        com.talvalor.ouvinte.flesh.client.WorldClient439.layers(event);
        com.talvalor.ouvinte.flesh.client.FinalClient448.layers(event);
    }

    /**
     * Each entity type needs exactly one renderer. EchoCreatureRenderer is shared by three types.
     */
    @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        com.talvalor.ouvinte.flesh.client.NativeFleshClient.renderers(event);
        event.registerEntityRenderer(InfectionContent.COLOSSUS.get(), ColossusRenderer::new);
        event.registerEntityRenderer(ExpansionContent.RED.get(), RedRenderer::new);
        event.registerEntityRenderer(Content.LISTENER.get(), ListenerRenderer::new);
        event.registerEntityRenderer(Content.PLAYER_MIMIC.get(), PlayerMimicRenderer::new);
        event.registerEntityRenderer(Content.HOLLOW_DEER.get(), EchoCreatureRenderer::new);
        event.registerEntityRenderer(Content.ECHO_MOTH.get(), EchoCreatureRenderer::new);
        event.registerEntityRenderer(Content.LOST_WANDERER.get(), EchoCreatureRenderer::new);
        com.talvalor.ouvinte.flesh.client.RealmClient52.renderers(event);
        com.talvalor.ouvinte.flesh.client.OceanClient54.renderers(event);
        com.talvalor.ouvinte.flesh.client.InfectionBirthClient55.renderers(event);
        com.talvalor.ouvinte.flesh.client.CastleClient56.renderers(event);
        com.talvalor.ouvinte.flesh.client.HauntClient435.renderers(event);
        com.talvalor.ouvinte.flesh.client.WorldClient439.renderers(event);
        com.talvalor.ouvinte.flesh.client.FinalClient448.renderers(event);
    }

    /**
     * Registering the same instances that Atmosphere polls makes them rebindable in the controls
     * menu while keeping the polling working.
     */
    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) {
        event.register(Atmosphere.REDUCE);
        event.register(Atmosphere.CONFIGURE);
    }

    /**
     * These ids must match the effects names used by the dimension types, or the defaults apply
     * instead.
     */
    @SubscribeEvent public static void effects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(new net.minecraft.resources.ResourceLocation("ouvinte", "interstice"), new RedEffects());
        event.register(new net.minecraft.resources.ResourceLocation("ouvinte", "echo_void"), new EchoEffects());
    }

    @SubscribeEvent public static void setup(FMLClientSetupEvent event) {
        // Lets the mod list open the same screen the F7 key opens.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class, () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new OuvinteConfigScreen(parent)));
        com.talvalor.ouvinte.flesh.client.FinalClient448.register(event);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void classicPacks47(net.minecraftforge.event.AddPackFindersEvent event) {
        // Pack discovery is handed to ClassicVisuals47.
        com.talvalor.ouvinte.flesh.client.ClassicVisuals47.findPacks(event);
    }

    private static final class RedEffects extends DimensionSpecialEffects {
        /**
         * NaN cloud height leaves the dimension without clouds, and SkyType.NONE draws no sky.
         */
        RedEffects() { super(Float.NaN, false, SkyType.NONE, false, false); }
        /**
         * Returns a fixed fog color whatever color and light come in.
         */
        @Override public net.minecraft.world.phys.Vec3 m_5927_(net.minecraft.world.phys.Vec3 color, float light) { return new net.minecraft.world.phys.Vec3(.16,.035,.035); }
        /**
         * Answers true for every x and z column.
         */
        @Override public boolean m_5781_(int x, int z) { return true; }
    }
    private static final class EchoEffects extends DimensionSpecialEffects {
        EchoEffects() { super(Float.NaN, false, SkyType.NONE, false, false); }
        @Override public net.minecraft.world.phys.Vec3 m_5927_(net.minecraft.world.phys.Vec3 color, float light) { return new net.minecraft.world.phys.Vec3(.032,.05,.063); }
        @Override public boolean m_5781_(int x, int z) { return true; }
    }
}
