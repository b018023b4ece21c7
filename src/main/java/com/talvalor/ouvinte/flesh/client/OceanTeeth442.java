/*
 * Builds the ocean creatures' teeth as stacks of tapering boxes. fix() finds each megalodon and
 * mosasaurus body's skull and jaw, removes earlier upper/lower children and reposes the jaw. It
 * then lays paired side rows plus five front teeth per bone through tooth(), and a repeat call
 * rebuilds the teeth without adding the megalodon skull box again.
 */
package com.talvalor.ouvinte.flesh.client;

/** Mandíbulas dos oceânicos incorporadas ao modelo. */
public final class OceanTeeth442 {
    static FleshModels.Part child(FleshModels.Part p, String n) {
        return p.children.stream().filter(c -> c.name.equals(n)).findFirst().orElseThrow();
    }

    static void clear(FleshModels.Part p) {
        p.children.removeIf(c -> c.name.startsWith("upper") || c.name.startsWith("lower"));
    }

    static void tooth(FleshModels.Part parent, String name, float x, float y, float z,
            float height, float width, boolean down, boolean megalodon) {
        FleshModels.Part t = parent.child(name, x, y, z, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            // Seven slabs shrink by 14% each, from full width down to 16% for the last slab. Each
            // slab is 0.012 taller than a seventh of the height so neighbours overlap, and down
            // teeth stack from 0 to -height.
            float taper = 1.0F - i * 0.14F;
            float w = width * taper, h = height / 7.0F + 0.012F, d = (megalodon ? 0.38F : 0.72F) * width * taper;
            float py = down ? -(i + 1) * height / 7.0F : i * height / 7.0F;
            t.box(443, 280, -w / 2, py, -d / 2, w, h, d);
        }
    }

    public static FleshModels.Part fix(FleshModels.Part root) {
        for (FleshModels.Part leviathan : root.children) {
            if (!leviathan.name.equals("mosasaurus") && !leviathan.name.equals("megalodon")) continue;
            boolean meg = leviathan.name.equals("megalodon");
            FleshModels.Part body = child(leviathan, "body");
            FleshModels.Part skull = child(body, "skull"), jaw = child(body, "jaw");
            // An existing upper442_ child means fix() ran before; the check only gates the extra
            // megalodon skull box, which clear() does not remove.
            boolean rerun = skull.children.stream().anyMatch(c -> c.name.startsWith("upper442_"));
            clear(skull); clear(jaw);
            jaw.pose[1] = meg ? 27 : 14; jaw.pose[3] = 0.025F;
            if (meg && !rerun) skull.box(516, 772, -15, 9, -31, 30, 9, 8);
            int rows = meg ? 8 : 11; float spacing = meg ? 4.7F : 6.0F;
            for (int side : new int[] {-1, 1}) for (int i = 0; i < rows; i++) {
                float z = (meg ? -28 : -59) + i * spacing, x = meg
                        ? (i < 3 ? 12.0F + i * 2.5F : 20.5F) : (i < 3 ? 8.4F + i * 2.5F : i < 7 ? 14.5F + (i - 3) * 1.3F : 20.2F);
                float h = meg ? 4.3F + (i % 2) * 0.4F : 4.1F + (i % 3) * 0.25F, y = meg ? 17.6F : (i < 2 ? 5.8F : i < 4 ? 7.8F : 10.4F);
                tooth(skull, "upper442_" + side + "_" + i, side * x, y, z, h, meg ? 2.8F : 1.75F, false, meg);
                // Lower teeth sit at 92% of the upper x and are offset in z by -(17 or 21) plus
                // 48% of the spacing. For example, megalodon row i=0 has its upper tooth at z=-28
                // and its lower tooth at -28-17+2.256 = -42.744.
                tooth(jaw, "lower442_" + side + "_" + i, side * x * 0.92F, 0.15F, z - (meg ? 17 : 21) + spacing * 0.48F,
                        h * 0.85F, meg ? 2.45F : 1.5F, true, meg);
            }
            for (int i = -2; i <= 2; i++) {
                tooth(skull, "upper442_front" + i, i * (meg ? 4.5F : 3.2F), meg ? 17.6F : 6.1F,
                        meg ? -28 : -61, meg ? 4.4F : 3.2F, meg ? 2.7F : 1.5F, false, meg);
                tooth(jaw, "lower442_front" + i, (i + 0.35F) * (meg ? 4.2F : 3.0F), 0.15F,
                        meg ? -43 : -81, meg ? 3.5F : 3.2F, meg ? 2.3F : 1.4F, true, meg);
            }
        }
        return root;
    }
}
