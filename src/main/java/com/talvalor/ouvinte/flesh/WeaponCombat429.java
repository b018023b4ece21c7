/*
 * Registers the lunar_mace429 item by reflection, with a supplier that builds it through
 * WeaponNative429.newMace, then starts the weapon engine and adds the mace to a creative tab
 * output.
 */
package com.talvalor.ouvinte.flesh;

import java.util.function.Supplier;

/**
 * Registers the mace item and the weapon engine through reflection.
 */
public final class WeaponCombat429 {
    private static boolean registered;

    private WeaponCombat429() {
    }

    /**
     * The flag makes repeat calls no-ops, and synchronized keeps two threads from both passing the
     * check and registering the item twice.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        Reflect.call(
                Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS"),
                "register",
                "lunar_mace429",
                (Supplier<Object>) () -> Reflect.staticCall(
                        "com.talvalor.ouvinte.flesh.WeaponNative429",
                        "newMace"
                )
        );
        Reflect.staticCall("com.talvalor.ouvinte.flesh.WeaponNative429", "register");
    }

    public static Object lance() {
        return Reflect.staticCall("com.talvalor.ouvinte.flesh.WeaponNative429", "newLance");
    }

    public static void creative(Object output) {
        // Looks the registered item up by name through OceanEntities54 and hands it to the
        // output's accept method.
        Reflect.call(output, "m_246326_|accept", OceanEntities54.item("lunar_mace429"));
    }
}
