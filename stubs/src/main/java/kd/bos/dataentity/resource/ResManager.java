package kd.bos.dataentity.resource;

/**
 * Stand-in of the platform's resource texts for this project: the Chinese text with its {0} arguments filled.
 */
public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        String result = text;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }
}
