/*
 * Single-method callback that receives one boolean, isLock.
 */
package com.cymetec.pointcenter.lib;

public interface AnimInerface {

	public void runAnimMethod( boolean isLock );
	
}
