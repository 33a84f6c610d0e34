package com.welrinor.util;

// 当前登录的用户
public class User {
	private int ID;
	private String user, passwd, powerId, beLong, name, sex, birthday, birthplace;
	private String positionID, phone, address, portrait, intro, state, dePart;

	public User(int ID, String user, String passwd, String powerId, String beLong, String name, String sex,
			String birthday, String birthplace, String positionID, String phone, String address,
			String portrait, String intro, String state, String dePart) {
		this.ID = ID;
		this.user = user;
		this.passwd = passwd;
		this.powerId = powerId;
		this.beLong = beLong;
		this.name = name;
		this.sex = sex;
		this.birthday = birthday;
		this.birthplace = birthplace;
		this.positionID = positionID;
		this.phone = phone;
		this.address = address;
		this.portrait = portrait;
		this.intro = intro;
		this.state = state;
		this.dePart = dePart;
	}

	public int getID() {
		return ID;
	}

	public String getUser() {
		return user;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getPowerId() {
		return powerId;
	}

	public String getBeLong() {
		return beLong;
	}

	public void setBeLong(String beLong) {
		this.beLong = beLong;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public String getPositionID() {
		return positionID;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getIntro() {
		return intro;
	}

	public String getDePart() {
		return dePart;
	}
}
