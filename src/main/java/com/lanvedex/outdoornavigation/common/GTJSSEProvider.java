package com.lanvedex.outdoornavigation.common;

import java.security.Provider;

/**
 * The security provider that GTMail registers for its STARTTLS connections. The TLS algorithms
 * themselves come from the platform's own JSSE provider, which stays ahead of this one.
 */
public final class GTJSSEProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public GTJSSEProvider() {
		super("GTJSSE", "1.0", "Outdoor Navigation JSSE provider");
	}
}
