// Stand-in for the Bukkit API's ChatColor: the colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /** Turns altColorChar followed by a colour or format code into the section-sign code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text.replaceAll(COLOR_CHAR + ".", "");
    }
}
