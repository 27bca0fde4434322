/*
 * Resets the registered CommunityFragment's child back stack and reopens its topic tab; the stored
 * WebHomeInterface is not used in run.
 */
package com.bralaro.sdks.game.community;

class PopFragmentTask implements Runnable {
	final WebHomeInterface webHome;

	PopFragmentTask(WebHomeInterface webHomeInterface) {
		this.webHome = webHomeInterface;
	}

	@Override
	public void run() {
		System.out.println(111);
		FragmentRegistry.popFragmentByClass(CommunityFragment.class);
	}
}
