package com.mivara.wanfantian.bean;

public class SessionBean {
    public String avatarUrl;
    public String content;
    public int contentType;
    public int fromId;
    public int isGroup;
    public int isTop;
    public String lastMessage;
    public long lastMessageId;
    public long lastTime;
    public int msgCount;
    public long msgRid;
    public int msgType;
    public int objUserId;
    public String objUserNick;
    public int ownerId;
    public int ownerUid;
    public String peerAvatar;
    public String peerName;
    public int peerUid;
    public String receiverAvatar;
    public int receiverId;
    public String receiverNickName;
    public int sessionType;
    public int status;
    public String subject;
    public int targetId;
    public String targetName;
    public int targetType;
    public long time;
    public int toId;
    public int unreadCount;
    public long updateTime;
    public String userFace;
    public int userId;
    public String userName;
}
