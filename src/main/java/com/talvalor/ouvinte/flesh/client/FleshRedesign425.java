/*
 * Replaces the box geometry of an existing tree of named model parts for nine creatures, and adds
 * extra child parts for detail. rebuild finds each creature's subtree by name, sets a per-creature
 * color mapping in a thread-local array, and then calls that creature's builder. Each builder
 * looks up parts by slash path, empties their boxes and refills them using the oval, ring and
 * taper helpers. All of these helpers end in box, which reads the current mapping to choose a
 * texture column. A mapping must be set before the builders run, and rebuild removes it when it
 * finishes, even on failure.
 */
package com.talvalor.ouvinte.flesh.client;

public final class FleshRedesign425 {
    /**
     * These are logical color slots, used as indexes into COLORS. box offsets the texture to u = 5
     * + column*128, v = 8, so under the first mapping in rebuild, PALE (2) resolves to column 3
     * and starts at u = 389.
     */
    private static final int SKIN = 0, MUSCLE = 1, PALE = 2, DARK = 3;
    // Maps each logical color slot to a texture column; swapped per creature in rebuild.
    private static final ThreadLocal<int[]> COLORS = ThreadLocal.withInitial(() -> new int[]{SKIN, MUSCLE, DARK, PALE});
    /**
     * At each path segment this takes the first child whose name matches, so with duplicate names
     * the first one wins. A missing name throws NoSuchElementException from orElseThrow, which
     * aborts the rest of rebuild.
     */
    private static FleshModels.Part find(FleshModels.Part p, String path) { var c=p; for (String s:path.split("/")) c=c.children.stream().filter(x->x.name.equals(s)).findFirst().orElseThrow(); return c; }
    /**
     * Empties the boxes of the part and of every descendant, but keeps the child parts themselves.
     */
    private static void clear(FleshModels.Part p) { p.boxes.clear(); for (var child:p.children) clear(child); }
    // Large boxes are split into tiles of at most 24 units along x and z.
    private static FleshModels.Part box(FleshModels.Part p,int color,float x,float y,float z,float sx,float sy,float sz){for(float a=0;a<sx;a+=24)for(float b=0;b<sz;b+=24)p.box(5+COLORS.get()[color]*128,8,x+a,y,z+b,Math.min(24,sx-a),sy,Math.min(24,sz-b)); return p;}
    /**
     * Adds a child named "shape425_" plus the given name through Part.child, passing the position
     * and then the px, py, pz values. clear does not remove such children, because it only empties
     * boxes.
     */
    private static FleshModels.Part detail(FleshModels.Part p,String name,float x,float y,float z,float px,float py,float pz){return p.child("shape425_"+name,x,y,z,px,py,pz);}
    /**
     * Approximates a rounded solid centered on (x, y, z) with three overlapping boxes. For sx = sy
     * = sz = 10 at the origin they span x ±5, y ±3, z ±5; then x ±3.9, y ±5, z ±4.3; then x ±2.6,
     * y ±4.4, z ±5.6.
     */
    private static void oval(FleshModels.Part p,int c,float x,float y,float z,float sx,float sy,float sz){box(p,c,x-sx/2,y-sy*.3f,z-sz/2,sx,sy*.6f,sz);box(p,c,x-sx*.39f,y-sy*.5f,z-sz*.43f,sx*.78f,sy,sz*.86f);box(p,c,x-sx*.26f,y-sy*.44f,z-sz*.56f,sx*.52f,sy*.88f,sz*1.12f);}     
    /**
     * Places eight child bars at 45° steps, at (sin a·rx, cos a·rz) with depth y, and rotates each
     * by -a. Each bar is rx*.8 long and s thick. Names use the current child count, so on a part
     * with 3 children the bars become ring3 to ring10 and never collide.
     */
    private static void ring(FleshModels.Part p,int c,float rx,float rz,float y,float s){for(int i=0;i<8;i++){float a=(float)(Math.PI*i/4);box(detail(p,"ring"+p.children.size(),(float)Math.sin(a)*rx,(float)Math.cos(a)*rz,y,0,0,-a),c,-rx*.4f,-s/2,-s/2,rx*.8f,s,s);}}
    /**
     * Builds a full-width base from 0 to .63·sy and a 64% top from .55·sy to sy, so the two boxes
     * overlap. For sy = 10 that gives 0..6.3 and 5.5..10.
     */
    private static void taper(FleshModels.Part p,int c,float sx,float sy,float sz){box(p,c,-sx/2,0,-sz/2,sx,sy*.63f,sz);box(p,c,-sx*.32f,sy*.55f,-sz*.32f,sx*.64f,sy*.45f,sz*.64f);}

