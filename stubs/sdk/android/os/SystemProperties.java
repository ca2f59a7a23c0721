// Compile-only stand-in for the terminal device's firmware API (nvram slots read and written by
// NorFlashData). The build keeps it out of the class output, so on a device the firmware's own
// class answers; these bodies never run.
package android.os;

public class SystemProperties {

	public static String nvramread(int slot) {
		throw new UnsupportedOperationException("nvram needs the terminal device");
	}

	public static void nvramwrite(String value, int slot) {
		throw new UnsupportedOperationException("nvram needs the terminal device");
	}
}
