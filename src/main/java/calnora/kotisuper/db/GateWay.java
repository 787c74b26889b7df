/*
 * Describes a gateway in one of two forms: a remote form (name, id, status) or a local form (uuid,
 * name, local IP, tag and binding state). equals and hashCode look only at uuid, so in sets or
 * maps two instances with the same uuid count as one even if their other fields differ. Every
 * remote-form instance has a null uuid, so all of them are equal to each other. toString and
 * getBindStr join fields with '#' for the local and remote forms.
 */
package calnora.kotisuper.db;

public class GateWay {

	public String remoteName;
	public String remoteId;
	public Integer remoteStatus;

	public String uuid;
	public String name;
	public String localIp;
	/**
	 * Defaults used when a constructor does not set them: the tag is "0000", the binding state is
	 * "unbind" and the bound-by-other flag is "false".
	 */
	public String remoteTag = "0000";
	public boolean isadded = false;

	public String isBindStr = "unbind";

	public String isBindByOther = "false";
	public String machineCode;
	public String ftpFileInfo;

	public GateWay() {
	}

	public GateWay(String remoteName, String remoteId, Integer remoteStatus) {
		super();
		this.remoteName = remoteName;
		this.remoteId = remoteId;
		this.remoteStatus = remoteStatus;
	}

	public GateWay(String uuid, String name, String localIp, String remoteTag) {
		super();
		this.uuid = uuid;
		this.name = name;
		this.localIp = localIp;
		this.remoteTag = remoteTag;
	}

	/**
	 * bindOrUnbind must not be null, because equals is called on it; with "invalid", isBindStr and
	 * isBindByOther stay "unbind" and "false" even if bindUser is given.
	 */
	public GateWay(String uuid, String name, String localIp, String remoteTag,
			String bindOrUnbind, String bindUser) {
		super();
		this.uuid = uuid;
		this.name = name;
		this.localIp = localIp;
		this.remoteTag = remoteTag;
		// "invalid" keeps the default binding state
		if (bindOrUnbind.equals("invalid"))
			return;
		this.isBindStr = bindOrUnbind;
		this.isBindByOther = bindUser;
	}

	/**
	 * Uses uuid alone, which matches equals; a null uuid gives 31*1+0 = 31, so every instance
	 * without a uuid lands in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GateWay other = (GateWay) obj;
		if (uuid == null) {
			if (other.uuid != null) {
				return false;
			}
		} else if (!uuid.equals(other.uuid)) {
			return false;
		}
		return true;
	}

	/**
	 * The order is uuid, localIp, name, remoteTag, isBindStr, isBindByOther, which differs from
	 * the constructor order: uuid "u1", name "Hall", ip "x", tag "0000" gives
	 * "u1#x#Hall#0000#unbind#false".
	 */
	@Override
	public String toString() {
		return uuid + "#" + localIp + "#" + name + "#" + remoteTag + "#"
				+ isBindStr + "#" + isBindByOther;
	}

	/**
	 * remoteStatus is unboxed for Integer.toString, so this throws NullPointerException unless the
	 * remote-form constructor or the caller has set a status.
	 */
	public String getBindStr() {
		return remoteName + "#" + remoteId + "#"
				+ Integer.toString(remoteStatus);
	}
}