    /**
     * Mutates and returns the same root. If find throws partway, creatures already processed keep
     * their new geometry and later ones stay untouched.
     */
    public static FleshModels.Part rebuild(FleshModels.Part root) {
        try {
            // For these four creatures, PALE and DARK trade texture columns.
            COLORS.set(new int[]{SKIN, MUSCLE, DARK, PALE}); worm(find(root,"worm")); watcher(find(root,"watcher")); lung(find(root,"lung")); repeater(find(root,"repeater"));
            // SKIN reads column 2, PALE reads column 3, and both MUSCLE and DARK read column 1.
            COLORS.set(new int[]{PALE, MUSCLE, DARK, MUSCLE}); resident(find(root,"aureliano"));
            // Both SKIN and PALE read column 2, MUSCLE reads column 0, and DARK reads column 1.
            COLORS.set(new int[]{PALE, SKIN, PALE, MUSCLE}); queen(find(root,"queen"));
            // This is the identity mapping: each slot reads its own column.
            COLORS.set(new int[]{SKIN, MUSCLE, PALE, DARK}); eyeWorm(find(root,"eye_worm"));
            // Plant and vine are not given their own mapping, so they inherit the eye worm's
            // identity mapping; moving these calls earlier would change their colors.
            plant(find(root,"plant")); vine(find(root,"vine"));
            return root;
        } finally { COLORS.remove(); }
    }

    /**
     * Segments are nested, each found inside the previous one, and the radius shrinks from 4.6 at
     * segment0 to 2.15 at segment7. The y loop runs only for -1 and 1, giving mirrored pads and
     * bristle-1 and bristle1.
     */
    private static void worm(FleshModels.Part r) { clear(r); var s=r;for(int i=0;i<8;i++){s=find(s,"segment"+i);float rr=4.6f-i*.35f;oval(s,SKIN,0,0,0,rr*2,rr*1.65f,4.9f);ring(s,MUSCLE,rr*.91f,rr*.74f,-1.8f,.65f);for(int y=-1;y<=1;y+=2){box(detail(s,"pad"+y,y*rr*.8f,rr*.62f,0,0,0,-y*.45f),MUSCLE,-.65f,0,-1.5f,1.3f,1.6f,3);box(find(s,"bristle"+y),PALE,-.3f,0,-.35f,.6f,2,.7f);}}
        // The maw holds eight lips, each with one tooth, plus eight inner teeth attached directly
        // to the maw.
        var mouth=find(r,"segment0/maw");oval(mouth,DARK,0,0,.5f,6,6,1.2f);for(int i=0;i<8;i++){var lip=find(mouth,"lip"+i);box(lip,SKIN,-1.65f,-.95f,-.7f,3.3f,1.9f,3.1f);box(lip,MUSCLE,-1.35f,-1.2f,-1,2.7f,.7f,2);var tooth=find(lip,"tooth");box(tooth,PALE,-.48f,-2.1f,-.5f,.96f,2.3f,1.0f);box(tooth,PALE,-.24f,-3,-.4f,.48f,1.2f,.7f);box(find(mouth,"innerTooth"+i),PALE,-.3f,-1.4f,-.4f,.6f,1.8f,.8f);}
        // s still holds segment7 from the loop, so the tail is looked up under the last segment.
        var tail=find(s,"tail");oval(tail,SKIN,0,0,2,3,2.5f,5);box(tail,MUSCLE,-.5f,-.4f,4,.9f,.8f,3);}

