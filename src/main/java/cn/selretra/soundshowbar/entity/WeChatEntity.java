/*
 * Holds the access and refresh token, openid and unionid strings beside the base code and msg. The
 * field and accessor names keep their underscores.
 */
package cn.selretra.soundshowbar.entity;

public class WeChatEntity extends BaseEntity {
	private String access_token;
	private String refresh_token;
	private String openid;
	private String unionid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
