/*
 * Declares getter and setter pairs for a recipient's id, name, selection flag and type.
 */
package io.realm;

public interface RecipientObjectRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public boolean realmGet$selected();
    public void realmSet$selected(boolean selected);
    /**
     * The boxed Integer lets type be null.
     */
    public Integer realmGet$type();
    public void realmSet$type(Integer type);
}
