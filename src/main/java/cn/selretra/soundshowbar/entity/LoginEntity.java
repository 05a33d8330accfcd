/*
 * Holds a user name and avatar string beside the base code and msg.
 */
package cn.selretra.soundshowbar.entity;

public class LoginEntity extends BaseEntity {
	private String userName;
	private String avatar;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