    /**
     * The size y falls from 6.4 at segment0 to 2.55 at segment7. The fold boxes are mirrored
     * through x = -1 and 1, with opposite tilt.
     */
    private static void eyeWorm(FleshModels.Part r) { clear(r); var s=r;for(int i=0;i<8;i++){s=find(s,"segment"+i);float y=6.4f-i*.55f;oval(s,SKIN,0,0,0,y*2,y*1.5f,5.1f);box(detail(s,"saddle",0,-y*.7f,0,0,0,.0f),MUSCLE,-y*.56f,-.6f,-2.1f,y*1.12f,1.5f,4.2f);for(int x=-1;x<=1;x+=2)box(detail(s,"fold"+x,x*y*.84f,0,-1.7f,0,0,-x*.18f),MUSCLE,-.5f,-y*.55f,-.4f,1,y*1.1f,.8f);}
        var e=find(find(r,"segment0"),"singleEye");oval(e,PALE,0,0,-.4f,8.6f,6.9f,1.7f);oval(find(e,"iris"),MUSCLE,0,0,-1.1f,4.1f,5.5f,.6f);box(find(e,"pupil"),DARK,-.58f,-2.35f,-1.3f,1.16f,4.7f,.4f);var seg=find(r,"segment0");for(String s2:new String[]{"upperLid","lowerLid"})oval(find(seg,s2),SKIN,0,0,-.3f,10.5f,2,2);ring(detail(seg,"socket",0,-.3f,-3.8f,0,0,0),MUSCLE,4.8f,3.8f,0,.8f);}

    /**
     * The upper leg's taper height is the knee's pose[1], so it reaches the knee. Knee length is
     * 10.5 for legs 0 and 3, 10.15 for legs 1 and 4, and 9.8 for legs 2 and 5.
     */
    private static void watcher(FleshModels.Part r) { clear(r); var eye=find(r,"eye");oval(eye,SKIN,0,0,.6f,12.2f,10.2f,8);oval(eye,PALE,0,0,-4.2f,10.4f,8.3f,1.4f);ring(detail(eye,"socket",0,0,-4.7f,0,0,0),MUSCLE,5.2f,4.1f,0,1.1f);var p=find(eye,"pupil");oval(p,MUSCLE,0,0,-.6f,4.5f,5.8f,.7f);box(p,DARK,-.7f,-2.6f,-1,1.4f,5.2f,.4f);for(int i=0;i<6;i++){var leg=find(r,"leg"+i);var k=find(leg,"knee");float s=k.pose[1];oval(leg,MUSCLE,0,1,0,3.3f,4,3.3f);taper(leg,PALE,2.2f,s,2.1f);oval(k,MUSCLE,0,0,0,3,3,3);taper(k,PALE,1.65f,10.5f-i%3*.35f,1.55f);for(int c=0;c<2;c++){var claw=find(k,"claw"+c);taper(claw,DARK,.8f,3.4f,.8f);}}
        // The tendrils are 6, 7 and 8 long. Each brow starts at -4.8+i and is 9.6-2i wide, so all
        // three stay centered on x = 0.
        for(int i=0;i<3;i++){var t=find(eye,"tendril"+i);taper(t,MUSCLE,.85f,6+i,.8f);taper(find(t,"tip"),SKIN,.6f,3,.6f);}        for(int i=0;i<3;i++)box(detail(eye,"brow"+i,0,-4.8f-i*.5f,.5f+i*1.4f,.12f,0,0),MUSCLE,-4.8f+i,-.7f,-1,9.6f-i*2,1.4f,2);}
    /**
     * s = -1 selects the larger left lobe. The ribs sit at y = -5, -2, 1 and 4 and are tilted
     * opposite ways on the two sides.
     */
    private static void lung(FleshModels.Part r) { clear(r); var lung=find(r,"organ");oval(lung,MUSCLE,0,-1,1,3.2f,15,4);for(int s:new int[]{-1,1}){var l=find(lung,s<0?"leftLobe":"rightLobe");oval(l,SKIN,s*.8f,0,0,s<0?8.1f:7.3f,s<0?15.2f:13.4f,7.6f);for(int k=0;k<4;k++){box(find(l,"vein"+k),MUSCLE,-3.8f,-.42f,-1.2f,7.6f,.85f,1.1f);box(detail(l,"rib"+k,s*3.2f,-5+k*3,0,.05f,0,-s*.28f),PALE,-.6f,-.6f,-3.8f,1.2f,1.2f,7.6f);}}
        // The four jaw teeth sit at x = -1.8, -0.7, 0.4 and 1.5.
        var throat=find(lung,"throat");oval(throat,MUSCLE,0,3,-.2f,4,7,3.6f);oval(find(throat,"mouth"),DARK,0,0,-.3f,4,2.5f,.8f);var jaw=find(throat,"jaw");box(jaw,SKIN,-2.25f,0,-3,4.5f,1.3f,3.7f);for(int i=0;i<4;i++)box(jaw,PALE,-1.8f+i*1.1f,-1,-2.7f,.6f,1.2f,.7f);
        // The legs hang from the creature root, while the pipes belong to the organ.
        for(int i=0;i<3;i++){var leg=find(r,"leg"+i);taper(leg,MUSCLE,2.1f,6.5f,2.1f);var a=find(leg,"ankle");taper(a,PALE,1.4f,4.8f,1.4f);box(a,MUSCLE,-1.8f,4,-1.7f,3.6f,1.1f,3.4f);var p=find(lung,"pipe"+i);oval(p,MUSCLE,0,-2,0,1.7f,4,1.7f);var seam=find(p,"bend");oval(seam,SKIN,0,-1.5f,0,2.3f,3,2.3f);box(seam,DARK,-.7f,-3.3f,-.7f,1.4f,.4f,1.4f);}}

