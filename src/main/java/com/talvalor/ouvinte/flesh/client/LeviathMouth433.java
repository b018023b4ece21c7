/*
 * Edits an already built part tree in place and returns the same root. It finds the "skull" and
 * "jaw" parts under "leviath"/"body", empties the grasp parts, stretches two matching skull boxes
 * downward, and rebuilds every tentacle whose name starts with lower, upper or inner as five
 * tapering segments.
 */
package com.talvalor.ouvinte.flesh.client;

public final class LeviathMouth433 {
  /**
   * Removes the boxes of the part and all of its descendants, but keeps the parts themselves in
   * the tree.
   */
  private static void clear(FleshModels.Part p){
    p.boxes.clear();
    for(var child:p.children)clear(child);
  }
  public static FleshModels.Part fix(FleshModels.Part root){
    for(var leviath:root.children)if(leviath.name.equals("leviath"))for(var body:leviath.children)if(body.name.equals("body"))for(var skull:body.children){
      if(!skull.name.equals("skull")&&!skull.name.equals("jaw"))continue;
      if(skull.name.equals("skull"))for(var hind:skull.children)if(hind.name.equals("grasp-1_1")||hind.name.equals("grasp1_1"))clear(hind);
      //stretch two skull plates further down
      if(skull.name.equals("skull"))for(int i=0;i<skull.boxes.size();i++){var b=skull.boxes.get(i);
        // Boxes are matched by exact texture offset, position and height, so a box already
        // changed, with height 12.5 or 12, is not matched a second time.
        if(b.u()==4&&b.v()==260&&b.x()==-18&&b.z()==-35&&b.dy()==2)skull.boxes.set(i,new FleshModels.Box(b.u(),b.v(),b.x(),-5.5f,b.z(),b.dx(),12.5f,b.dz()));
        if(b.u()==4&&b.v()==260&&b.x()==-11&&b.z()==-46&&b.dy()==3)skull.boxes.set(i,new FleshModels.Box(b.u(),b.v(),b.x(),-6,b.z(),b.dx(),12,b.dz()));}
      for(var tentacle:skull.children){
        boolean lower=tentacle.name.startsWith("lower"),upper=tentacle.name.startsWith("upper"),inner=tentacle.name.startsWith("inner");
        if(!lower&&!upper&&!inner)continue;
        // Takes the number after the last underscore; a name without a numeric suffix throws
        // NumberFormatException.
        int s=Integer.parseInt(tentacle.name.substring(tentacle.name.lastIndexOf('_')+1));
        // For example, "upper_4" gives 4 % 3 = 1, so its length is 5.95 with a base width of 2.25.
        float len=inner?3.2f:lower?4.8f+(s%3)*0.12f:5.8f+(s%3)*0.15f,base=inner?1.1f:lower?1.9f:2.25f;
        //rebuild as five tapering segments; lower ones grow upward
        tentacle.boxes.clear();
        // Widths scale by 1, 0.81, 0.62, 0.43 and 0.24, and each segment is 0.025 longer than its
        // step so the pieces overlap without gaps.
        for(int i=0;i<5;i++){float seg=len/5;float w=base*(1-i*0.19f);
          tentacle.box(360,300,-w/2,lower?-(i+1)*seg:i*seg,-w*0.34f,w,seg+0.025f,w*0.68f);}
      }}
    return root;
  }
}
