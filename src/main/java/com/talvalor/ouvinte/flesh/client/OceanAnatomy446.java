/*
 * Reshapes the megalodon and mosasaurus heads in a FleshModels.Part tree and moves each jaw from
 * body to skull. fix() changes the given tree in place and returns it. aliases() then registers
 * each moved jaw under its old body/jaw path as well.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class OceanAnatomy446 {
	/**
	 * Returns the first child with that name; orElseThrow raises NoSuchElementException when there
	 * is none.
	 */
	static FleshModels.Part child(FleshModels.Part part, String name) {
		return part.children.stream().filter(child -> child.name.equals(name)).findFirst()
				.orElseThrow();
	}

	/**
	 * Adds a box to whichever part is passed; it is used for the jaw as well.
	 */
	static void box(
			FleshModels.Part skull,
			int u,
			int v,
			float ox,
			float oy,
			float oz,
			float w,
			float h,
			float d
	) {
		skull.box(u, v, ox, oy, oz, w, h, d);
	}

	public static FleshModels.Part fix(FleshModels.Part model) {
		for (String name : new String[] {"megalodon", "mosasaurus"}) {
			boolean mega = name.equals("megalodon");
			FleshModels.Part body = child(child(model, name), "body");
			FleshModels.Part skull = child(body, "skull");
			FleshModels.Part jaw = child(body, "jaw");
			if (mega) {
				// The megalodon skull loses its existing boxes first; the mosasaurus skull keeps
				// its boxes and only gains the two added below.
				skull.boxes.clear();
				box(skull, 516, 516, -31F, -14.4F, -2F, 62F, 30.4F, 37F);
				box(skull, 516, 516, -24.8F, -21.12F, -1F, 49.6F, 37.12F, 33F);
				box(skull, 516, 516, -15.5F, -24F, 0F, 31F, 40F, 31F);
				box(skull, 516, 516, -25F, -17F, -20F, 50F, 32F, 25F);
				box(skull, 516, 516, -20F, -11F, -35F, 40F, 26F, 21F);
				box(skull, 516, 516, -12F, -6F, -43F, 24F, 21F, 17F);
				box(skull, 4, 260, -11F, 14.3F, -34F, 22F, 1.5F, 12F);
				box(skull, 4, 260, -20F, 14.3F, -26F, 40F, 1.5F, 13F);
				box(skull, 4, 260, -24F, 14.3F, -14F, 48F, 1.5F, 14F);
			}
			box(skull, mega ? 516 : 4, 516, -23F, mega ? 13F : 7F, 12F, 46F, mega ? 13F : 13F, 21F);
			box(skull, 4, 260, -20F, mega ? 14F : 8F, 11.5F, 40F, mega ? 11F : 11F, 1.5F);
			box(jaw, mega ? 516 : 4, 516, mega ? -22F : -23F, -4F, -4F, mega ? 44F : 46F, 9F, 12F);
			// Once under the skull, the jaw follows the skull's transforms. All six pose values
			// are then set to fixed values for each species.
			body.children.remove(jaw);
			skull.children.add(jaw);
			jaw.pose[0] = 0F;
			jaw.pose[1] = mega ? 18F : 14F;
			jaw.pose[2] = mega ? 17F : 21F;
			jaw.pose[3] = mega ? 0.125F : 0.025F;
			jaw.pose[4] = 0F;
			jaw.pose[5] = 0F;
		}
		return model;
	}

	/**
	 * Needs a catalog built after fix(), else it throws; both paths then map to the same part
	 * object.
	 */
	public static void aliases(Map<String, Object> catalog) {
		for (String name : new String[] {"megalodon", "mosasaurus"}) {
			Object part = catalog.get(name + "/body/skull/jaw");
			if (part == null) throw new IllegalStateException("Missing attached ocean jaw: " + name);
			catalog.put(name + "/body/jaw", part);
		}
	}
}
