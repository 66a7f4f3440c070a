/*
 * Starts the plug-in: it keeps the running instance in a static field, registers one event
 * listener, and hands ten check objects to CheckRegister. Two checks may share a simple name when
 * they come from different packages, so code that looks a check up should compare its class.
 */
package com.peldetec.autoeye;

import com.peldetec.autoeye.api.checks.CheckRegister;
import com.peldetec.autoeye.handler.EventListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
    /**
     * Null until onEnable runs, so code that reads it, such as AutoEyePlayer's logging, must run
     * after enabling.
     */
    public static Main plugin;

    @Override
    public void onEnable() {
        // Set before the listener is registered, so any event handled afterwards can reach the
        // logger through this field.
        plugin = this;
        Bukkit.getPluginManager().registerEvents(new EventListener(), this);
        // A move stops at the first check that flags, so the order here is the order they run in.
        CheckRegister.register(new com.peldetec.autoeye.checks.movement.ImpossibleMovements(),
                new com.peldetec.autoeye.checks.movement.LiquidWalk(),
                new com.peldetec.autoeye.checks.movement.NoFall(),
                new com.peldetec.autoeye.checks.movement.PacketSpeed(),
                new com.peldetec.autoeye.checks.movement.Speed(),
                new com.peldetec.autoeye.checks.impossiblemovements.ImpossibleMovements(),
                new com.peldetec.autoeye.checks.liquidwalk.LiquidWalk(),
                new com.peldetec.autoeye.checks.nofall.NoFall(),
                new com.peldetec.autoeye.checks.speed.PacketSpeed(),
                new com.peldetec.autoeye.checks.speed.Speed());
    }
}
