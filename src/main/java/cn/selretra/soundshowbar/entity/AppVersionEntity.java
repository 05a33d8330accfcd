/*
 * Holds a version's name, description, url and integer versionCode, alongside the code and msg
 * that BaseEntity carries. It has only getters and setters, with no checks.
 */
package cn.selretra.soundshowbar.entity;

public class AppVersionEntity extends BaseEntity {
	private String versionName;
	private String versionDescription;
	private String url;
	private int versionCode;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