    /**
     * The two lips are named lip-1 and lip1. Tooth heights cycle 2.8, 3.15, 3.5 across the nine
     * teeth.
     */
    private static void repeater(FleshModels.Part r) { clear(r); var body=find(r,"throat");oval(body,SKIN,0,0,1.3f,9.4f,26,7.2f);oval(body,MUSCLE,-2,-3,2.8f,5.5f,21,5.0f);box(find(body,"cavity"),DARK,-2.4f,-11.5f,-1,4.8f,23,1.5f);for(int s:new int[]{-1,1}){var lip=find(body,"lip"+s);oval(lip,PALE,0,0,-.5f,2.8f,25,3);for(int i=0;i<9;i++)taper(find(lip,"tooth"+i),PALE,.95f,2.8f+i%3*.35f,.9f);
            // Upper limb length follows the elbow's pose[1]. Forearms are 12, 13.4 and 14.8 long.
            var ear=find(body,"ear"+s);oval(ear,SKIN,0,0,0,5.8f,11.6f,2.2f);oval(ear,DARK,0,0,-1.2f,3.2f,7,.5f);for(int k=0;k<3;k++){var limb=find(body,"limb"+s+"_"+k);var elbow=find(limb,"elbow");taper(limb,MUSCLE,2.1f,elbow.pose[1],1.9f);oval(limb,SKIN,0,1,0,3.5f,5,3.5f);taper(elbow,PALE,1.4f,12+k*1.4f,1.3f);}}
        for(int i=0;i<5;i++)oval(find(body,"spine"+i),PALE,0,0,1,2.2f,2,3);}

    
    /**
     * Only selected parts are emptied here. Body and mantles lose just their own boxes, while the
     * hood, face, back and lantern are cleared with their descendants. The four lantern posts are
     * centered at x ±1.5 and z ±1.3.
     */
    private static void resident(FleshModels.Part r) { var b=find(r,"body"); b.boxes.clear(); box(b,PALE,-3.7f,-10.2f,-2.1f,7.4f,9.4f,4.6f); box(b,PALE,-3.1f,-1.0f,-2.0f,6.2f,4.2f,4.3f); var h=find(b,"head/hood"); clear(h); box(h,PALE,-3.5f,-8.1f,-2.9f,7.0f,1.6f,6.2f); box(h,PALE,-3.7f,-6.7f,-2.6f,1.3f,7.2f,5.8f); box(h,PALE,2.5f,-6.7f,-2.6f,1.2f,6.8f,5.8f); box(h,PALE,-2.5f,-6.7f,2.0f,5.0f,7.6f,1.4f); var face=find(b,"head/face"); clear(face); box(face,MUSCLE,-2.15f,-0.7f,-0.4f,4.3f,1.6f,0.55f); box(face,SKIN,-0.45f,0.7f,-0.6f,0.9f,1.1f,0.7f); box(face,MUSCLE,-1.0f,2.0f,-0.3f,2.0f,0.35f,0.4f); var back=find(b,"back"); clear(back); box(back,MUSCLE,-3.3f,-3.0f,0.0f,6.6f,8.7f,4.0f); box(back,PALE,-3.4f,-3.2f,-0.2f,6.8f,2.0f,4.4f); for(int s:new int[]{-1,1}){var scroll=detail(back,"scroll"+s,s*2.25f,5.8f,2.0f,0,0,s*.09f); box(scroll,SKIN,-.8f,-2.0f,-1.6f,1.6f,5.0f,3.2f); box(scroll,MUSCLE,-.9f,.2f,-1.7f,1.8f,.65f,3.4f); var armor=find(b,"mantle"+s); armor.boxes.clear(); box(armor,PALE,-1.7f,-1.0f,-2.9f,3.4f,4.8f,5.8f);} var lantern=find(b,"leftArm/forearm/lantern"); clear(lantern); box(lantern,MUSCLE,-2.0f,-0.1f,-1.7f,4.0f,1.1f,3.4f); box(lantern,MUSCLE,-1.7f,-1.2f,-1.4f,3.4f,1.1f,2.8f); box(lantern,MUSCLE,-2.0f,4.3f,-1.7f,4.0f,.8f,3.4f); box(lantern,DARK,-1.35f,1.0f,-1.1f,2.7f,3.3f,2.2f); for(int x:new int[]{-1,1})for(int z:new int[]{-1,1})box(lantern,MUSCLE,x*1.5f-.2f,.7f,z*1.3f-.2f,.4f,4.0f,.4f); box(lantern,MUSCLE,-.25f,-2.6f,-.25f,.5f,1.6f,.5f); }
    /**
     * Thorax, abdomen, head, bands, eggs, jaws, limbs and claws lose only their own boxes, so
     * their other children keep their geometry.
     */
    private static void queen(FleshModels.Part r) { var thorax=find(r,"thorax"); var abdomen=find(r,"abdomen"); var head=find(thorax,"neck/head"); thorax.boxes.clear(); 
        // Crown height is 7.6 - |i-3|·.8, which gives 7.6 at the middle spike and 5.2 at the two
        // ends. The limbs are found on the queen root, inside the loop over jaw sides.
        oval(thorax,MUSCLE,0,-1.0f,1.0f,20.0f,19.0f,23.0f); oval(thorax,PALE,0,-8.0f,1.0f,15.0f,8.0f,19.0f); abdomen.boxes.clear(); oval(abdomen,SKIN,0,0,1.0f,31.0f,24.0f,34.0f); oval(abdomen,MUSCLE,0,-8.0f,3.0f,23.0f,11.0f,30.0f); for(int i=0;i<6;i++){var ring=find(abdomen,"band"+i); ring.boxes.clear(); for(int s:new int[]{-1,1}){var shell=detail(ring,"shell"+s,s*10.9f,-6.0f,0,0,0,s*.50f); box(shell,PALE,-2.3f,-5.0f,-1.2f,4.6f,10.0f,2.4f); var egg=find(ring,"egg"+s); egg.boxes.clear(); oval(egg,SKIN,0,0,0,5.0f,5.8f,4.6f);}} head.boxes.clear(); oval(head,PALE,0,-1.0f,1.0f,13.5f,11.5f,12.0f); oval(head,DARK,0,1,-5.8f,9.4f,6.5f,1.6f); for(int i=0;i<7;i++){var crown=find(head,"crown"+i); clear(crown); float h=7.6f-Math.abs(i-3)*.80f; box(crown,PALE,-1.55f,-h,-1.7f,3.1f,h+1.5f,3.4f); var spiral=detail(crown,"curl",0,-h,0,-.45f,0,0); box(spiral,PALE,-1.3f,-3.0f,-1.4f,2.6f,3.5f,2.8f); box(spiral,MUSCLE,-.6f,-3.7f,-.6f,1.2f,1.5f,1.2f);} for(int s:new int[]{-1,1}){var jaw=find(head,"jaw"+s); jaw.boxes.clear(); box(jaw,PALE,-1.9f,-1.5f,-7.3f,3.8f,3.8f,8.5f); box(detail(jaw,"hook",0,0,-7.0f,-.4f,-s*.28f,0),PALE,-1.2f,-1.1f,-3.8f,2.4f,2.2f,4.4f); for(int i=0;i<5;i++){var limb=find(r,"limb"+s+"_"+i); limb.boxes.clear(); oval(limb,MUSCLE,0,1,0,4.0f,5.0f,4.0f); taper(limb,PALE,3.1f,7.0f,3.0f); var claw=find(limb,"claw"); claw.boxes.clear(); taper(claw,DARK,2.0f,7.3f,2.0f);} } }

