/*
 * Maps failure codes 1 to 4 to readable names; any other code, including 0 and negatives, yields
 * the text "null".
 */
package com.milalia.eptt.jcommon;

public final class FailureCodeNames
{
	public static String getFailureName(int failureCode)
	{
		if (failureCode == 1)
			return "UDP_BIND_FAILURE";
		else if (failureCode == 2)
			return "TCP_CONNECT_FAILURE";
		else if (failureCode == 3)
			return "INET_ADDR_FAILURE";
		else if (failureCode == 4)
			return "NETWORK_INTERFACE_FAILURE";
		else
			return "null";
	}
}
