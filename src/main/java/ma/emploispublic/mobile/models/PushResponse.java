/*
 * Holds a single id string, readable through getId, with no setter outside the package.
 */
package ma.emploispublic.mobile.models;

public class PushResponse {
    String id;

    public String getId() {
        return id;
    }
}
