/*
 * Turns /melnoren subcommands into calls on the shared BiomeTimer after a melnoren.admin
 * permission check, and reports the results to the sender. Start, stop, forced deletion and
 * interval changes alter timer state, while list, remaining and status only read the deleted list,
 * the queue and the interval. Tab completion offers the subcommands and, for forcenext, the names
 * of biomes not yet deleted, in a form that onCommand accepts back.
 */
package com.melnoRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles /melnoren subcommands and their tab completion. Every path returns true, so Bukkit
 * never prints the command's usage text.
 */
public class MelnoRenCommand implements CommandExecutor, TabCompleter {

    private final MelnoRen plugin;
    private final BiomeTimer timer;

    public MelnoRenCommand(MelnoRen plugin, BiomeTimer timer) {
        this.plugin = plugin;
        this.timer = timer;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Checked before anything else, so senders without the permission get neither help nor
        // state.
        if (!sender.hasPermission("melnoren.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommand matching ignores case. An unknown word shows the help, just as no arguments
        // do.
        switch (args[0].toLowerCase()) {
            case "start":
                // This check only chooses the message; start itself also ignores a second call.
                if (timer.isRunning()) {
                    sender.sendMessage(ChatColor.YELLOW + "MelnoRen is already running!");
                } else {
                    timer.start();
                    sender.sendMessage(ChatColor.GREEN + "MelnoRen started!");
                }
                break;

            case "stop":
                if (!timer.isRunning()) {
                    sender.sendMessage(ChatColor.YELLOW + "MelnoRen is not running.");
                } else {
                    timer.stop();
                    sender.sendMessage(ChatColor.RED + "MelnoRen stopped.");
                }
                break;

            case "forcenext":
                if (args.length >= 2) {
                    // The remaining words are joined with underscores and uppercased to match enum
                    // constant names. For example, "soul sand valley" and "soul_sand_valley" both
                    // become SOUL_SAND_VALLEY.
                    String biomeName = String.join("_", Arrays.copyOfRange(args, 1, args.length)).toUpperCase();
                    try {
                        // A name that matches no constant throws IllegalArgumentException, which
                        // is caught below.
                        Biome target = Biome.valueOf(biomeName);
                        // Only biomes already deleted are rejected. A valid biome outside the
                        // queue, such as an excluded end biome, still goes on to forceDelete.
                        if (timer.getDeletedBiomes().contains(target)) {
                            sender.sendMessage(ChatColor.RED + BiomeTimer.formatBiomeName(biomeName) + " is already deleted!");
                        } else {
                            timer.forceDelete(target);
                            sender.sendMessage(ChatColor.GREEN + "Force deleting " + BiomeTimer.formatBiomeName(biomeName) + "!");
                        }
                    } catch (IllegalArgumentException e) {
                        sender.sendMessage(ChatColor.RED + "Unknown biome: " + biomeName);
                        sender.sendMessage(ChatColor.YELLOW + "Use tab complete to see valid biomes.");
                    }
                } else if (timer.getRemainingBiomes().isEmpty()) {
                    sender.sendMessage(ChatColor.RED + "No biomes left to delete!");
                } else {
                    timer.forceNext();
                    sender.sendMessage(ChatColor.GREEN + "Force deleting next biome!");
                }
                break;

            case "list":
                // A read-only view, in deletion order.
                List<Biome> deleted = timer.getDeletedBiomes();
                if (deleted.isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "No biomes deleted yet.");
                } else {
                    sender.sendMessage(ChatColor.RED + "Deleted biomes (" + deleted.size() + "):");
                    for (Biome b : deleted) {
                        sender.sendMessage(ChatColor.GRAY + "  - " + BiomeTimer.formatBiomeName(b.name()));
                    }
                }
                break;

            case "remaining":
                List<Biome> remaining = timer.getRemainingBiomes();
                if (remaining.isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "No biomes remaining!");
                } else {
                    // Index 0 of the queue is the biome the timer deletes next.
                    sender.sendMessage(ChatColor.GREEN + "Next up: " + ChatColor.WHITE + BiomeTimer.formatBiomeName(remaining.get(0).name()));
                    sender.sendMessage(ChatColor.GREEN + "Remaining: " + remaining.size() + " biomes");
                }
                break;

            case "settimer":
                // Without a value, this shows the current interval instead of changing it.
                if (args.length < 2) {
                    int secs = timer.getIntervalSeconds();
                    sender.sendMessage(ChatColor.YELLOW + "Current interval: " + ChatColor.WHITE + formatSeconds(secs));
                    sender.sendMessage(ChatColor.YELLOW + "Usage: /bd settimer <seconds>");
                } else {
                    try {
                        // Non-numeric input and values outside the int range both throw
                        // NumberFormatException.
                        int secs = Integer.parseInt(args[1]);
                        if (secs < 1) {
                            sender.sendMessage(ChatColor.RED + "Must be at least 1 second.");
                        } else {
                            // setInterval saves the value and, if the timer is running, restarts
                            // it, so the countdown begins again from the new interval.
                            timer.setInterval(secs);
                            sender.sendMessage(ChatColor.GREEN + "Timer set to " + formatSeconds(secs) + "!");
                        }
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Invalid number: " + args[1]);
                    }
                }
                break;

            case "status":
                sender.sendMessage(ChatColor.GOLD + "MelnoRen: " +
                        (timer.isRunning() ? ChatColor.GREEN + "RUNNING" : ChatColor.RED + "STOPPED"));
                sender.sendMessage(ChatColor.YELLOW + "Interval: " + ChatColor.WHITE + formatSeconds(timer.getIntervalSeconds()));
                sender.sendMessage(ChatColor.YELLOW + "Deleted: " + timer.getDeletedBiomes().size()
                        + " | Remaining: " + timer.getRemainingBiomes().size());
                // Next is shown only for a non-empty queue, because get(0) on an empty list
                // throws.
                if (!timer.getRemainingBiomes().isEmpty()) {
                    sender.sendMessage(ChatColor.YELLOW + "Next: " + ChatColor.WHITE + BiomeTimer.formatBiomeName(timer.getRemainingBiomes().get(0).name()));
                }
                break;

            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    /**
     * Shows the seconds and, from one minute up, a minute breakdown. For example, 45 gives "45s",
     * 120 gives "120s (2m)" and 90 gives "90s (1m 30s)".
     */
    private String formatSeconds(int totalSeconds) {
        int mins = totalSeconds / 60;
        int secs = totalSeconds % 60;
        if (mins == 0) return totalSeconds + "s";
        if (secs == 0) return totalSeconds + "s (" + mins + "m)";
        return totalSeconds + "s (" + mins + "m " + secs + "s)";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        // Prefix match against the lowercased first argument.
        if (args.length == 1) {
            for (String sub : new String[]{"start", "stop", "forcenext", "list", "remaining", "status", "settimer"}) {
                if (sub.startsWith(args[0].toLowerCase())) completions.add(sub);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("forcenext")) {
            // Uppercased so the typed prefix matches enum names whatever its case.
            String partial = args[1].toUpperCase();
            for (Biome b : Biome.values()) {
                if (!timer.getDeletedBiomes().contains(b) && b.name().startsWith(partial)) {
                    completions.add(b.name().toLowerCase());
                }
            }
        }
        return completions;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== MelnoRen Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/bd start " + ChatColor.WHITE + "- Start the timer");
        sender.sendMessage(ChatColor.YELLOW + "/bd stop " + ChatColor.WHITE + "- Stop the timer");
        sender.sendMessage(ChatColor.YELLOW + "/bd forcenext [biome] " + ChatColor.WHITE + "- Force delete next/specific biome");
        sender.sendMessage(ChatColor.YELLOW + "/bd list " + ChatColor.WHITE + "- List deleted biomes");
        sender.sendMessage(ChatColor.YELLOW + "/bd remaining " + ChatColor.WHITE + "- See what's next");
        sender.sendMessage(ChatColor.YELLOW + "/bd settimer <seconds> " + ChatColor.WHITE + "- Change deletion interval (e.g. 90 = 1m30s)");
        sender.sendMessage(ChatColor.YELLOW + "/bd status " + ChatColor.WHITE + "- Show status");
    }
}
