/*
 * Declares realmGet$/realmSet$ pairs for three String fields: id, nameEn and nameAr.
 */
package io.realm;

public interface SchoolObjectRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$nameEn();
    public void realmSet$nameEn(String value);
    public String realmGet$nameAr();
    public void realmSet$nameAr(String value);
}
