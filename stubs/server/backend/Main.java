/*
 * Stand-in for the app's backend server: the command line start.
 *   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Main -Dexec.args=PORT
 * Arguments: PORT (default 8080) and, optionally, the DES key (default -Dbackend.key, else the app's fallback).
 */
package backend;

public final class Main {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend b = new Backend(args.length > 1 ? args[1] : null).start(port);
		System.out.println("backend: main host " + b.url() + " , shop host " + b.dbmUrl());
		Thread.currentThread().join();
	}
}
