package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with a fixed UID. osConstraints defaults to null rather than an empty list, so
 * readers must check for null.
 */
public class Panel implements Serializable {
    private static final long serialVersionUID = -2677180842597743516L;

    /** <code>className</code> name of the implementation class */
    public String className;

    /** <code>osConstraints</code> list of <code>OsConstraint</code> objects */
    public List osConstraints = null;

}
