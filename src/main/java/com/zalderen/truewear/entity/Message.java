/*
 * Holds one message record for Realm persistence: sender and recipient ids, names and photos, the
 * text, a position and distance, a type code and processing flags. messageID is the primary key,
 * so Realm keeps at most one stored message per id. Each public getter and setter forwards to a
 * matching realmGet$ or realmSet$ method from MessageRealmProxyInterface. Only those methods touch
 * the fields, so a Realm proxy that overrides them can read or write the stored row instead of the
 * plain field. The class keeps no logic beyond storage, and callers give meaning to the codes.
 */
package com.zalderen.truewear.entity;

import io.realm.annotations.PrimaryKey;
import io.realm.MessageRealmProxyInterface;
import io.realm.RealmObject;

/**
 * '消息'信息'持久类
 */

public class Message extends RealmObject implements MessageRealmProxyInterface {
	/**
	 * set/get函数简单，不做说明
	 */
	@PrimaryKey
	private String messageID;		/*'消息ID',*/
	private String senderID;		/*发送人ID*/
									
	private String recipientsID;	/*接收人ID*/
	private String message;			/* '内容',*/
	/**
	 * Longitude and latitude are kept as text, so callers must parse them before any numeric use;
	 * a non-numeric value fails at that point, not here.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Boxed Double, so distance may be null when never set, unlike the int fields, which read 0.
	 */
	private Double distance;
	/**
	 * Kept apart from messageID and not marked as a key, so Realm does not hold it unique.
	 */
	private String uniqueIdentification;			/* *唯一标示*/
	/**
	 * Stored as int here, while TourpalRespone carries the same code as a String, so moving values
	 * between them needs a parse.
	 */
	private int msgType;				/* '0：结伴邀请、好友邀请；1：活动邀请；2:活动消息',*/
	private String delFlag; 			/*'删除标记',*/
	/**
	 * Text flag; no boolean conversion happens in this class, so compare it as a String.
	 */
	private String isNewRecord;      /*'是否是新纪录',*/
	private String senderName;       /*'昵称（发送人）',*/
	private String recipientsName;   /*'昵称（接收人）',*/
	private int isagree;			/* 0未处理 1同意  2不同意*/
	/**
	 * isAccept holds its codes as a String, unlike isagree, which is int, so compare it with
	 * equals against "0" or "1" and not with ==.
	 */
	private String isAccept;			/*(0未处理 1已处理)处理状态*/
	private String status;			/* '状态',*/ 
	/**
	 * createDate is kept as text in whatever format the sender supplies; nothing here parses or
	 * checks it.
	 */
	private String createDate;		/* 创建时间 */
	private String senderPhoto;		/*用户头像*/
	private String recipientsPhoto;	/*用户头像*/
	
	/**
	 * Realm needs a public no-argument constructor to build instances when it reads results, so
	 * removing it breaks queries on this class.
	 */
	public Message(){}
	/**
	 * Reads through realmGet$messageID rather than the field so that a managed proxy returns the
	 * stored value.
	 */
	public String getMessageID() {
		return realmGet$messageID();
	}
	public void setMessageID(String messageID) {
		realmSet$messageID(messageID) ;
	}
	public String getSenderID() {
		return realmGet$senderID();
	}
	public void setSenderID(String senderID) {
		realmSet$senderID(senderID);
	}
	public String getRecipientsID() {
		return realmGet$recipientsID();
	}
	public void setRecipientsID(String recipientsID) {
		realmSet$recipientsID(recipientsID);
	}
	public String getMessage() {
		return realmGet$message();
	}
	public void setMessage(String message) {
		realmSet$message(message);
	}
	public String getLongitude() {
		return realmGet$longitude();
	}
	public void setLongitude(String longitude) {
		realmSet$longitude(longitude);
	}
	public String getLatitude() {
		return realmGet$latitude();
	}
	public void setLatitude(String latitude) {
		realmSet$latitude(latitude);
	}
	public Double getDistance() {
		return realmGet$distance();
	}
	public void setDistance(Double distance) {
		realmSet$distance(distance);
	}
	public int getMsgType() {
		return realmGet$msgType();
	}
	public void setMsgType(int msgType) {
		realmSet$msgType(msgType);
	}
	public String getDelFlag() {
		return realmGet$delFlag();
	}
	public void setDelFlag(String delFlag) {
		realmSet$delFlag(delFlag);
	}
	public String getIsNewRecord() {
		return realmGet$isNewRecord();
	}
	public void setIsNewRecord(String isNewRecord) {
		realmSet$isNewRecord(isNewRecord);
	}
		public String getSenderName() {
		return realmGet$senderName();
	}
	public void setSenderName(String senderName) {
		realmSet$senderName(senderName);
	}
	public String getRecipientsName() {
		return realmGet$recipientsName();
	}
	public void setRecipientsName(String recipientsName) {
		realmSet$recipientsName(recipientsName);
	}
	public int getIsagree() {
		return realmGet$isagree();
	}
	public void setIsagree(int isagree) {
		realmSet$isagree(isagree);
	}
	public String getIsAccept() {
		return realmGet$isAccept();
	}
	public void setIsAccept(String isAccept) {
		realmSet$isAccept(isAccept);
	}
	public String getStatus() {
		return realmGet$status();
	}
	public void setStatus(String status) {
		realmSet$status(status);
	}
	public String getCreateDate() {
		return realmGet$createDate();
	}
	public void setCreateDate(String createDate) {
		realmSet$createDate(createDate);
	}
	public String getSenderPhoto() {
		return realmGet$senderPhoto();
	}
	public void setSenderPhoto(String senderPhoto) {
		realmSet$senderPhoto(senderPhoto);
	}
	public String getRecipientsPhoto() {
		return realmGet$recipientsPhoto();
	}
	public void setRecipientsPhoto(String recipientsPhoto) {
		realmSet$recipientsPhoto(recipientsPhoto);
	}
	public String getUniqueIdentification() {
		return realmGet$uniqueIdentification();
	}
	public void setUniqueIdentification(String uniqueIdentification) {
		realmSet$uniqueIdentification(uniqueIdentification);
	}
	/**
	 * Reads every value through the realmGet$ methods so a managed object prints its stored
	 * values; null fields appear as the word null through string concatenation.
	 */
	@Override
	public String toString() {
		return "Message{" +
				"messageID='" + realmGet$messageID() + '\'' +
				", senderID='" + realmGet$senderID() + '\'' +
				", recipientsID='" + realmGet$recipientsID() + '\'' +
				", message='" + realmGet$message() + '\'' +
				", longitude='" + realmGet$longitude() + '\'' +
				", latitude='" + realmGet$latitude() + '\'' +
				", distance=" + realmGet$distance() +
				", msgType='" + realmGet$msgType() + '\'' +
				", delFlag='" + realmGet$delFlag() + '\'' +
				", isNewRecord='" + realmGet$isNewRecord() + '\'' +
				", senderName='" + realmGet$senderName() + '\'' +
				", recipientsName='" + realmGet$recipientsName() + '\'' +
				", isagree=" + realmGet$isagree() +
				", isAccept='" + realmGet$isAccept() + '\'' +
				", senderPhoto='" + realmGet$senderPhoto() + '\'' +
				", recipientsPhoto='" + realmGet$recipientsPhoto() + '\'' +
				", status='" + realmGet$status() + '\'' +
				", createDate='" + realmGet$createDate() + '\'' +
				'}';
	}

