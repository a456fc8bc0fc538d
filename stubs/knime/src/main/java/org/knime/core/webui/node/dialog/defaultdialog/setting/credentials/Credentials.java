/* Stand-in for the KNIME API (not KNIME's code): a user name and a password. */
package org.knime.core.webui.node.dialog.defaultdialog.setting.credentials;

public final class Credentials {

	private final String username;

	private final String password;

	/** Empty user name and password. */
	public Credentials() {
		this("", "");
	}

	public Credentials(final String username, final String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
