// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializers (not the real class): the serializers the mod names.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public class EntityDataSerializers {
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = named("int");
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = named("boolean");
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = named("optional_uuid");

    private static <T> EntityDataSerializer<T> named(String name) { return new EntityDataSerializer<>() { @Override public String toString() { return name; } }; }
}