    /**
     * The upper jaw's teeth extend toward +y and the lower jaw's toward -y, so the two rows point
     * at each other. Tooth length alternates between 3.2 and 3.6.
     */
    private static void plant(FleshModels.Part r) { var root=find(r,"rootBulb"); clear(root); oval(root,MUSCLE,0,-.6f,0,8.4f,5.3f,7.6f); for(int i=0;i<5;i++){var leaf=find(r,"leaf"+i); leaf.boxes.clear(); box(leaf,MUSCLE,-1.4f,-.55f,0,2.8f,1.1f,4.0f); box(leaf,SKIN,-3.0f,-.4f,3.2f,6.0f,.8f,6.3f); box(leaf,SKIN,-2.1f,-.3f,9.0f,4.2f,.6f,3.0f); box(leaf,MUSCLE,-.9f,-.2f,11.4f,1.8f,.4f,3.4f);} var bud=find(r,"stem/bud"); var calyx=find(bud,"calyx"); clear(calyx); oval(calyx,MUSCLE,0,0,2.0f,8.5f,6,6.8f); for(int s:new int[]{-1,1}){var lip=find(bud,s<0?"upperJaw":"lowerJaw"); lip.boxes.clear(); float y=s<0?-1.8f:0; oval(lip,MUSCLE,0,y+.6f,-5.6f,12.0f,1.8f,11.3f); box(lip,DARK,-4.3f,y+(s<0?1.7f:-.05f),-9.8f,8.6f,.18f,7.8f); for(int side:new int[]{-1,1}){for(int i=0;i<4;i++){var tooth=find(lip,"edgeTooth"+side+"_"+i); tooth.boxes.clear(); float len=3.2f+i%2*0.4f; box(tooth,PALE,-0.4f,s<0?0:-len,-0.4f,0.8f,len,0.8f); box(tooth,PALE,-0.22f,s<0?len:-len-1.2f,-0.3f,0.44f,1.2f,0.6f);}} box(detail(lip,"sepal",0,y+(s<0?-1:1),-3,s<0?-.12f:.12f,0,0),SKIN,-3,-.5f,-5,6,1,8);} }

