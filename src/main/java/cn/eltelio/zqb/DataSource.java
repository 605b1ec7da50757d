/*
 * Declares one method, getData, through which an implementer supplies a LockTaskItem.
 */
package cn.eltelio.zqb;

import unnamed.LockTaskItem;

public interface DataSource {
	
	public LockTaskItem getData();
	
}
