/*
 * Shared string keys for analytics: parameter names, event names and screen labels. UtilsAnalytics
 * implements this interface, so its methods use these names without qualification.
 */
package com.zalnelia.mcpe.interfaces;

public interface AnalyticsConstants {

    /**
     * PARAM_NAME and PARAM_PATH are the two keys that UtilsAnalytics.getWindowOpenMap puts in its
     * map.
     */
    String PARAM_NAME = "name";
    String PARAM_PATH = "path";

    String EVENT_CLICK_DOWNLOAD = "click_download";
    String EVENT_WINDOW_OPEN = "window.open";

   /**
    * Screen labels. Unlike the event names above, they are plain words that contain spaces.
    */
   String ACTIVITY_MAIN = "Main";
    String ACTIVITY_ADDONS = "Addons";
    String ACTIVITY_ADDONS_INSTRUCTION = "Addons Instruction";
    String ACTIVITY_ADDONS_DESCRIPTION = "Addons Description";
    String ACTIVITY_SKINS_CATEGORIES = "Skins Categories";
    String ACTIVITY_SKINS_ITEMS = "Skins Items";
    String ACTIVITY_SKINS_INSTRUCTION = "Skins Instruction";
    String ACTIVITY_SKINS_DESCRIPTION = "Skins Description";
    String ACTIVITY_MODS_INSTRUCTION = "Mods Instruction";
    String ACTIVITY_MODS_DESCRIPTION = "Mods Description";
    String ACTIVITY_MODS = "Mods";
    String ACTIVITY_TEXTURES_INSTRUCTION = "Textures Instruction";
    String ACTIVITY_TEXTURES_DESCRIPTION = "Textures Description";
    String ACTIVITY_TEXTURES = "Textures";
    String ACTIVITY_TEXTURES_SCREENSHOTS = "Textures Screenshots";
    String ACTIVITY_MAPS_INSTRUCTION = "Maps Instruction";
    String ACTIVITY_MAPS_DESCRIPTION = "Maps Description";
    String ACTIVITY_MAPS = "Maps";
    String ACTIVITY_SEEDS = "Seeds";
    String ACTIVITY_SEEDS_DESCRIPTION = "Seeds Description";

}
