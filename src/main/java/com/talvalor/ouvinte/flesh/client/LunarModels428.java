/*
 * Builds a jointed box model for the creature kinds in KINDS, bakes it into a game layer
 * definition, and then tints and poses it each frame by reflection on the game's model-part
 * fields. build() creates the part tree once, and layer() bakes it so that each joint gets one
 * child part per colour material. materials() and index() later find those baked parts by the same
 * names, so the naming in bake must stay in step with collectMaterials and index. render() draws
 * the visible kind once per material with a tinted colour. animate() feeds entity state through
 * motionPose and animateTrackedPose into animatePose, which resets every joint before the gait and
 * action helpers add offsets; per-model and per-entity state sits in weak-keyed synchronized maps.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class LunarModels428 {
    /**
     * Names of the top-level parts, one per kind. animatePose makes only the part named by the
     * current kind visible, and render uses the first visible one in this order.
     */
    private static final String[] KINDS = {
        "lunar_sovereign", "moon_moth", "moon_hare", "lantern_stag"
    };
    /**
     * Indexed by material id, so the row a box uses is the m passed to cube (ids 0 to 8 here).
     * render multiplies the caller's tint by the row for each material pass.
     */
    private static final float[][] COLORS = SovereignStyle431.colors(new float[][]{
        {.085f,.115f,.19f}, {.14f,.205f,.32f}, {.83f,.88f,.96f},
        {.79f,.69f,.45f}, {.94f,.975f,1f}, {.43f,.59f,.78f},
        {1f,.94f,.72f}, {.025f,.035f,.065f}, {.62f,.50f,.83f}
    });
    /**
     * Per baked model root: joint path such as "lunar_sovereign/torso/head" mapped to its part.
     * Weak keys let discarded models drop out of the cache.
     */
    private static final Map<Object,Map<String,Object>> JOINTS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per baked model root: kind name, then material id, then the baked "material"+id parts of
     * every joint of that kind that uses the material.
     */
    private static final Map<Object,Map<String,Map<Integer,List<Object>>>> MATERIALS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Reflected fields cached under "class name#alias list", so each alias list is resolved once
     * per class.
     */
    private static final Map<String,Field> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Object,Motion> MOTION =
        Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object,Blend> BLENDS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Field aliases in a fixed order: indices 0 to 2 are position, 3 to 5 rotation (wrapped when
     * blending) and 6 to 8 scale (zeroed in the blend snapshot of hidden joints).
     */
    private static final String[] TRANSFORMS = {
        "f_104200_|x","f_104201_|y","f_104202_|z","f_104203_|xRot",
        "f_104204_|yRot","f_104205_|zRot","f_233553_|xScale","f_233554_|yScale","f_233555_|zScale"
    };
    private static final FleshModels.Part SPEC = build();

    public static FleshModels.Part specification() { return SPEC; }

    /**
     * Returns a copy so callers cannot change the shared colour rows.
     */
    public static float[] palette(int index) { return COLORS[index].clone(); }

    /**
     * Encodes material m in the texture offset: u selects the column m%4 and v the row m/4 of
     * 128-pixel cells, with 8 added. For example, m=6 gives u=264 and v=136, and material()
     * decodes this as 264/128 + (136/128)*4 = 2 + 4 = 6.
     */
    private static void cube(FleshModels.Part p, int m, float x, float y, float z,
                             float dx, float dy, float dz) {
        p.box(8 + (m % 4) * 128, 8 + (m / 4) * 128, x, y, z, dx, dy, dz);
    }

    private static FleshModels.Part build() {
        FleshModels.Part root = new FleshModels.Part("root", 0,0,0, 0,0,0);
        sovereign(root.child("lunar_sovereign", 0, 24, 0));
        moth(root.child("moon_moth", 0, 22, 0));
        // The other kinds are appended as further root children, so layer, materials and index
        // treat them in the same way as the two built here.
        LunarFauna429.append(root);
        return root;
    }

    private static void sovereign(FleshModels.Part s) {
        FleshModels.Part body = s.child("torso", 0,-22,0);
        cube(body,2,-4.6f,-16.4f,-2.5f,9.2f,16.2f,5.1f);
        // Seven horizontal bands down the torso that narrow slightly as i grows: the half-width hw
        // goes from 5.55 at i=0 to 4.62 at i=6.
        for (int i=0;i<7;i++){
            float y=-16.1f+i*2.45f; float hw=5.55f-i*.155f; float d=2.8f-i*.045f;
            cube(body,0,-hw,y,1.65f,hw*2,2.48f,d-1.5f);
            // The two side boxes reach from the outer edge inward to ±(3.05-i*.08), so they leave
            // a central front gap about 6.1 wide at the top that narrows on each lower band.
            for (int side: new int[]{-1,1}) cube(body,0,side<0?-hw:3.05f-i*.08f,y,-d,hw-(3.05f-i*.08f),2.48f,2*d);
        }
        cube(body,1,-5.25f,-16.35f,-1.9f,10.5f,.55f,3.9f);
        cube(body,0,-4.3f,-2.0f,1.4f,8.6f,4.4f,1.45f);
        for (int i=0;i<9;i++){
            // Nine rows whose inner edge w shrinks by .32 per row but is held at .75 or more, so
            // the paired boxes widen toward the lower rows.
            float y=-15.6f+i*1.8f; float w=Math.max(.75f,3.2f-i*.32f);
            for (int side:new int[]{-1,1}) cube(body,0,side<0?-4.65f:w,y,-2.94f,4.65f-w,1.82f,.45f);
        }
        cube(body,1,-.25f,-15.5f,3.02f,.5f,15.5f,.12f);
        cube(body,5,-2.35f,-17.15f,-2.7f,4.7f,.55f,.55f);
        cube(body,2,-1.7f,-16.7f,-2.85f,3.4f,.4f,.35f);
        cube(body,5,-2.6f,-16.8f,-2.7f,.45f,1.15f,.5f);
        cube(body,5,2.15f,-16.8f,-2.7f,.45f,1.15f,.5f);
        cube(body,2,-2.15f,-15.9f,-2.78f,4.3f,.35f,.4f);
        cube(body,5,-1.5f,-15.5f,-2.57f,3,.14f,.12f);
        // Side -1 and 1 become name suffixes such as "arm-1" and "leg1", and the animation code
        // looks joints up by those exact strings.
        for (int side: new int[]{-1,1}) {
            FleshModels.Part lap=body.child("lapel"+side,2.9f*side,-15.9f,-2.88f,0,0,-.28f*side);
            cube(lap,1,-1,-.2f,-.18f,2,6.8f,.55f); cube(lap,0,-.8f,5.6f,-.12f,1.55f,1.8f,.5f);
            cube(lap,3,side<0?.78f:-.92f,.1f,-.24f,.14f,6.3f,.12f);
            FleshModels.Part notch=lap.child("notch",0,.45f,0,0,0,.63f*side); cube(notch,1,-1,-1.15f,-.17f,1.8f,2.2f,.53f);
            FleshModels.Part hem=body.child("hem"+side,2.55f*side,.1f,.05f,.025f,0,.025f*side);
            cube(hem,0,-2,0,-2.7f,4,4.1f,.82f); cube(hem,0,side<0?-2:1.25f,0,-2.1f,.75f,3.8f,4.7f);
            cube(hem,1,side<0?-2.25f:2.05f,.2f,-2.72f,.2f,3.6f,.16f); cube(hem,3,-1.75f,3.75f,-2.75f,3.5f,.14f,.16f);
            FleshModels.Part tail=body.child("coatTail"+side,2.25f*side,.3f,2.45f,-.035f,0,.015f*side);
            for (int i=0;i<4;i++){float len=4.15f-i*.48f;cube(tail,0,-len/2,i*1.75f,-.1f,len,1.8f,.7f);
                cube(tail,1,side<0?-len/2:(len/2-.12f),i*1.75f,-.15f,.12f,1.8f,.12f);}
            cube(tail,3,-1.15f,6.8f,-.15f,2.3f,.12f,.13f); cube(body,7,-1.15f+3.3f*side,-3.25f,-2.8f,2.3f,.4f,.18f);
            cube(body,1,-1.2f+3.3f*side,-2.9f,-2.93f,2.4f,.28f,.18f); cube(body,3,-1.15f+3.3f*side,-3.25f,-2.98f,2.3f,.1f,.12f);
            // Legs are attached to the kind's root rather than to the torso, so torso sway and bob
            // do not move them.
            arm(body,side); leg(s,side);
        }
        cube(body,7,-1.45f,-5.1f,-3.05f,.56f,.56f,.3f); cube(body,3,-1.31f,-4.96f,-3.23f,.28f,.28f,.12f);
        cube(body,7,-1.45f,-1.5f,-3.05f,.56f,.56f,.3f); cube(body,3,-1.31f,-1.36f,-3.23f,.28f,.28f,.12f);

        // Chest insignia details.
        cube(body,7,-3.9f,-10.5f,-2.85f,2.6f,.35f,.15f); cube(body,2,-3.75f,-11.5f,-2.84f,1.15f,1.15f,.17f);
        cube(body,2,-2.85f,-11.1f,-2.85f,1.15f,.75f,.17f); cube(body,3,3.13f,-12.15f,-3.18f,.45f,1.2f,.28f);
        cube(body,6,2.8f,-11.8f,-3.23f,1.1f,.35f,.3f);
        FleshModels.Part head=body.child("head",0,-30f,0,0,0,-.055f);
        // Crescent of radius 12 with an inner disc of radius 11.4 centred 5.8 to the right cut out
        // of it, 6.6 deep at full width.
        crescent(head.child("crescent",0,0,0),12,5.8f,11.4f,6.6f);
        FleshModels.Part star=head.child("star",3.7f,-.55f,-.1f,0,0,.14f);
        // Three star layers at increasing depth: the middle one is widest and is placed furthest
        // back, so the outline appears stepped.
        star(star,3.35f,3,-.95f,1.9f); star(star,3.1f,6,-1.35f,2.7f); star(star,2.4f,4,-1.62f,3.24f);
        cube(star,3,-.42f,-.42f,-1.82f,.84f,.84f,.28f); cube(star,4,-.17f,-.17f,-1.98f,.34f,.34f,.18f);

        FleshModels.Part halo=s.child("eclipseHalo",0,-36,3,0,0,0);
        // 32 arcs spaced evenly on a circle of radius 21, starting half a step from the top, each
        // rotated by -a so it lies along the ring. Every fourth arc uses material 6, which render
        // draws at full brightness.
        for (int i=0;i<32;i++){double a=(i+.5)*Math.PI*2/32; cube(halo.child("arc"+i,(float)Math.sin(a)*21,(float)Math.cos(a)*21,0,0,0,(float)-a),i%4==0?6:5,-1.9f,-.32f,-.26f,3.8f,.64f,.52f);}
        FleshModels.Part finale=s.child("farewell",0,-38,0);
        // Twelve fragments, 30 degrees apart on a radius of 4. farewell moves them by the names
        // fragment0 to fragment11.
        for (int i=0;i<12;i++){float a=(float)(i*Math.PI/6);cube(finale.child("fragment"+i,(float)Math.sin(a)*4,(float)Math.cos(a)*4,0,0,0,a+.3f),i%3==0?6:4,-.35f,-1.1f,-.25f,.7f,2.2f,.5f);}
        SovereignStyle431.apply(s);
    }

    private static void arm(FleshModels.Part c,int side){
        FleshModels.Part a=c.child("arm"+side,5.7f*side,-15.25f,0,side<0?.03f:.10f,0,.075f*side);
        cube(a,0,-1.55f,-1.1f,-2.45f,3.1f,9.7f,4.8f); cube(a,1,-1.4f,-1.55f,-2.2f,2.8f,.7f,4.4f);
        cube(a,1,side<0?-1.6f:1.42f,-.2f,.8f,.18f,7.8f,.35f);
        FleshModels.Part f=a.child("forearm",0,8.2f,0,-.075f,0,0); cube(f,0,-1.35f,0,-1.85f,2.7f,8.1f,3.7f);
        cube(f,1,-1.25f,6.8f,-1.96f,2.5f,.75f,.18f); cube(f,2,-1.2f,7.65f,-1.7f,2.4f,.75f,3.4f);
        for(int i=0;i<3;i++)cube(f,3,side<0?-1.42f:1.25f,5.4f+i*.62f,-1.55f,.17f,.28f,.32f);
        FleshModels.Part h=f.child("hand",0,8.45f,-.15f,.08f,0,-.04f*side); cube(h,4,-1.25f,0,-.9f,2.5f,2.35f,1.8f);
        cube(h,5,-1.1f,1.7f,-.96f,2.2f,.35f,.16f);
        // Four fingers, with the middle two .45 longer. Each finger has a tip child pivoted at the
        // finger's length, so fingers() bends both joints.
        for(int i=0;i<4;i++){float len=1.8f+((i==1||i==2)?.45f:0); FleshModels.Part fg=h.child("finger"+i,-0.97f+i*.65f,2.1f,-.1f,.14f+i*.025f,0,(i-1.5f)*.045f);cube(fg,4,-.25f,0,-.47f,.5f,len,.94f);FleshModels.Part tip=fg.child("tip",0,len,0,.42f,0,0);cube(tip,4,-.22f,0,-.4f,.44f,.95f,.8f);}
        FleshModels.Part th=h.child("thumb",1.03f*side,.5f,-.25f,.13f,-.2f*side,-.38f*side);
        cube(th,4,-.36f,0,-.47f,.72f,1.8f,.94f); cube(th,5,-.24f,1.4f,-.51f,.48f,.18f,.13f);
    }

    private static void leg(FleshModels.Part root,int side){
        // The shin pivot at 9.6 and the foot pivot at 9.2 match the upper and lower lengths that
        // gait uses, so the inverse kinematics lands the foot where it computes.
        FleshModels.Part m=root.child("leg"+side,side*2.25f,-20.8f,.1f,0,0,0);
        cube(m,0,-1.95f,-.8f,-2.15f,3.9f,10.8f,4.3f); cube(m,1,-.09f,-.3f,-2.24f,.18f,9.5f,.15f);
        FleshModels.Part s=m.child("shin",0,9.6f,0,0,0,0); cube(s,0,-1.72f,0,-1.92f,3.44f,9.45f,3.84f);
        cube(s,1,-.08f,.3f,-2.01f,.16f,8.25f,.15f); cube(s,1,-1.8f,8.5f,-2.0f,3.6f,.55f,4.0f);
        FleshModels.Part f=s.child("foot",0,9.2f,0,0,0,0); cube(f,7,-1.9f,.4f,-3.75f,3.8f,1.8f,6.1f);
        cube(f,0,-1.8f,.05f,-3.5f,3.6f,1.35f,5.7f); cube(f,1,-1.65f,0,-3.2f,3.3f,.3f,2f); cube(f,3,-1.82f,1.7f,-3.65f,3.64f,.13f,5.9f);
    }

    /**
     * Builds a disc of horizontal slices and cuts a second disc out of its right side; each slice
     * is layered front to back with insets, and small etched marks are added on top.
     */
    private static void crescent(FleshModels.Part p,float r,float bite,float hole,float thickness){
        float slice=.6f;
        // 40 slices of height .6 cover the full diameter of 24 when r is 12. half is the disc's
        // half-width at the slice centre cy.
        for(int i=0;i<40;i++){float y=-r+i*slice,cy=y+slice/2;float half=(float)Math.sqrt(Math.max(0,r*r-cy*cy));float left=-half,right=half;
            // Where the slice crosses the inner disc, the right edge stops at that disc's left
            // boundary, bite - sqrt(hole²-cy²).
            if(Math.abs(cy)<hole)right=Math.min(right,bite-(float)Math.sqrt(hole*hole-cy*cy));
            // Slices narrower than .025 are skipped, so the fully bitten rows near the middle
            // produce no boxes.
            float w=right-left; if(w<.025f)continue;float d=moonDepth(r,cy,w,thickness);
            cube(p,5,left,y,-d*.2f,w,slice+.015f,d*.4f);
            // Three insets, each narrower and deeper than the last, bulge the slice forward.
            // Material 2 is used for the first inset and 4 for the other two.
            for(int it=0;it<3;it++){float inset=Math.min(w*.22f,.17f+it*.23f);float dd=.72f+it*.14f;cube(p,it==0?2:4,left+inset,y,-d*dd*.5f,w-inset*2,slice+.015f,d*dd);}
        }
        float[][] marks={{-9,-3,1.35f},{-8.4f,4.8f,1.0f},{-8.2f,-6.6f,.72f}};
        // Each mark is named "etch" plus the current child count, so names stay unique. Its depth
        // comes from the slice width at that height, so it sits just in front of the surface.
        for(float[] m:marks){float cy=m[1],half=(float)Math.sqrt(r*r-cy*cy),right=Math.min(half,bite-(float)Math.sqrt(hole*hole-cy*cy));float d=moonDepth(r,cy,half+right,thickness);FleshModels.Part e=p.child("etch"+p.children.size(),m[0],cy,-d*.5f-.075f,0,0,.18f);float s=m[2];
            cube(e,2,-s*.5f,-s*.3f,0,s,s*.6f,.09f); cube(e,2,-s*.3f,-s*.5f,0,s*.6f,s,.09f);
            cube(e,4,-s*.29f,-s*.28f,-.04f,s*.58f,s*.56f,.07f); cube(e,5,-s*.3f,s*.26f,-.03f,s*.6f,s*.08f,.07f);
        }
    }
    /**
     * Depth grows with slice width until 4.2 and thins by up to 20% toward the poles, with .08 as
     * the least. For example, r=12, y=0, width 8.4 and nominal 6.6 give 6.6*1*1 = 6.6.
     */
    private static float moonDepth(float r,float y,float width,float nominal){float equator=(float)Math.sqrt(Math.max(0,1-(y*y)/(r*r)));return Math.max(.08f,nominal*Math.min(1,width/4.2f)*(.80f+.20f*equator));}

    /**
     * Sixteen horizontal slices whose half-width r*(1-|y|/r)^1.7 shrinks toward top and bottom,
     * giving concave sides. Widths of at least .06 are kept so the tips still show.
     */
    private static void star(FleshModels.Part p,float r,int m,float z,float d){int n=16;float s=r*2/n;for(int i=0;i<n;i++){float y=-r+i*s;float w=r*(float)Math.pow(1-Math.abs(y+s/2)/r,1.7);cube(p,m,-w,y,z,Math.max(.06f,w*2),s+.008f,d);}}

    private static void moth(FleshModels.Part root){
        FleshModels.Part b=root.child("body",0,0,0,.12f,0,0);
        cube(b,2,-.6f,-.55f,-2.1f,1.2f,1.1f,4.3f); cube(b,5,-.43f,-.35f,1.8f,.86f,.7f,1.6f); cube(b,4,-.85f,-.65f,-2.8f,1.7f,1.3f,1.2f);
        for(int side:new int[]{-1,1}){
            FleshModels.Part an=b.child("antenna"+side,side*.4f,-.5f,-2.6f,-.4f,side*.32f,0); cube(an,3,-.09f,-.09f,-2.4f,.18f,.18f,2.5f); cube(an,6,-.2f,-.2f,-2.7f,.4f,.4f,.5f);
            FleshModels.Part w=b.child("wing"+side,side*.5f,-.1f,-.4f,0,0,-side*.12f);
            // Seven strips per wing whose length 8-(i-2)²*.18 is greatest at i=2, with a thin trim
            // layer under each strip. Strips 2 to 5 also get a material-8 band.
            for(int i=0;i<7;i++){float x=.35f+i*1.05f,top=8-(float)Math.pow(i-2,2)*.18f;cube(w,i==6?5:2,side<0?-x-1.1f:x,-.13f,-top*.63f,1.1f,.26f,top);cube(w,5,side<0?-x-1.1f:x,-.19f,-top*.63f,1.1f,.14f,.25f);if(i>=2&&i<=5)cube(w,8,side<0?-x-1.1f:x,-.21f,-2.4f+(i-3)*.2f,1.1f,.13f,1.5f);}
            FleshModels.Part mark=w.child("moonmark",side*4.5f,-.27f,-1.6f,0,0,0); cube(mark,6,-.9f,-.07f,-1.1f,1.8f,.14f,2.2f); cube(mark,2,-.4f,-.16f,-.65f,1.1f,.15f,1.3f);
            FleshModels.Part tail=w.child("tail",side*4.8f,0,2.2f,.06f,side*.13f,0); for(int i=0;i<4;i++)cube(tail,i==3?6:5,-.55f+i*.08f,0,i*1.4f,1.1f-i*.16f,.18f,1.6f);
        }
    }

    /**
     * Bakes each root child into a mesh and wraps it as a layer definition with a 16 by 16 texture
     * size.
     */
    public static Object layer(){
        Object mesh=Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");
        Object root=Reflect.call(mesh,"m_171576_|getRoot");
        for(FleshModels.Part p:SPEC.children) bake(root,p);
        return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition","m_171565_|create",mesh,16,16);
    }

    /**
     * Adds p under parent with an empty cube list and p's pose, then adds one zero-posed child per
     * material that holds that material's boxes, then recurses into p's children.
     */
    private static void bake(Object parent,FleshModels.Part p){
        Object b=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");
        Object pose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",p.pose[0],p.pose[1],p.pose[2],p.pose[3],p.pose[4],p.pose[5]);
        Object part=Reflect.call(parent,"m_171599_|addOrReplaceChild",p.name,b,pose);
        Map<Integer,List<FleshModels.Box>> groups=new LinkedHashMap<>();
        // A LinkedHashMap keeps materials in the order they first appear, and that order becomes
        // the order of the render passes.
        for(FleshModels.Box x:p.boxes)groups.computeIfAbsent(material(x),k->new ArrayList<>()).add(x);
        for(Map.Entry<Integer,List<FleshModels.Box>> e:groups.entrySet()){
            Object mb=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");
            // Every box gets texture offset 0,0. The u,v stored in the spec only carry the
            // material id and are not used as texture coordinates.
            for(FleshModels.Box x:e.getValue()){Reflect.call(mb,"m_171514_|texOffs",0,0);Reflect.call(mb,"m_171481_|addBox",x.x(),x.y(),x.z(),x.dx(),x.dy(),x.dz());}
            // With a zero pose the material child moves exactly with its joint. The "material"+id
            // name must match the lookup in collectMaterials.
            Object z=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",0f,0f,0f,0f,0f,0f); Reflect.call(part,"m_171599_|addOrReplaceChild","material"+e.getKey(),mb,z);
        }
        for(FleshModels.Part c:p.children) bake(part,c);
    }

    public static Object texture(Object entity){
        return Reflect.resource("ouvinte:textures/entity/lunar_white428.png");
    }
    public static void scale(Object entity,Object stack){Reflect.call(stack,"m_85841_|scale",1f,1f,1f);}
    public static float deathFlip(Object entity){return 0f;}

    /**
     * Draws the model once for each material of the visible kind. Before each pass it hides all
     * material parts except that material's, and it tints the pass by the material's colour.
     */
    @SuppressWarnings("unchecked")
    public static void render(Object model,Object stack,Object consumer,int light,int overlay,
                              float r,float g,float b,float a){
        // model is also the root part that index and materials walk with getChild, so the two
        // caches are filled on first use for each model.
        Map<String,Object> joints=JOINTS.computeIfAbsent(model,LunarModels428::index);
        Map<String,Map<Integer,List<Object>>> materials=MATERIALS.computeIfAbsent(model,LunarModels428::materials);
        Map<Integer,List<Object>> active=null;
        // If no kind part is visible, for example after farewell hides the root, nothing is drawn.
        for(String key:KINDS)if(Boolean.TRUE.equals(Reflect.field(joints.get(key),"f_104207_|visible"))){active=materials.get(key);break;}
        if(active==null)return;
        // Records the skipDraw flag of every material part of every kind, so the finally block can
        // restore it even if a render call throws.
        IdentityHashMap<Object,Boolean> original=new IdentityHashMap<>();
        for(Map<Integer,List<Object>> group:materials.values()) for(List<Object> boxes:group.values())
            for(Object box:boxes) original.put(box,Boolean.TRUE.equals(Reflect.field(box,"f_233556_|skipDraw")));
        try{
            for(Object box:original.keySet())put(box,"f_233556_|skipDraw",true);
            for(Map.Entry<Integer,List<Object>> entry:active.entrySet()){
                for(Object box:entry.getValue())put(box,"f_233556_|skipDraw",false);
                float[] c=COLORS[entry.getKey()];
                // Materials 4 and 6 use the packed light value with sky and block light both at
                // 15, so they ignore the world's light. Other materials use the light passed in.
                int fullBright = entry.getKey()==4||entry.getKey()==6?15<<20|15<<4:light;
                // Each pass renders the whole model tree, but only the parts of the current
                // material are unhidden, so each box is drawn once with its own colour.
                Reflect.call(model,"m_104306_|render",stack,consumer,fullBright,overlay,r*c[0],g*c[1],b*c[2],a);
                for(Object box:entry.getValue())put(box,"f_233556_|skipDraw",true);
            }
        }finally{
            for(Map.Entry<Object,Boolean> entry:original.entrySet())put(entry.getKey(),"f_233556_|skipDraw",entry.getValue());
        }
    }

    /**
     * Inverts the encoding in cube: a box made with material m has u in [m%4*128, m%4*128+127] and
     * v in the row m/4.
     */
    private static int material(FleshModels.Box x){return x.u()/128+(x.v()/128)*4;}
    private static Map<String,Map<Integer,List<Object>>> materials(Object root){
        Map<String,Map<Integer,List<Object>>> out=new LinkedHashMap<>();
        for(FleshModels.Part p:SPEC.children){Map<Integer,List<Object>> m=new LinkedHashMap<>();collectMaterials(root,p,m);out.put(p.name,m);}
        return out;
    }
    private static void collectMaterials(Object parent,FleshModels.Part p,Map<Integer,List<Object>> out){
        // Materials are deduplicated because bake created one child per id, not one per box.
        Object part=Reflect.call(parent,"m_171324_|getChild",p.name);Set<Integer> seen=new LinkedHashSet<>();
        for(FleshModels.Box x:p.boxes)seen.add(material(x));
        for(int id:seen)out.computeIfAbsent(id,k->new ArrayList<>()).add(Reflect.call(part,"m_171324_|getChild","material"+id));
        for(FleshModels.Part c:p.children)collectMaterials(part,c,out);
    }
    /**
     * Keys are slash-joined part names from the kind's root down, such as
     * "lunar_sovereign/leg-1/shin".
     */
    private static Map<String,Object> index(Object root){Map<String,Object> out=new LinkedHashMap<>();
        for(FleshModels.Part p:SPEC.children)index(root,p,p.name,out);return out;}
    private static void index(Object parent,FleshModels.Part p,String path,Map<String,Object> out){
        Object part=Reflect.call(parent,"m_171324_|getChild",p.name);out.put(path,part);
        for(FleshModels.Part c:p.children)index(part,c,path+"/"+c.name,out);
    }
    /**
     * Reads phase, action and action clock from the entity, and uses y's whole part as a tick and
     * its fraction as the partial tick.
     */
    public static void animate(Object m,Object e,float walk,float speed,float y,float yaw,float pitch){
        String kind=NativeFlesh.kind(e);
        int phase=((Number)Reflect.call(e,"getCastlePhase56")).intValue();
        int action=((Number)Reflect.call(e,"getCastleState56")).intValue();
        int actionTick=((Number)Reflect.call(e,"getCastleClock56")).intValue();
        float partial=Math.max(0,Math.min(1,y-(float)Math.floor(y)));
        if(kind.equals("lunar_sovereign")){
            // For the sovereign, walk phase and speed are rebuilt from the horizontal movement
            // between ticks, and the values passed in are discarded.
            float[] motion=motionPose(e,(int)Math.floor(y),((Number)Reflect.call(e,"m_20185_|getX")).doubleValue(),((Number)Reflect.call(e,"m_20189_|getZ")).doubleValue(),partial);
            walk=motion[0]; speed=motion[1];
        }
        // The action clock gets the same partial tick as y, so action curves move smoothly between
        // ticks.
        animateTrackedPose(m,e,kind,walk,speed,y,yaw,pitch,phase,action,actionTick+partial);
        LunarFauna429.animate(m,e,kind,walk,speed,y,yaw,pitch);
    }

    /**
     * Per-entity blend state: the last action, phase and whole tick seen, the clock at that tick,
     * the tick a blend started, and the joint values to blend from.
     */
    private static final class Blend {
        int action=-1,phase,tick,start; float clock; Map<String,float[]> from;
    }
    /**
     * When the sovereign's action changes, it snapshots the pose the old action would have at this
     * tick, then blends every sovereign joint from that snapshot to the new pose over six ticks.
     */
    public static void animateTrackedPose(Object model,Object entity,String kind,float walk,
            float speed,float y,float yaw,float pitch,int phase,int action,float clock) {
        if(!kind.equals("lunar_sovereign")){
            animatePose(model,kind,walk,speed,y,yaw,pitch,phase,action,clock);return;
        }
        int whole=(int)Math.floor(safe(y)); float partial=safe(y)-whole;
        Blend blend=BLENDS.computeIfAbsent(entity,k->new Blend());
        // A snapshot is taken only on an action change, after an earlier frame, and when 0 to 4
        // ticks have passed since that frame. Larger gaps or a backward step restart the state
        // with no blend.
        if(blend.action>=0&&blend.action!=action&&whole>=blend.tick&&whole-blend.tick<=4){
            // Posing the old action first fills JOINTS for this model and lets the snapshot read
            // its values before the new action overwrites them.
            animatePose(model,kind,walk,speed,whole,yaw,pitch,blend.phase,blend.action,blend.clock+whole-blend.tick);
            blend.from=new LinkedHashMap<>(); blend.start=whole;
            for(Map.Entry<String,Object>e:JOINTS.get(model).entrySet())
                if(e.getKey().startsWith("lunar_sovereign")){
                    float[] values=new float[TRANSFORMS.length];
                    for(int i=0;i<values.length;i++)values[i]=number(e.getValue(),TRANSFORMS[i]);
                    // Hidden joints start the blend at scale 0, so parts that become visible grow
                    // in instead of popping.
                    if(!Boolean.TRUE.equals(Reflect.field(e.getValue(),"f_104207_|visible"))){
                        values[6]=values[7]=values[8]=0f;
                    }
                    blend.from.put(e.getKey(),values);
                }
        }
        if(whole<blend.tick||whole-blend.tick>4) blend.from=null;
        blend.action=action; blend.phase=phase; blend.tick=whole;
        // The clock is stored at the whole tick, so a later snapshot can advance it by whole
        // ticks.
        blend.clock=clock-partial;
        animatePose(model,kind,walk,speed,y,yaw,pitch,phase,action,clock);
        if(blend.from==null) return;
        // Blend weight from the tick where the blend started, smoothed by ease: 3 ticks in gives
        // ease(.5) = .5. A new action change starts a fresh snapshot.
        float amount=ease((y-blend.start)/6f);
        if(amount>=1){blend.from=null;return;}
        Map<String,Object>bodyParts=JOINTS.get(model);
        for(Map.Entry<String,float[]>entry:blend.from.entrySet()){
            Object joint=bodyParts.get(entry.getKey()); float[]old=entry.getValue();
            for(int i=0;i<old.length;i++){
                float delta=number(joint,TRANSFORMS[i])-old[i];
                if(i>=3&&i<=5){
                    // Rotation differences are wrapped into [-π, π], so a change from 3.1 to -3.1
                    // rad turns .08 rad instead of going almost a full turn backward.
                    delta=(float)Math.atan2(Math.sin(delta),Math.cos(delta));
                }
                put(joint,TRANSFORMS[i],old[i]+delta*amount);
            }
        }
    }

    /**
     * Per-entity walk tracker: the last tick and position, the stride phase and smoothed speed,
     * and their values at the tick before, used for interpolation.
     */
    private static final class Motion{int tick;double x,z;float phase,previous,speed,previousSpeed;
        Motion(int t,double x,double z){tick=t;this.x=x;this.z=z;}}
    /**
     * Turns horizontal movement between ticks into a walk phase and a 0 to 1 speed, both
     * interpolated by the partial tick. Repeated calls in the same tick only interpolate.
     */
    public static float[]motionPose(Object entity,int tick,double x,double z,float partial){
        float p=clamp(safe(partial),0f,1f);
        synchronized(MOTION){
            Motion m=MOTION.get(entity);
            // Unknown entities, ticks that went backward, gaps over 4 ticks and non-finite
            // coordinates restart tracking at the current position, with phase and speed at zero.
            if(m==null||tick<m.tick||tick-m.tick>4||!Double.isFinite(x)||!Double.isFinite(z)){
                m=new Motion(tick,Double.isFinite(x)?x:0,Double.isFinite(z)?z:0);
                MOTION.put(entity,m);
            } else if(tick>m.tick){double distance=Math.hypot(x-m.x,z-m.z);int elapsed=tick-m.tick;
                m.previous=m.phase;m.previousSpeed=m.speed;
                // Moving more than 3 per tick is treated as a jump, and phase and speed are zeroed
                // instead of spinning the legs.
                if(distance>3*elapsed){m.phase=m.previous=0;m.speed=m.previousSpeed=0;}
                else{m.phase+=(float)(distance*Math.PI*2/1.7);if(m.phase>4096f){
                    // Whole cycles are taken from both phase and previous, so the gap between them
                    // and the sine of the phase stay the same while the float stays small.
                    float cycle=(float)(Math.floor(m.previous/(Math.PI*2))*Math.PI*2);
                    m.phase-=cycle;m.previous-=cycle;}
                    // A movement of .2 per tick counts as full speed, so .1 per tick gives a
                    // target of .5.
                    float target=clamp((float)(distance/elapsed/.2),0f,1f);
                    // Eases toward the target, closing 45% of the gap for one elapsed tick and
                    // more for longer gaps. Values below .002 snap to 0.
                    m.speed+=(target-m.speed)*(1-(float)Math.pow(.55,elapsed));
                    if(m.speed<.002f)m.speed=0;}
                m.tick=tick;m.x=x;m.z=z;
            }
            return new float[]{m.previous+(m.phase-m.previous)*p,
                m.previousSpeed+(m.speed-m.previousSpeed)*p};
        }
    }

    /**
     * Resets every joint of the model, shows only the part for kind, and then adds the idle, walk
     * and action offsets. SovereignStyle431.animate runs last on every path.
     */
    public static void animatePose(Object m,String kind,float walk,float speed,float y,float yaw,
            float pitch,int phase, int action,
            float actionTick) {
        Map<String,Object> j=JOINTS.computeIfAbsent(m,LunarModels428::index);
        // Every joint is reset before the offsets are added, because add() adds to the current
        // values and without the reset they would build up from frame to frame.
        for(Object part:j.values()) Reflect.call(part,"m_233569_|resetPose");
        for(String key:KINDS) put(j.get(key),"f_104207_|visible",key.equals(kind));
        float W=safe(walk), S=clamp(safe(speed),0,1), T=safe(y), a=Math.max(0,safe(actionTick));
        // Non-finite inputs become 0. Head yaw and pitch are clamped to ±75 and ±40 before being
        // scaled down into radians.
        yaw=clamp(safe(yaw),-75,75); pitch=clamp(safe(pitch),-40,40);

        // The moth has its own idle loop. Kinds handled by LunarFauna429 return after it, and any
        // other kind other than the sovereign gets only the style pass.
        if(kind.equals("moon_moth")){animateMoth(j,T);SovereignStyle431.animate(m,kind,T,action);return;}
        if(LunarFauna429.animatePose(m,kind,W,S,T,yaw,pitch)){SovereignStyle431.animate(m,kind,T,action);return;}
        if(!kind.equals("lunar_sovereign")){SovereignStyle431.animate(m,kind,T,action);return;}

        String root="lunar_sovereign", body=root+"/torso", head=body+"/head";
        // The halo shows from phase 3 on, except during action 7, whose fragments appear from
        // action tick 52.
        put(j.get(root+"/eclipseHalo"),"f_104207_|visible",phase>=3&&action!=7);
        put(j.get(root+"/farewell"),"f_104207_|visible",action==7&&a>=52);
        // During action 7 walking and head tracking fade out over the first 14 action ticks: at
        // tick 7, ease(.5) gives a mobility of .5.
        float mobility=action==7?1-ease(a/14):1;
        float walkScale=S*mobility;
        // During action 5 the walk fades out between action ticks 14 and 20 and returns between 38
        // and 49.
        if(action==5)walkScale*=1-envelope(a,14,20,38,49);
        float leftSwing=sin(W)*walkScale;
        float rightSwing=sin(W+(float)Math.PI)*walkScale;
        add(j,body,"f_104201_|y",sin(T*.047f)*.075f);
        add(j,body,"f_104204_|yRot",leftSwing*.035f);
        add(j,head,"f_104204_|yRot",yaw*.0055f*mobility);
        add(j,head,"f_104203_|xRot",pitch*.0035f*mobility);
        add(j,head,"f_104205_|zRot",sin(T*.021f)*.012f);
        add(j,head+"/star","f_104201_|y",sin(T*.055f)*.24f);
        add(j,head+"/star","f_104205_|zRot",sin(T*.026f)*.09f);
        add(j,head+"/star","f_104200_|x",yaw*.004f*mobility);
        add(j,head+"/star","f_104203_|xRot",pitch*.002f*mobility);
        float pulse=1+sin(T*.040f)*.025f;
        scale(j.get(head+"/star"),pulse);
        for(int side:new int[]{-1,1}){
            String leg=root+"/leg"+side, arm=body+"/arm"+side;
            float swing=side<0?leftSwing:rightSwing;
            // The right leg's phase is offset by π, so the legs alternate.
            gait(j,leg,W+(side<0?0f:(float)Math.PI),walkScale);
            add(j,arm,"f_104203_|xRot",-swing*.22f);
            add(j,arm+"/forearm","f_104203_|xRot",-.10f-Math.max(0,swing)*.13f);
            add(j,body+"/hem"+side,"f_104203_|xRot",sin(T*.04f+side)*.025f+Math.abs(swing)*.10f);
            add(j,body+"/hem"+side,"f_104205_|zRot",side*Math.abs(swing)*.025f);
            add(j,body+"/coatTail"+side,"f_104203_|xRot",Math.max(0,swing)*.12f+sin(T*.035f+side)*.018f);
        }
        // Side 1 is given a constant extra bend at shoulder and forearm on top of the swing.
        add(j,body+"/arm1","f_104203_|xRot",-.08f);add(j,body+"/arm1/forearm","f_104203_|xRot",-.16f);
        add(j,body+"/arm-1/forearm/hand","f_104205_|zRot",sin(T*.023f)*.025f);
        add(j,root+"/eclipseHalo","f_104205_|zRot",T*.004f);
        add(j,root+"/eclipseHalo","f_104204_|yRot",sin(T*.017f)*.17f);
        // During action 6 from phase 3 on, the halo scales up from almost nothing over 36 action
        // ticks.
        if(action==6&&phase>=3)scale(j.get(root+"/eclipseHalo"),Math.max(.001f,ease(a/36)));

        // Action ids 1 to 7 choose the pose curves. Any other id adds nothing beyond idle and
        // walk.
        switch(action){case 1->bow(j,a,body,head);case 2->sweep(j,a,body,head);case 3->volley(j,a,body,head);
            case 4->eclipse(j,a,body,head);case 5->sidestep(j,a,root,body,head);
            case 6->transition(j,a,root,body,head);case 7->farewell(j,a,root,body,head);default->{}}
        SovereignStyle431.animate(m,kind,T,action);
    }

    /**
     * Two-bone inverse kinematics for one leg: it moves the foot target along a cycle, solves hip
     * and knee angles for thigh 9.6 and shin 9.2, and counter-rotates the foot so it stays level
     * with the root.
     */
    private static void gait(Map<String,Object>j,String leg,float phase,float walk){
        float wrapped=(float)(phase-Math.floor(phase/(Math.PI*2))*Math.PI*2);
        // lift is the foot's forward and back offset, and depth is its distance below the hip. The
        // foot rises by up to 2.8 on the half of the cycle where sin is negative.
        float lift=-(float)Math.cos(wrapped)*3.9f*walk;
        float depth=18.6f-Math.max(0,-sin(wrapped))*2.8f*walk;
        // 349.69 is 18.7², just under the full leg length of 18.8, so the solver never needs a
        // fully straight leg. Any extra depth is moved into the leg's y offset.
        float reach=(float)Math.sqrt(Math.max(1f,349.69003f-lift*lift));
        if(depth>reach){add(j,leg,"f_104201_|y",depth-reach);depth=reach;}
        float target=(float)Math.sqrt(depth*depth+lift*lift);
        float upper=9.6f,lower=9.2f;
        // Law of cosines: hip is the angle of the hip-to-foot line minus the thigh's angle from
        // that line. At rest (walk 0, depth 18.6) this gives about -.14 rad.
        float hip=(float)Math.atan2(lift,depth)-(float)Math.acos(clamp(
            (upper*upper+target*target-lower*lower)/(2*upper*target),-1,1));
        // Knee is π minus the inner knee angle. At rest this gives about .29 rad, so the foot
        // turns by -hip-knee, about -.15.
        float knee=(float)Math.PI-(float)Math.acos(clamp(
            (upper*upper+lower*lower-target*target)/(2*upper*lower),-1,1));
        add(j,leg,"f_104203_|xRot",hip);add(j,leg+"/shin","f_104203_|xRot",knee);
        add(j,leg+"/shin/foot","f_104203_|xRot",-hip-knee);
    }
    /**
     * Bow: the torso and head tip forward between action ticks 0 and 25 and recover by 84. Arm -1
     * rises and turns its hand, while arm 1 swings back.
     */
    private static void bow(Map<String,Object>j,float a,String b,String h){
        float bow=envelope(a,0,25,52,84),raise=envelope(a,0,16,54,90);
        add(j,b,"f_104203_|xRot",bow*.20f);add(j,h,"f_104203_|xRot",bow*.16f);
        add(j,b+"/arm-1","f_104203_|xRot",-raise*.62f);add(j,b+"/arm-1","f_104205_|zRot",raise*.21f);
        add(j,b+"/arm-1/forearm","f_104203_|xRot",-raise*.85f);add(j,b+"/arm-1/forearm/hand","f_104204_|yRot",raise*.48f);
        add(j,b+"/arm1","f_104203_|xRot",raise*.38f);add(j,b+"/arm1/forearm","f_104203_|xRot",-raise*.28f);
    }
    /**
     * Sweep in three stages: draw arm -1 back over 24 ticks, cross over ticks 24 to 34, and
     * release back to neutral over ticks 38 to 54.
     */
    private static void sweep(Map<String,Object>j,float a,String b,String h){
        float draw=ease(a/24),cross=ease((a-24)/10),release=1-ease((a-38)/16);
        add(j,b,"f_104204_|yRot",(.30f*draw-.88f*cross)*release);add(j,h,"f_104204_|yRot",(-.12f*draw+.25f*cross)*release);
        add(j,b+"/arm-1","f_104203_|xRot",(-1.22f*draw+.40f*cross)*release);add(j,b+"/arm-1","f_104204_|yRot",(-.65f*draw+1.30f*cross)*release);
        add(j,b+"/arm-1","f_104205_|zRot",(-.55f*draw+.30f*cross)*release);add(j,b+"/arm-1/forearm","f_104203_|xRot",(-.55f*draw+.50f*cross)*release);
        add(j,b+"/arm-1/forearm/hand","f_104205_|zRot",-.18f*release*draw);add(j,b+"/hem-1","f_104204_|yRot",-.30f*cross*release);
    }
    /**
     * Volley: arm 1 rises over 24 ticks and holds until 74. From tick 26, the positive half of a
     * sine wave adds repeated recoil to the forearm, hand and star.
     */
    private static void volley(Map<String,Object>j,float a,String b,String h){
        float raise=envelope(a,0,24,74,90),firing=a<26?0:Math.max(0,sin((a-26)*.32f))*raise;
        add(j,b+"/arm1","f_104203_|xRot",-raise*1.3f);add(j,b+"/arm1","f_104205_|zRot",raise*.45f);
        add(j,b+"/arm1/forearm","f_104203_|xRot",-raise*.23f-firing*.10f);add(j,b+"/arm1/forearm/hand","f_104203_|xRot",-raise*.60f+firing*.12f);
        add(j,h+"/star","f_104202_|z",-raise*.9f-firing*.20f);multiplyScale(j.get(h+"/star"),1+raise*.15f+firing*.11f);
        fingers(j,b+"/arm1/forearm/hand",raise*-.30f);
    }
    /**
     * Eclipse: both arms open outward until tick 38 and hold until 64. A flare between ticks 40
     * and 90 adds extra spread, the star grows by up to 30% and the torso rises.
     */
    private static void eclipse(Map<String,Object>j,float a,String b,String h){
        float open=envelope(a,0,38,64,90),flare=ease((a-40)/15)*(1-ease((a-64)/26));
        for(int side:new int[]{-1,1}){String arm=b+"/arm"+side;
            add(j,arm,"f_104203_|xRot",-open*.9f+flare*.28f);add(j,arm,"f_104205_|zRot",side*(open*.48f+flare*.55f));
            add(j,arm+"/forearm","f_104203_|xRot",-open*.58f+flare*.45f);fingers(j,arm+"/forearm/hand",-open*.28f);}
        add(j,h,"f_104203_|xRot",-open*.15f);multiplyScale(j.get(h+"/star"),1+open*.30f);add(j,b,"f_104201_|y",-open*.6f);
    }
    /**
     * Sidestep: a lean and drop between ticks 0 and 54, plus a drift between ticks 18 and 54 that
     * bends the cloth, the arms and leg -1's joints.
     */
    private static void sidestep(Map<String,Object>j,float a,String root,String b,String h){
        float step=envelope(a,0,18,29,54),drift=envelope(a,18,23,34,54);
        add(j,b,"f_104205_|zRot",-step*.16f);add(j,b,"f_104203_|xRot",drift*.15f);add(j,b,"f_104201_|y",step*.5f);
        add(j,h,"f_104205_|zRot",step*.12f);
        for(int side:new int[]{-1,1}){add(j,b+"/hem"+side,"f_104203_|xRot",drift*.35f);add(j,b+"/coatTail"+side,"f_104203_|xRot",drift*.5f);add(j,b+"/arm"+side,"f_104203_|xRot",drift*.45f);}
        add(j,root+"/leg-1","f_104203_|xRot",-drift*.20f);add(j,root+"/leg-1/shin","f_104203_|xRot",drift*.40f);
        add(j,root+"/leg-1/shin/foot","f_104203_|xRot",-drift*.20f);add(j,root+"/leg1","f_104203_|xRot",drift*.12f);
        add(j,root+"/leg1/shin/foot","f_104203_|xRot",-drift*.12f);
    }
    /**
     * Transition: arms spread and the head lifts between ticks 0 and 80, while the star turns and
     * grows between ticks 18 and 80.
     */
    private static void transition(Map<String,Object>j,float a,String root,String b,String h){
        float bow=envelope(a,0,32,55,80),eclipse=envelope(a,18,36,58,80);
        add(j,b,"f_104203_|xRot",-bow*.07f);add(j,h,"f_104203_|xRot",-bow*.18f);
        for(int side:new int[]{-1,1}){add(j,b+"/arm"+side,"f_104205_|zRot",side*bow*.72f);add(j,b+"/arm"+side+"/forearm","f_104203_|xRot",-bow*.45f);fingers(j,b+"/arm"+side+"/forearm/hand",-bow*.32f);}
        add(j,h+"/star","f_104205_|zRot",eclipse*.8f);multiplyScale(j.get(h+"/star"),1+eclipse*.5f);
        add(j,root+"/eclipseHalo","f_104205_|zRot",bow*.4f);
    }
    /**
     * Farewell: bow, then the star rises from tick 36, the figure lifts off from 60, and the torso
     * and legs shrink away from 82. Fragments spread out from 52, and from tick 117 the whole kind
     * is hidden.
     */
    private static void farewell(Map<String,Object>j,float a,String root,String b,String h){
        float bow=ease(a/35),lift=ease((a-36)/25),fly=ease((a-60)/40),dissolve=ease((a-82)/30);
        add(j,b,"f_104203_|xRot",bow*.26f*(1-fly));add(j,h,"f_104203_|xRot",bow*.17f);
        add(j,b+"/arm-1","f_104203_|xRot",-bow*.6f);add(j,b+"/arm-1/forearm","f_104203_|xRot",-bow*.9f);
        add(j,h+"/star","f_104201_|y",-lift*5-fly*12);add(j,h+"/star","f_104205_|zRot",lift*.7f+fly*1.2f);
        // The scale is kept at .001 or more instead of reaching zero.
        add(j,root,"f_104201_|y",-fly*13);float shrink=Math.max(.001f,1-dissolve);scale(j.get(b),shrink);
        for(int side:new int[]{-1,1}){scale(j.get(root+"/leg"+side),shrink);add(j,root+"/leg"+side,"f_104201_|y",-dissolve*1.2f);}
        // The head's offset is mapped into the head's rotated frame. Moving the star by (its
        // position + that offset) * (1/shrink - 1) keeps its distance from the torso pivot the
        // same while the torso scales.
        Object head=j.get(h),star=j.get(h+"/star");float[] offset=inverseRotate(head,number(head,"f_104200_|x"),number(head,"f_104201_|y"),number(head,"f_104202_|z"));
        float compensate=(1/shrink)-1;add(j,h+"/star","f_104200_|x",(number(star,"f_104200_|x")+offset[0])*compensate);
        add(j,h+"/star","f_104201_|y",(number(star,"f_104201_|y")+offset[1])*compensate);add(j,h+"/star","f_104202_|z",(number(star,"f_104202_|z")+offset[2])*compensate);
        // Dividing by shrink cancels the torso's scale, so the star keeps its own size until it
        // fades between ticks 94 and 116.
        scale(star,Math.max(.001f,(1+lift*.35f)*(1-ease((a-94)/22)))/shrink);
        // Fragment i moves outward along its build angle, with a distance that varies by i%3.
        // Alternate fragments spin in opposite directions, and all of them shrink away between
        // ticks 92 and 116.
        for(int i=0;i<12;i++){float angle=(float)(i*Math.PI/6),d=ease((a-52)/40);String p=root+"/farewell/fragment"+i;
            add(j,p,"f_104200_|x",sin(angle)*d*(12+i%3*3));add(j,p,"f_104201_|y",((float)Math.cos(angle)*d*9)-fly*12);add(j,p,"f_104202_|z",sin(i*2.4f)*d*8);add(j,p,"f_104205_|zRot",d*(i%2==0?1:-1));scale(j.get(p),Math.max(.001f,1-ease((a-92)/24)));}
        if(a>=117)put(j.get(root),"f_104207_|visible",false);
    }
    /**
     * Moth idle loop driven by time alone: body bob and tilt, wing flaps offset by .20 rad, tail
     * sway and antenna twitch.
     */
    private static void animateMoth(Map<String,Object>j,float a){String b="moon_moth/body";add(j,b,"f_104201_|y",sin(a*.16f)*.33f);add(j,b,"f_104203_|xRot",sin(a*.075f)*.045f);
        for(int side:new int[]{-1,1}){add(j,b+"/wing"+side,"f_104205_|zRot",side*(sin(a*.43f)*.50f+.20f));add(j,b+"/wing"+side+"/tail","f_104203_|xRot",sin(a*.22f-side*.2f)*.22f);add(j,b+"/antenna"+side,"f_104204_|yRot",side*sin(a*.11f)*.045f);}
    }
    /**
     * Adds the same bend to each finger and its tip, so a curl of c bends each finger by 2c in
     * total.
     */
    private static void fingers(Map<String,Object>j,String hand,float curl){for(int i=0;i<4;i++){add(j,hand+"/finger"+i,"f_104203_|xRot",curl);add(j,hand+"/finger"+i+"/tip","f_104203_|xRot",curl);}}
    private static float number(Object j,String f){return ((Number)Reflect.field(j,f)).floatValue();}
    /**
     * Applies the negated z, y and x rotations of j in that order, the reverse of their order as
     * added, to map a vector back into j's unrotated frame.
     */
    private static float[] inverseRotate(Object j,float x,float y,float z){
        float rz=-number(j,"f_104205_|zRot"),ry=-number(j,"f_104204_|yRot"),rx=-number(j,"f_104203_|xRot");
        float x1=x*(float)Math.cos(rz)-y*sin(rz),y1=x*sin(rz)+y*(float)Math.cos(rz);
        float x2=x1*(float)Math.cos(ry)+z*sin(ry),z2=-x1*sin(ry)+z*(float)Math.cos(ry);
        return new float[]{x2,y1*(float)Math.cos(rx)-z2*sin(rx),y1*sin(rx)+z2*(float)Math.cos(rx)};
    }
    /**
     * ease is smoothstep clamped to [0,1]. envelope rises from b to c, holds, then falls from d to
     * e, and is 0 outside b to e.
     */
    private static float ease(float x){x=clamp(x,0,1);return x*x*(3-2*x);} private static float envelope(float a,float b,float c,float d,float e){return ease((a-b)/(c-b))*(1-ease((a-d)/(e-d)));}
    /**
     * safe replaces NaN and infinities with 0, so bad inputs cannot spread into joint fields.
     */
    private static float sin(float v){return (float)Math.sin(v);} private static float safe(float v){return Float.isFinite(v)?v:0;}
    private static float clamp(float v,float a,float b){return Math.max(a,Math.min(b,v));}
    private static void scale(Object j,float v){put(j,"f_233553_|xScale",v);put(j,"f_233554_|yScale",v);put(j,"f_233555_|zScale",v);}
    /**
     * Scales all three axes from the current x scale, so any axis-specific scale set earlier is
     * replaced.
     */
    private static void multiplyScale(Object j,float m){scale(j,number(j,"f_233553_|xScale")*m);}
    /**
     * Adds v to the field's current value. This relies on animatePose's resetPose having run first
     * in the frame.
     */
    private static void add(Map<String,Object>j,String p,String f,float v){Object o=j.get(p);put(o,f,((Number)Reflect.field(o,f)).floatValue()+v);}
    /**
     * Tries each alias split on '|' as a public field of the object's class and caches the first
     * that exists. Throws if the joint is null or no alias matches.
     */
    private static void put(Object o,String names,Object v){if(o==null)throw new IllegalStateException("Missing lunar model joint: "+names);String key=o.getClass().getName()+"#"+names;Field f=FIELDS.get(key);if(f==null){for(String n:names.split("\\|")){try{f=o.getClass().getField(n);break;}catch(NoSuchFieldException ignored){}}
        if(f==null)throw new IllegalStateException(key);f.trySetAccessible();FIELDS.put(key,f);}try{f.set(o,v);}catch(IllegalAccessException e){throw new IllegalStateException(key,e);}}
    private LunarModels428(){}
}
