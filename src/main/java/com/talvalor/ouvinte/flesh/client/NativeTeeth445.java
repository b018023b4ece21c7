/*
 * Replaces the geometry of tooth parts in a baked model with quads built from OceanMouth445 data.
 * install() finds each spec's part under creature, body and skull, or under skull and jaw for
 * lower teeth, and requires exactly one cube there. It then swaps that cube's polygon array for
 * new polygons with vertices from faces() and normals from normal(). Each private model type is
 * reached by reflection, and reflective failures are rethrown as IllegalStateException.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

public final class NativeTeeth445 {
	/**
	 * Tries each '|'-separated name in order and returns the first field declared directly on the
	 * type, made accessible; throws when none exists.
	 */
	static Field field(Class<?> type, String names) {
		for (String name : names.split("\\|"))
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
			}
		throw new IllegalStateException(type + " " + names);
	}

	public static void install(Object model) {
		try {
			Class<?> vertex = Reflect.type("net.minecraft.client.model.geom.ModelPart$Vertex");
			Class<?> polygon = Reflect.type("net.minecraft.client.model.geom.ModelPart$Polygon");
			Class<?> cube = Reflect.type("net.minecraft.client.model.geom.ModelPart$Cube");
			Constructor<?> vertexNew = vertex.getDeclaredConstructor(float.class, float.class,
					float.class, float.class, float.class);
			vertexNew.setAccessible(true);
			// The array class is needed to look up the polygon constructor whose first parameter
			// is a vertex array.
			Class<?> vertexArray = Array.newInstance(vertex, 0).getClass();
			Constructor<?> polygonNew = polygon.getDeclaredConstructor(vertexArray, float.class,
					float.class, float.class, float.class, float.class, float.class, boolean.class,
					Reflect.type("net.minecraft.core.Direction"));
			polygonNew.setAccessible(true);
			Field polygons = field(cube, "f_104341_|polygons");
			Field normal = field(polygon, "f_104360_|normal");
			Object north = Reflect.stat("net.minecraft.core.Direction", "NORTH");
			for (OceanMouth445.Tooth spec : OceanMouth445.TEETH) {
				Object creature = Reflect.call(model, "m_171324_|getChild", spec.kind());
				Object body = Reflect.call(creature, "m_171324_|getChild", "body");
				Object skull = Reflect.call(body, "m_171324_|getChild", "skull");
				Object maxilla = spec.lower() ? Reflect.call(skull, "m_171324_|getChild", "jaw") : skull;
				Object tooth = Reflect.call(maxilla, "m_171324_|getChild", spec.name());
				List<?> cubes = (List<?>) Reflect.field(tooth, "f_104212_|cubes");
				// This IllegalStateException is not a ReflectiveOperationException, so it leaves
				// install unwrapped.
				if (cubes.size() != 1) throw new IllegalStateException("Tooth cube count");
				List<float[][]> quads = OceanMouth445.faces(spec);
				Object array = Array.newInstance(polygon, quads.size());
				int q = 0;
				for (float[][] face : quads) {
					// Only the first four points of each face are used, and every vertex gets
					// texture coordinates 0, 0.
					Object vertices = Array.newInstance(vertex, 4);
					for (int i = 0; i < 4; i++)
						Array.set(vertices, i, vertexNew.newInstance(face[i][0], face[i][1],
								face[i][2], 0F, 0F));
					Object baked = polygonNew.newInstance(vertices, 285.5F, 340.5F, 285.5F, 340.5F,
							1024F, 1024F, false, north);
					float[] vector = OceanMouth445.normal(face);
					// Overwrites the normal the constructor set from NORTH with one computed from
					// the face.
					Reflect.call(normal.get(baked), "set", vector[0], vector[1], vector[2]);
					Array.set(array, q++, baked);
				}
				polygons.set(cubes.get(0), array);
			}
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Cannot bake native ocean teeth", error);
		}
	}
}
