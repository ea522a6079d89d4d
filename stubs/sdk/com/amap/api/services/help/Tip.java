// Stand-in for AMap search Tip: one input suggestion.
package com.amap.api.services.help;

public class Tip {

	private String name;

	public Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
