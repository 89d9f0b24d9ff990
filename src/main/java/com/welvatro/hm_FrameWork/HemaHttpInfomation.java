/*
 * Endpoint contract: HemaNetWorker posts to getUrlPath and logs failures under getDescription.
 */
package com.welvatro.hm_FrameWork;

/**
 * One backend endpoint: its id, its full address, a description, and whether it is the root
 * address itself (BaseHttpInformation lists them).
 */
public interface HemaHttpInfomation {
	int getId();

	String getUrlPath();

	String getDescription();

	boolean isRootPath();
}
