/*
 * Appends a short class name, "{" and the identity hash in hex, leaving the brace for the caller
 * to close.
 */
package app.util;

public final class ObjectFormatter {

    public static void appendObjectDescription(Object obj, StringBuilder sb) {
        String name;
        if (obj == null) {
            sb.append("null");
            return;
        }
        name = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the part of the full name after its last
        // dot is used instead.
        if (name == null || name.length() <= 0) {
            name = obj.getClass().getName();
            int end = name.lastIndexOf('.');
            if (end > 0) {
                name = name.substring(end + 1);
            }
        }
        sb.append(name);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
