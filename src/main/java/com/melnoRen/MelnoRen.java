/*
 * Plugin entry point that creates one BiomeTimer, starts it at once, and shares it with the
 * command handler and the chunk listener.
 */
package com.melnoRen;

import org.bukkit.plugin.java.JavaPlugin;

public class MelnoRen extends JavaPlugin {

    private BiomeTimer biomeTimer;

    @Override
    public void onEnable() {
        // Runs first so the config file exists before start reads its interval and warning values.
        saveDefaultConfig();
        biomeTimer = new BiomeTimer(this);
        biomeTimer.start();

        MelnoRenCommand cmd = new MelnoRenCommand(this, biomeTimer);
        getCommand("melnoren").setExecutor(cmd);
        getCommand("melnoren").setTabCompleter(cmd);
        getServer().getPluginManager().registerEvents(new ChunkListener(biomeTimer), this);

        // Logged after start, because start is what sets the interval from config.
        getLogger().info("MelnoRen enabled! A biome will be deleted every " +
                biomeTimer.getIntervalSeconds() + " seconds.");
    }

    @Override
    public void onDisable() {
        if (biomeTimer != null) {
            biomeTimer.stop();
        }
        getLogger().info("MelnoRen disabled.");
    }
}
