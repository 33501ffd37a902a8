/*
 * Holds queued wrapper commands first-in, first-out: push appends, pop removes the oldest, and pop
 * on an empty store throws.
 */
package com.ls.httpclient;

import java.util.ArrayList;
import java.util.List;

public class CmdStore {

	private List<LAPIHttpClientWrapper> cmdList = new ArrayList<LAPIHttpClientWrapper>();
	
	public void push(LAPIHttpClientWrapper theCmd) {
		cmdList.add(theCmd);
	}

	public LAPIHttpClientWrapper pop() {
		LAPIHttpClientWrapper cmd = cmdList.remove(0);
		return cmd;
	}
	
	public boolean isEmpty() {
		if(cmdList.size() == 0) {
			return true;
		}
		return false;
	}


}
