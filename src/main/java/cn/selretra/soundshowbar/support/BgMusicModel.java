/*
 * This is a mutable holder for one background music choice with no logic of its own. Nothing
 * checks that the fields match the type, so a reader must test getType before using url or path.
 * The int fields start at 0 and the strings at null until they are set.
 */
package cn.selretra.soundshowbar.support;

/**
 * A background music: type 1 is online (musicId, url), otherwise a local file (path).
 */
public class BgMusicModel {
	private int type;
	private int musicId;
	private String name;
	private String singer;
	private int duration;
	private String url;
	private String path;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