    /**
     * The radius shrinks from 1.8 to 0.84 over seven nested segments, and only segments 1 and 3
     * get a leaf. The hook is looked up under segment6.
     */
    private static void vine(FleshModels.Part r) { var s=r; for(int i=0;i<7;i++){s=find(s,"segment"+i); s.boxes.clear(); float r2=1.8f-i*.16f; for(int y=-1;y<=1;y+=2){var braid=detail(s,"braid"+y,y*r2*.42f,-2.2f,0,0,0,y*.13f); box(braid,MUSCLE,-r2*.5f,-2.8f,-r2*.6f,r2,5.6f,r2*1.2f);} var thorn=find(s,"thorn"); thorn.boxes.clear(); box(thorn,PALE,-.5f,-2.5f,-.45f,1,2.9f,.9f); box(thorn,PALE,-.24f,-4.0f,-.24f,.48f,1.7f,.48f); if(i==1||i==3){var leaf=find(s,"leaf"); leaf.boxes.clear(); box(leaf,SKIN,-1.7f,-4.3f,-.35f,3.4f,4.5f,.7f); box(leaf,SKIN,-1.1f,-6.5f,-.28f,2.2f,2.5f,.56f);}} var hook=find(s,"hook"); hook.boxes.clear(); oval(hook,MUSCLE,0,-1.5f,0,2.1f,4,2.1f); var tip=find(hook,"tip"); tip.boxes.clear(); oval(tip,MUSCLE,0,-1.0f,0,1.6f,3,1.6f); }
    /**
     * The class holds only static builders and cannot be instantiated.
     */
    private FleshRedesign425() {}
}
