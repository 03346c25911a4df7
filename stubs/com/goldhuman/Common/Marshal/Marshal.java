/*
 * Stand-in for the marshalling library's contract of a bean that writes and reads itself.
 */
package com.goldhuman.Common.Marshal;

public interface Marshal {
	OctetsStream marshal(OctetsStream os);

	OctetsStream unmarshal(OctetsStream os);
}
