// Stand-in for the accessor interface Realm's annotation processor writes for Message (one
// realmGet$/realmSet$ pair per field), which Message implements.
package io.realm;

public interface MessageRealmProxyInterface {
    String realmGet$messageID();
    void realmSet$messageID(String messageID);
    String realmGet$senderID();
    void realmSet$senderID(String senderID);
    String realmGet$recipientsID();
    void realmSet$recipientsID(String recipientsID);
    String realmGet$message();
    void realmSet$message(String message);
    String realmGet$longitude();
    void realmSet$longitude(String longitude);
    String realmGet$latitude();
    void realmSet$latitude(String latitude);
    Double realmGet$distance();
    void realmSet$distance(Double distance);
    String realmGet$uniqueIdentification();
    void realmSet$uniqueIdentification(String uniqueIdentification);
    int realmGet$msgType();
    void realmSet$msgType(int msgType);
    String realmGet$delFlag();
    void realmSet$delFlag(String delFlag);
    String realmGet$isNewRecord();
    void realmSet$isNewRecord(String isNewRecord);
    String realmGet$senderName();
    void realmSet$senderName(String senderName);
    String realmGet$recipientsName();
    void realmSet$recipientsName(String recipientsName);
    int realmGet$isagree();
    void realmSet$isagree(int isagree);
    String realmGet$isAccept();
    void realmSet$isAccept(String isAccept);
    String realmGet$senderPhoto();
    void realmSet$senderPhoto(String senderPhoto);
    String realmGet$recipientsPhoto();
    void realmSet$recipientsPhoto(String recipientsPhoto);
    String realmGet$status();
    void realmSet$status(String status);
    String realmGet$createDate();
    void realmSet$createDate(String createDate);
}
