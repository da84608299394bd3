package g.api.tools.ghttp;

public class ValueUtils {

    /**
     * A number's int value, or a text's parsed int; 0 for null or anything else.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
