/*
 * Models a tag/value node. With type 0 it is a leaf that prints its string value. With any other
 * type it is a composite that prints its children recursively. The two-argument constructor leaves
 * type at 0, so it builds a leaf.
 */
package calnora.kotisuper.msgRemote;

import java.util.ArrayList;
import java.util.List;

public class TV {
	// type==0 普通标签，非0复合标签。复合标签必须包括子标签列表
	int type = 0;
	int tag;
	String value;
	private List<TV> child = new ArrayList<TV>();

	public TV() {
	}

	public TV(int tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<TV> getChild() {
		return child;
	}

	public void setChild(List<TV> child) {
		this.child = child;
	}

	public void AddChild(TV tv) {
		child.add(tv);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		String value_ = "";
		// Example: composite tag 5 with child (1, x) renders
		// <tv><tag>5</tag><value><tv><tag>1</tag><value>x</value></tv></value></tv>. The
		// composite's own value field is ignored.
		if (type == 0) {
			value_ = value;
		} else {
			for (TV tv : child) {
				value_ += tv.toString();
			}
		}
		return "<tv><tag>" + tag + "</tag><value>" + value_ + "</value></tv>";
	}

	public TV get(int tag) {
		// A leaf returns null here, and an empty list from getAll, even if children were added to
		// it.
		if (type == 0)
			return null;
		for (TV tv : child) {
			if (tv.getTag() == tag)
				return tv;
		}
		return null;
	}

	public List<TV> getAll(int tag) {
		List<TV> tvlist = new ArrayList<TV>();
		if (type == 0)
			return tvlist;
		for (TV tv : child) {
			if (tv.getTag() == tag)
				tvlist.add(tv);
		}
		return tvlist;
	}
}
