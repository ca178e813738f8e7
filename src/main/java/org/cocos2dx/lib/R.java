package org.cocos2dx.lib;

public final class R {

	public static final class string {
		public static final int next = 0x7f0b0040;
		public static final int send = 0x7f0b0045;
		public static final int done = 0x7f0b003a;
		public static final int search = 0x7f0b0043;
		public static final int go = 0x7f0b003c;

		private string() {
		}
	}

	private R() {
	}
}
