package com.obtetro.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A campus building, or a place inside one (parentID is the building's id), as the data
 * calibration records it: names, contact, telephone, address, position, remark and photo.
 */
public class UnivsBuilding implements Parcelable {
    private long id;
    private long parentID;
    private int univID;
    private String name;
    private String nameShort;
    private String nickName;
    private String contact;
    private String tel;
    private String addr;
    private String position;
    private String remark;
    private String photo;

    public UnivsBuilding() {
    }

    protected UnivsBuilding(Parcel in) {
        id = in.readLong();
        parentID = in.readLong();
        univID = in.readInt();
        name = in.readString();
        nameShort = in.readString();
        nickName = in.readString();
        contact = in.readString();
        tel = in.readString();
        addr = in.readString();
        position = in.readString();
        remark = in.readString();
        photo = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public int getUnivID() {
        return univID;
    }

    public void setUnivID(int univID) {
        this.univID = univID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameShort() {
        return nameShort;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(parentID);
        dest.writeInt(univID);
        dest.writeString(name);
        dest.writeString(nameShort);
        dest.writeString(nickName);
        dest.writeString(contact);
        dest.writeString(tel);
        dest.writeString(addr);
        dest.writeString(position);
        dest.writeString(remark);
        dest.writeString(photo);
    }

    public static final Creator<UnivsBuilding> CREATOR = new Creator<UnivsBuilding>() {
        @Override
        public UnivsBuilding createFromParcel(Parcel in) {
            return new UnivsBuilding(in);
        }

        @Override
        public UnivsBuilding[] newArray(int size) {
            return new UnivsBuilding[size];
        }
    };
}
