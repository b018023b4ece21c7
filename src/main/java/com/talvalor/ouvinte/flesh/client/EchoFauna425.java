/*
 * Builds a 3D model of three figures as a tree of parts and cuboids, then turns that tree into a
 * Minecraft layer definition. specification creates a shared root and fills one child part each
 * through deer, moth and wanderer. Those methods use box for plain cuboids and bone for rotated
 * rods drawn between two points. layer rebuilds the finished tree inside the game's mesh builders
 * through Reflect, with bake recursing depth first so each child is attached to its already-built
 * parent.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

public final class EchoFauna425 {
  private static final int ASH=0;
  private static final int VOID=1;
  private static final int BONE=2;
  private static final int SOUL=3;
  private static final int CLOTH=4;
  private static final int WING=5;
  /**
   * Texture offsets indexed by the constants above, each pair a u,v start on the 256 by 256
   * texture that layer declares; box looks up the pair by constant, so a new texture slot needs
   * both a constant and a row here.
   */
  private static final int[][] UV={{4,4},{68,68},{132,68},{4,68},{196,68},{132,132}};
  private static FleshModels.Part box(FleshModels.Part parent,int texture,float x,float y,float z,float sx,float sy,float sz){
    int[]offset=UV[texture];
    return parent.box(offset[0],offset[1],x,y,z,sx,sy,sz);
  }
  /**
   * Turns a segment from a top point to a bottom point into a rotated child part holding one
   * square rod. For example, top (0,0,0) and bottom (3,4,0) give length 5, pitch 0 and yaw
   * -atan2(3,4) ≈ -0.64 rad. The rod runs from local y 0 down to y 5, centred on x and z. The name
   * must differ from its siblings, because addOrReplaceChild in bake replaces a child of the same
   * name.
   */
  private static void bone(FleshModels.Part parent,String name,int texture,float topX,float topY,float topZ,float bottomX,float bottomY,float bottomZ,float width){
    double deltaX=bottomX-topX;
    double deltaY=bottomY-topY;
    double deltaZ=bottomZ-topZ;
    double length=Math.sqrt(deltaX*deltaX+deltaY*deltaY+deltaZ*deltaZ);
    // Pitch is the angle out of the x-y plane; it is passed as the x rotation, and yaw as the
    // third (z) rotation of the child pose.
    float pitch=(float)Math.atan2(deltaZ,Math.hypot(deltaX,deltaY));
    float yaw=(float)-Math.atan2(deltaX,deltaY);
    FleshModels.Part segment=parent.child(name,topX,topY,topZ,pitch,0,yaw);
    box(segment,texture,-width/2,0,-width/2,width,(float)length,width);
  }
  public static FleshModels.Part specification(){
    // The root part itself is never baked; layer bakes only its children.
    FleshModels.Part root=new FleshModels.Part("root",0,0,0,0,0,0);
    // The deer and the wanderer sit 24 units down and the moth 20; their boxes use negative y, so
    // the geometry rises above that offset.
    deer(root.child("deer",0,24,0));
    moth(root.child("moth",0,20,0));
    wanderer(root.child("wanderer",0,24,0));
    return root;
  }
  private static void deer(FleshModels.Part deer){
    box(deer,VOID,-2.8F,-23,-7,5.6F,7.5F,17);box(deer,ASH,-3.7F,-24,-8.5F,7.4F,5,6);box(deer,ASH,-3.6F,-22,5,7.2F,7.3F,5.5F);box(deer,BONE,-.7F,-24.7F,-7,1.4F,1.4F,17.5F);
    // Six rib pairs spaced 2.05 apart from z -5.5 to 4.75. The first three splay to 3.9 and the
    // last three to 3.5; each rib is an upper bone from the spine and a lower bone ending at x
    // ±2.2.
    for(int i=0;i<6;i++){
      float z=-5.5F+i*2.05F;
      for(int side:new int[]{-1,1}){
        float spread=3.4F+(i<3?.5F:.1F);
        // Side and index go into the name so all 24 rib parts stay distinct under the same parent.
        bone(deer,"ribUpper"+side+"_"+i,BONE,side*.6F,-24,z,side*spread,-21.4F,z+.2F,.65F);
        bone(deer,"ribLower"+side+"_"+i,BONE,side*spread,-21.4F,z+.2F,side*2.2F,-16.3F,z+.6F,.58F);
      }
    }
    for(int side:new int[]{-1,1}){
      FleshModels.Part shoulder=deer.child("shoulder"+side,side*3,-22.8F,-6.5F,.12F,0,side*.14F);
      box(shoulder,ASH,-1.1F,-1,-2.1F,2.2F,6,4.2F);
      for(int row:new int[]{-1,1}){
        // Row -1 puts a leg at the front (z -6.3) and row 1 at the rear (z 7.5); the shin below is
        // tilted +0.1 or -0.14 rad to match.
        FleshModels.Part leg=deer.child("leg"+side+"_"+row,side*2.8F,-17,row<0?-6.3F:7.5F);
        box(leg,ASH,-1.05F,-1,-1.2F,2.1F,6.7F,2.4F);
        box(leg,BONE,-.57F,5.4F,-.6F,1.14F,3.8F,1.2F);
        FleshModels.Part shank=leg.child("shin",0,8.6F,0,row<0?.1F:-.14F,0,0);
        box(shank,ASH,-.9F,-.5F,-.9F,1.8F,1.7F,1.8F);box(shank,BONE,-.48F,1,-.5F,.96F,6.1F,1);
        box(shank,VOID,-1,6.9F,-2,2,1.4F,3);box(shank,ASH,-1,6.9F,-2.1F,.72F,.8F,2.2F);box(shank,ASH,.28F,6.9F,-2.1F,.72F,.8F,2.2F);
      }
    }
    bone(deer,"tail",ASH,0,-20.5F,10,0,-18.4F,14,1.2F);
    box(deer,VOID,-1,-19.4F,13,2,2.8F,1.6F);
    FleshModels.Part head=deer.child("head",0,-23,-8);
    bone(head,"neck",ASH,0,4,1,0,-5,-1,2.6F);box(head,BONE,-2.5F,-10,-4.8F,5,5,5.8F);box(head,ASH,-2.7F,-9.5F,-4.5F,5.4F,2,5.2F);
    box(head,BONE,-1.65F,-6.3F,-7,3.3F,3,4.8F);box(head,VOID,-1.25F,-4.1F,-7.25F,2.5F,.55F,4.8F);box(head,BONE,-1.4F,-3.5F,-6.7F,2.8F,.6F,4.6F);box(head,VOID,-1.2F,-5.1F,-7.3F,2.4F,1.2F,.35F);
    for(int side:new int[]{-1,1}){
      box(head,VOID,side<0?-2.82F:1.77F,-8.4F,-4.9F,1.05F,2.15F,1.2F);box(head,SOUL,side<0?-2.53F:2.21F,-7.8F,-5.03F,.32F,.9F,.2F);
      FleshModels.Part ear=head.child("ear"+side,side*2.5F,-8,.2F,.15F,0,-side*.55F);
      box(ear,ASH,-.8F,-4.8F,-.5F,1.6F,5.3F,1);box(ear,VOID,-.3F,-4.1F,-.62F,.6F,3.3F,.25F);
      FleshModels.Part antler=head.child("antler"+side,side*1.8F,-9.4F,-.5F);
      // The antler bones chain: each beam starts where the previous one ended, and the tines
      // branch from points along them. The side sign mirrors every x so both antlers come from one
      // set of numbers.
      bone(antler,"stem",BONE,0,0,0,side*1.5F,-5.8F,1.1F,.8F);bone(antler,"beam",BONE,side*1.5F,-5.8F,1.1F,side*5.3F,-10,2.4F,.64F);
      bone(antler,"crown",BONE,side*5.3F,-10,2.4F,side*6,-13.4F,2.7F,.43F);
      bone(antler,"frontTine",BONE,side*.8F,-3.1F,.6F,side*2.4F,-6.7F,-2.5F,.5F);
      bone(antler,"middleTine",BONE,side*2.7F,-7.1F,1.5F,side*3,-11.3F,-.7F,.46F);
      bone(antler,"rearTine",BONE,side*4.5F,-9.1F,2.1F,side*7.4F,-10.8F,4,.4F);
    }
  }
  private static void moth(FleshModels.Part moth){
    box(moth,VOID,-1.5F,-3,-3,3,3.3F,7.5F);box(moth,ASH,-2.3F,-3.7F,-3.4F,4.6F,3.8F,3.8F);
    // Four body segments alternate WING and VOID textures, each shifted back 1.2 and narrowed by
    // 0.32.
    for(int i=0;i<4;i++)box(moth,i%2==0?WING:VOID,-1.3F+i*.16F,-2.5F+i*.12F,.6F+i*1.2F,2.6F-i*.32F,2.6F-i*.2F,1.15F);
    FleshModels.Part head=moth.child("head",0,-2.4F,-4.1F);
    box(head,ASH,-1.7F,-1.5F,-1.3F,3.4F,2.9F,2.3F);
    for(int side:new int[]{-1,1}){
      box(head,VOID,side<0?-1.9F:1,-1,-1.5F,.9F,1.7F,.9F);box(head,SOUL,side<0?-1.68F:1.3F,-.6F,-1.62F,.4F,.6F,.2F);
      bone(head,"antenna"+side,BONE,side*.9F,-1,0,side*2.9F,-5.4F,-1.4F,.28F);
      for(int i=0;i<3;i++)bone(head,"antennaBarb"+side+i,ASH,side*(1.35F+i*.5F),-2-i,-.3F-i*.3F,side*(2.2F+i*.5F),-2.4F-i,-.5F-i*.3F,.2F);
      FleshModels.Part wing=moth.child("wing"+side,side*1.5F,-2.5F,-.5F);
      // Each pane is read as z start, sideways reach and depth. Its first entry is not read.
      float[][]panes={{0,-7,5,3},{0,-4,9,3},{0,-1,12,4},{0,3,10,3},{0,6,6.6F,2.6F}};
      for(int i=0;i<panes.length;i++){
        float[]pane=panes[i];
        float reach=pane[2];
        // On the left side the box starts at -reach, so both wings grow outward from x 0. The edge
        // strip on the next line sits at the outer end of the same pane.
        box(wing,WING,side<0?-reach:0,-.14F,pane[1],reach,.35F,pane[3]);
        box(wing,ASH,side<0?-reach:reach-.5F,-.2F,pane[1],.5F,.45F,pane[3]);
      }
      bone(wing,"leadingVein",ASH,0,-.3F,-1,side*8.4F,-.3F,-4,.3F);bone(wing,"trailingVein",ASH,0,-.3F,0,side*9.6F,-.3F,4.4F,.27F);
      bone(wing,"centerVein",ASH,0,-.3F,0,side*11.3F,-.3F,1,.3F);
      box(wing,VOID,side<0?-9:5.4F,-.4F,-.7F,3.6F,.3F,3.6F);
      box(wing,BONE,side<0?-8.1F:6.3F,-.58F,.2F,1.8F,.2F,1.8F);
      box(wing,VOID,side<0?-7.55F:6.85F,-.72F,.75F,.7F,.2F,.7F);
      for(int i=0;i<3;i++){
        // Legs and feet hang from the body, not the wing, so their names carry side and index to
        // stay unique there. Each foot starts at its leg's end point.
        bone(moth,"leg"+side+i,VOID,side*1.2F,-.6F,-1+i*1.4F,side*3.2F,1.7F,-2+i*1.8F,.27F);
        bone(moth,"foot"+side+i,BONE,side*3.2F,1.7F,-2+i*1.8F,side*2.4F,3.2F,-2.8F+i*1.8F,.23F);
      }
    }
  }
  private static void wanderer(FleshModels.Part wanderer){
    box(wanderer,VOID,-2.4F,-25,-1.8F,4.8F,20,4.5F);box(wanderer,CLOTH,-4.5F,-26,-2.2F,9,5.5F,5.5F);
    box(wanderer,CLOTH,-3.7F,-21.5F,-2,7.4F,11,5.7F);box(wanderer,CLOTH,-4.7F,-11,-2.5F,9.4F,8.8F,6.4F);
    for(int i=0;i<5;i++){
      // Five hem strips are spaced 1.85 apart from x -3.7 to 3.7. Tilts alternate 0.08 and 0.15,
      // and lengths cycle 3.2, 3.9, 4.6, 3.2, 3.9.
      FleshModels.Part hem=wanderer.child("hem"+i,-3.7F+i*1.85F,-4,2.7F,.08F+(i%2)*.07F,0,0);
      box(hem,CLOTH,-.8F,0,-2.5F,1.6F,3.2F+(i%3)*.7F,3.2F);
    }
    bone(wanderer,"leftFold",ASH,-3,-22,-2.5F,-4,-6,-3,.45F);bone(wanderer,"rightFold",ASH,2.5F,-22,-2.5F,3.7F,-8,-3,.4F);
    box(wanderer,VOID,-.8F,-21,-2.6F,1.6F,18,.5F);
    FleshModels.Part head=wanderer.child("head",0,-27,-.4F);
    box(head,CLOTH,-4.3F,-8.7F,-3.2F,8.6F,2.1F,6.9F);box(head,CLOTH,-4.5F,-7,-3.2F,1.9F,8,6.6F);box(head,CLOTH,2.6F,-7,-3.2F,1.9F,8,6.6F);
    box(head,CLOTH,-3.4F,-6.7F,2.2F,6.8F,7.6F,1.7F);
    box(head,VOID,-2.7F,-6.7F,-1.35F,5.4F,6.8F,.5F);box(head,BONE,-2.45F,-6.4F,-2,1.6F,4.3F,.65F);box(head,BONE,-1.6F,-2.2F,-2.1F,.65F,2.1F,.7F);
    box(head,BONE,1.6F,-5.9F,-1.7F,.7F,2.8F,.6F);box(head,SOUL,-.15F,-4.3F,-1.95F,.3F,1.1F,.2F);
    for(int side:new int[]{-1,1}){
      FleshModels.Part shoulder=wanderer.child("arm"+side,side*4,-23.5F,0,.16F,0,-side*.05F);
      box(shoulder,CLOTH,-1.3F,-1,-1.6F,2.6F,9.6F,3.2F);
      FleshModels.Part arm=shoulder.child("forearm",0,8.4F,0,-.23F,0,0);
      box(arm,CLOTH,-1.2F,0,-1.4F,2.4F,6.7F,2.8F);box(arm,ASH,-.9F,6.1F,-.9F,1.8F,2.2F,1.8F);
      for(int i=0;i<3;i++){
        // The middle finger (i 1) is 3.4 long and the others 2.5. The tip bone starts at that
        // length, so it follows the finger.
        float length=2.5F+(i==1?.9F:0);
        FleshModels.Part finger=arm.child("finger"+i,-.6F+i*.6F,8.1F,-.2F,.12F,0,(i-1)*.08F);
        box(finger,BONE,-.19F,0,-.24F,.38F,length,.48F);bone(finger,"tip",BONE,0,length,0,0,length+.75F,-.7F,.3F);
      }
    }
  }
  public static Object layer(){
    Object mesh=Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");
    Object root=Reflect.call(mesh,"m_171576_|getRoot");
    // Each top-level part is baked under the mesh root, and the layer is sized to the 256 by 256
    // texture that the UV offsets assume.
    for(FleshModels.Part part:specification().children)bake(root,part);
    return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition","m_171565_|create",mesh,256,256);
  }
  private static void bake(Object parent,FleshModels.Part part){
    Object cubes=Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder","m_171558_|create");
    for(FleshModels.Box box:part.boxes){
      // texOffs sets the offset used by boxes added after it, so it has to come before each
      // addBox.
      Reflect.call(cubes,"m_171514_|texOffs",box.u(),box.v());
      Reflect.call(cubes,"m_171481_|addBox",box.x(),box.y(),box.z(),box.dx(),box.dy(),box.dz());
    }
    // The pose array holds the offset in its first three entries and the x, y, z rotations in the
    // last three.
    Object pose=Reflect.staticCall("net.minecraft.client.model.geom.PartPose","m_171423_|offsetAndRotation",part.pose[0],part.pose[1],part.pose[2],part.pose[3],part.pose[4],part.pose[5]);
    Object built=Reflect.call(parent,"m_171599_|addOrReplaceChild",part.name,cubes,pose);
    for(FleshModels.Part child:part.children)bake(built,child);
  }
  private EchoFauna425(){}
}
