/*
 * Pairs an instruction name with a list of TV entries and writes them as an instp element followed
 * by an info element.
 */
package calnora.kotisuper.msgRemote;

import java.util.ArrayList;
import java.util.List;

public class Instp {
	private String name;
	private List<TV> infolist = new ArrayList<TV>();

	public void addTV(TV tv) {
		infolist.add(tv);
	}

	/**
	 * Returns the first entry with a matching tag, or null if none matches. getAll returns every
	 * match in a new list.
	 */
	public TV get(int tag) {
		for (TV tv : infolist) {
			if (tv.getTag() == tag)
				return tv;
		}
		return null;
	}

	public List<TV> getAll(int tag) {
		List<TV> tvlist = new ArrayList<TV>();
		for (TV tv : infolist) {
			if (tv.getTag() == tag)
				tvlist.add(tv);
		}
		return tvlist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TV> getInfolist() {
		return infolist;
	}

	public void setInfolist(List<TV> infolist) {
		this.infolist = infolist;
	}

	public String toString() {
		// A null name yields an empty string, which drops the whole block from the output, TV
		// entries included.
		if (this.name == null) {
			return "";
		}
		String tvstr = "";
		String temp = "<instp>" + name + "</instp>";
		for (TV tv : infolist) {
			tvstr = tvstr + tv.toString();
		}
		return temp + "<info>" + tvstr + "</info>";
	}
}
