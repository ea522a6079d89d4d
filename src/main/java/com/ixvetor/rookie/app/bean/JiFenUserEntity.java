/*
 * Holds one points record as five strings: id, order name, score, time and extra info. Each is
 * filled through its setter; score, time and extra info can also be read back, while id and order
 * name have no getter.
 */
package com.ixvetor.rookie.app.bean;

/**积分记录*/
public class JiFenUserEntity {
	private String id;
	private String ordername;
	private String score;
	private String time;
	private String elseinfo;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getElseinfo() {
		return elseinfo;
	}

	public void setElseinfo(String elseinfo) {
		this.elseinfo = elseinfo;
	}
}