    /**
     * The realmGet$ and realmSet$ pairs below are the only code that touches the fields directly;
     * on an unmanaged instance they act as plain accessors, and a Realm proxy can replace them.
     */
    @Override
    public String realmGet$messageID() {
        return messageID;
    }

    /**
     * Assign messageID before the object is copied into a Realm, since it is the key Realm uses to
     * identify the row.
     */
    @Override
    public void realmSet$messageID(String messageID) {
        this.messageID = messageID;
    }

    @Override
    public String realmGet$senderID() {
        return senderID;
    }

    @Override
    public void realmSet$senderID(String senderID) {
        this.senderID = senderID;
    }

    @Override
    public String realmGet$recipientsID() {
        return recipientsID;
    }

    @Override
    public void realmSet$recipientsID(String recipientsID) {
        this.recipientsID = recipientsID;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the boxed value as is; unboxing a null result into a double throws
     * NullPointerException.
     */
    @Override
    public Double realmGet$distance() {
        return distance;
    }

    @Override
    public void realmSet$distance(Double distance) {
        this.distance = distance;
    }

    @Override
    public String realmGet$uniqueIdentification() {
        return uniqueIdentification;
    }

    @Override
    public void realmSet$uniqueIdentification(String uniqueIdentification) {
        this.uniqueIdentification = uniqueIdentification;
    }

    @Override
    public int realmGet$msgType() {
        return msgType;
    }

    @Override
    public void realmSet$msgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public String realmGet$delFlag() {
        return delFlag;
    }

    @Override
    public void realmSet$delFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    @Override
    public String realmGet$isNewRecord() {
        return isNewRecord;
    }

    @Override
    public void realmSet$isNewRecord(String isNewRecord) {
        this.isNewRecord = isNewRecord;
    }

    @Override
    public String realmGet$senderName() {
        return senderName;
    }

    @Override
    public void realmSet$senderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public String realmGet$recipientsName() {
        return recipientsName;
    }

    @Override
    public void realmSet$recipientsName(String recipientsName) {
        this.recipientsName = recipientsName;
    }

    /**
     * The primitive default 0 matches the unprocessed code in the isagree field comment, so a
     * fresh message reads as unprocessed until set.
     */
    @Override
    public int realmGet$isagree() {
        return isagree;
    }

    @Override
    public void realmSet$isagree(int isagree) {
        this.isagree = isagree;
    }

    @Override
    public String realmGet$isAccept() {
        return isAccept;
    }

    @Override
    public void realmSet$isAccept(String isAccept) {
        this.isAccept = isAccept;
    }

    @Override
    public String realmGet$senderPhoto() {
        return senderPhoto;
    }

    @Override
    public void realmSet$senderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    @Override
    public String realmGet$recipientsPhoto() {
        return recipientsPhoto;
    }

    @Override
    public void realmSet$recipientsPhoto(String recipientsPhoto) {
        this.recipientsPhoto = recipientsPhoto;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$createDate() {
        return createDate;
    }

    @Override
    public void realmSet$createDate(String createDate) {
        this.createDate = createDate;
    }
}
