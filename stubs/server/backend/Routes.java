/*
 * Stand-in for the app's backend server: one group of endpoints (one class per module: MainRoutes for the main
 * host, the shop under "dbm/", the partner walls under "vj/" and "adwall/"), listed in Backend.routes().
 */
package backend;

public interface Routes {
	/** Registers this group's endpoints with server.api(path, ...) / server.plain(path, ...). */
	void addTo(Backend server);
}
