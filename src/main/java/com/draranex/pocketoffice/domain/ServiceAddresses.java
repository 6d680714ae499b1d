/*
 * Keeps global, mutable server settings as static fields: a host for each group 1-9 plus a default
 * host, four port slots per group and an enabled flag per group. buildUrl reads the host and port
 * for a group and slot and prefixes a path with them. The host fields have to be assigned before
 * it is called, or the text null ends up in the URL.
 */
package com.draranex.pocketoffice.domain;

public class ServiceAddresses {

	/**
	 * Port slots left without an initializer are 0, which buildUrl treats as no port in the URL.
	 */
	public static int group2Port1 = 9090;
	public static int group2Port2 = 5222;
	public static int group2Port3;
	public static int group2Port4;
	public static int group1Port1 = 8080;
	public static int group1Port2 = 5222;
	public static int group1Port3;
	public static int group1Port4;
	public static int group4Port1 = 8080;
	public static int group4Port2;
	public static int group4Port3;
	public static int group4Port4;
	public static int group5Port1 = 8080;
	public static int group5Port2;
	public static int group5Port3;
	public static int group5Port4;
	public static int group3Port1 = 8080;
	public static int group3Port2;
	public static int group3Port3;
	public static int group3Port4;
	public static int group6Port1 = 8080;
	public static int group6Port2;
	public static int group6Port3;
	public static int group6Port4;

	public static int group7Port1 = 8080;
	public static int group7Port2;
	public static int group7Port3;
	public static int group7Port4;

	/**
	 * Group 8 is the only group with a non-zero third slot (9090); groups 1, 2 and 8 also set slot
	 * 2 to 5222.
	 */
	public static int group8Port1 = 8080;
	public static int group8Port2 = 5222;
	public static int group8Port3 = 9090;
	public static int group8Port4;

	public static int group9Port1 = 8080;
	public static int group9Port2;
	public static int group9Port3;
	public static int group9Port4;

	/**
	 * Prefixes a path starting with "/" with "http://host[:port]" of the given
	 * server group and port slot; a port of 0 is left out.
	 */
	public static String buildUrl(String url, int group, int port) {
		// A null or empty url is returned as given, without any lookup.
		if (url != null && url.length() >= 1) {
			// Group numbers outside 1-9 keep defaultHost and port 8080.
			String host = defaultHost;

			// 8080 also stays when port is not 1-4; for example, group 2 with port 7 gives
			// host2:8080.
			int i = 8080;
			// Each case assigns the group's host and then picks one of its four port fields by
			// slot.
			switch (group) {
				case 1:
					host = host1;
					if (port == 1)
						i = group1Port1;
					else if (port == 2)
						i = group1Port2;
					else if (port == 3)
						i = group1Port3;
					else if (port == 4)
						i = group1Port4;
					break;

				case 2:
					host = host2;
					if (port == 1)
						i = group2Port1;
					else if (port == 2)
						i = group2Port2;
					else if (port == 3)
						i = group2Port3;
					else if (port == 4)
						i = group2Port4;
					break;

				case 3:
					host = host3;
					if (port == 1)
						i = group3Port1;
					else if (port == 2)
						i = group3Port2;
					else if (port == 3)
						i = group3Port3;
					else if (port == 4)
						i = group3Port4;
					break;

				case 4:
					host = host4;
					if (port == 1)
						i = group4Port1;
					else if (port == 2)
						i = group4Port2;
					else if (port == 3)
						i = group4Port3;
					else if (port == 4)
						i = group4Port4;
					break;

				case 5:
					host = host5;
					if (port == 1)
						i = group5Port1;
					else if (port == 2)
						i = group5Port2;
					else if (port == 3)
						i = group5Port3;
					else if (port == 4)
						i = group5Port4;
					break;

				case 6:
					host = host6;
					if (port == 1)
						i = group6Port1;
					else if (port == 2)
						i = group6Port2;
					else if (port == 3)
						i = group6Port3;
					else if (port == 4)
						i = group6Port4;
					break;

				case 7:
					host = host7;
					if (port == 1)
						i = group7Port1;
					else if (port == 2)
						i = group7Port2;
					else if (port == 3)
						i = group7Port3;
					else if (port == 4)
						i = group7Port4;
					break;

				case 8:
					host = host8;
					if (port == 1)
						i = group8Port1;
					else if (port == 2)
						i = group8Port2;
					else if (port == 3)
						i = group8Port3;
					else if (port == 4)
						i = group8Port4;
					break;

				case 9:
					host = host9;
					if (port == 1)
						i = group9Port1;
					else if (port == 2)
						i = group9Port2;
					else if (port == 3)
						i = group9Port3;
					else if (port == 4)
						i = group9Port4;
					break;
			}

			if (url.startsWith("/")) {
				if (i == 0)
					url = "http://" + host + url;
				else
					url = "http://" + host + ":" + i + url;
			} else if (url.equals("")) {
				if (i == 0)
					url = "http://" + host;
				else
					url = "http://" + host + ":" + i;
			}
		}
		// When no prefix was added, this is the same reference that was passed in.
		return url;
	}

	public static String defaultHost;
	public static String host2;
	public static String host1;
	public static String host4;
	public static String host5;
	public static String host3;
	public static String host6;
	public static String host7;
	public static String host8;
	public static String host9;

	/**
	 * The enabled flags default to false, and buildUrl does not read them.
	 */
	public static boolean serviceEnabled1;

	public static boolean serviceEnabled2;

	public static boolean serviceEnabled3;

	public static boolean serviceEnabled4;

	public static boolean serviceEnabled5;

	public static boolean serviceEnabled6;

	public static boolean serviceEnabled7;

	public static boolean serviceEnabled8;

	public static boolean serviceEnabled9;
}
