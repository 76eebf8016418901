/*
 * Checked exception type of the client package, carrying a public static counter field.
 */
package com.soltato.ars.client;

public class ClientException extends Exception {
	public static int strictMode;
}
