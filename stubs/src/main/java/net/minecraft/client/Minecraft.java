// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (not the real class): the one client, its player, level, options, screen and sounds; the launcher ticks it and renders frames into counting sinks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window();
    private final SoundManager sounds = new SoundManager();
    private final MusicManager music = new MusicManager(sounds);
    private final LanguageManager language = new LanguageManager();
    private final EntityModelSet models = new EntityModelSet();
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
    private final Map<ResourceLocation, DimensionSpecialEffects> effects = new LinkedHashMap<>();
    private final net.minecraft.server.packs.repository.PackRepository resourcePacks = new net.minecraft.server.packs.repository.PackRepository();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean paused;

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }
    /** setScreen: closing a screen with no parent leaves none open */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        // Setting null leaves no screen here even with no level or a dead player, where Minecraft
        // opens the title or death screen instead.
        f_91080_ = screen;
        if (screen != null) { screen.m_6575_(this, window.m_85445_(), window.m_85446_()); host.Log.print("screen", "open " + screen.m_96636_().getString() + " " + screen.buttons().stream().map(b -> "[" + b.m_6035_().getString() + "]").toList()); }
        else host.Log.print("screen", "closed");
    }
    /** isPaused */
    public boolean m_91104_() { return paused; }
    public void setPaused(boolean value) { paused = value; }
    /** getSoundManager */
    public SoundManager m_91106_() { return sounds; }
    /** getMusicManager */
    public MusicManager m_91397_() { return music; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** getLanguageManager */
    public LanguageManager m_91102_() { return language; }
    /** getConnection */
    public ClientPacketListener m_91403_() { return connection; }
    /** getCameraEntity */
    public Entity m_91288_() { return cameraEntity; }
    /** setCameraEntity */
    public void m_91118_(Entity entity) { cameraEntity = entity; }
    /** getEntityModels */
    public EntityModelSet m_167973_() { return models; }
    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return dispatcher; }
    /** getResourcePackRepository */
    public net.minecraft.server.packs.repository.PackRepository m_91099_() { return resourcePacks; }
    /** reloadResourcePacks: no resources are loaded here, so it completes at once */
    public CompletableFuture<Void> m_91391_() { return CompletableFuture.completedFuture(null); }
    /** Effects registered through RegisterDimensionSpecialEffectsEvent, by effects id. */
    public Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects() { return effects; }

    /** The local player joins (level and player set, connection opened, LoggingIn posted) or leaves (LoggingOut posted, all cleared). */
    public void setWorld(ClientLevel level, LocalPlayer player) {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91073_ = level; f_91074_ = player; cameraEntity = player;
        connection = player == null ? null : new ClientPacketListener();
        if (player != null) { connection.add(player.m_20148_()); MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn(player)); }
    }

    /** One client tick: ClientTickEvent START, the local player copied from the server and its movement input posted (the death screen opened once it is dead), the sounds tick, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) { f_91074_.sync(); MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_)); }
        // Hardcore is always false here, while Minecraft takes it from the level data.
        if (f_91074_ != null && f_91074_.m_21224_() && !(f_91080_ instanceof net.minecraft.client.gui.screens.DeathScreen)) m_91152_(new net.minecraft.client.gui.screens.DeathScreen(null, false));
        sounds.m_120389_(paused);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What one frame drew: vertices per render type, HUD fills and texts, and renderer failures per entity. */
    public record Frame(Map<RenderType, Integer> vertices, int entities, int guiFills, List<String> guiTexts, Map<Entity, RuntimeException> failures) {}

    /**
     * Renders one frame into counting sinks: RenderTickEvent START, the camera, FOV and fog events, each given entity
     * through its renderer at its offset from the camera, the hand, the HUD overlays and RenderGuiEvent, the open
     * screen, RenderTickEvent END.
     */
    public Frame renderFrame(float partialTick, Iterable<? extends Entity> entities) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        Entity eye = cameraEntity != null ? cameraEntity : f_91074_;
        // The fluid at the eye is always NONE here, while Minecraft reads it from the block at the
        // camera.
        Camera camera = f_91063_.m_109153_(); camera.setup(eye, net.minecraft.world.level.material.FogType.NONE);
        float yaw = eye == null ? 0 : eye.m_146908_(), pitch = eye == null ? 0 : eye.m_146909_();
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(f_91063_, camera, partialTick, yaw, pitch, 0));
        // FOV starts at a fixed 70 here, while Minecraft reads it from the options and applies its
        // modifiers before the event.
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(f_91063_, camera, partialTick, 70, true));
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, f_91063_, .7f, .8f, 1f));
        // Fog colour and fog range are fixed here, while Minecraft takes the colour from sky and
        // biome and the far plane from the render distance.
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(f_91063_, camera, partialTick, 0, 192));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        Map<Entity, RuntimeException> failures = new LinkedHashMap<>();
        int drawn = 0;
        double cx = eye == null ? 0 : eye.m_20185_(), cy = eye == null ? 0 : eye.m_20186_(), cz = eye == null ? 0 : eye.m_20189_();
        for (Entity e : entities) {
            if (e == eye && f_91066_.m_92176_() == CameraType.FIRST_PERSON) continue;
            try { EntityRenderer<? super Entity> renderer = dispatcher.m_114382_(e); if (renderer != null) { dispatcher.m_114384_(e, e.m_20185_() - cx, e.m_20186_() - cy, e.m_20189_() - cz, e.m_146908_(), partialTick, pose, buffers, renderer.m_114505_(e, partialTick)); drawn++; } }
            catch (RuntimeException failure) { failures.put(e, failure); pose = new PoseStack(); }
        }
        MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), buffers, 0xF000F0, partialTick));
        GuiGraphics graphics = new GuiGraphics();
        if (!f_91066_.f_92062_) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick));
            for (int overlay = 0; overlay < 6; overlay++)
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre());
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, 0, 0, partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        return new Frame(buffers.counts(), drawn, graphics.fills(), List.copyOf(graphics.texts()), failures);
    }
}
