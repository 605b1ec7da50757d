package unnamed;

import java.io.Serializable;

/**
 * Common supertype of the server reply beans.
 */
public class BaseBean implements Serializable {
}
