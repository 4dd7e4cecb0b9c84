/*
 * Simulates a sysctl store in memory as a tree of nested Hashtables: each dot-separated path
 * segment is a key, inner nodes are Hashtables, and leaves are Long or String values. The
 * constructor creates the root table and then calls init(), which fills it with simulated battery,
 * LED, power-management, block-device and mount entries. Getters walk the tree with findNode and
 * throw on a missing node or a wrong leaf type. Setters go through createNode, which builds any
 * missing inner tables. query renders a node and its direct children as space-separated
 * "path,TYPE" tokens.
 */
package danger.system;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimSysctlImpl extends SysctlImpl {

    /**
     * Root of the tree; every public call starts its walk here, so it must be set before init()
     * runs.
     */
    Hashtable mTree;

    private final void init() {
	setLong("drivers.battery.level", 850);
	setLong("drivers.battery.voltage", 3700);

	setLong("drivers.battery_filter.filtered_voltage", 3700);

	setLong("drivers.charger.ac_status", 0);

	setLong("drivers.batt_cover.present", 1);

	setLong("drivers.leds.throb.enable", 0);
	setLong("drivers.leds.throb.update", 0);
	setLong("drivers.leds.throb.period", 0);
	setLong("drivers.leds.throb.duty_cycle", 0);
	setLong("drivers.leds.throb.red", 0);
	setLong("drivers.leds.throb.blue", 0);
	setLong("drivers.leds.throb.green", 0);
	setLong("drivers.leds.red", 0);
	setLong("drivers.leds.blue", 0);
	setLong("drivers.leds.hue", 0);
	setLong("drivers.leds.purity", 0);
	setLong("drivers.leds.brightness", 0);

	setLong("drivers.audio_codec.keyclick", 1);
	// 2 mono, 3 stereo
	setLong("drivers.audio_codec.update_headset_type", 3);

	// The one-argument createNode stores an empty Hashtable, so each of these paths shows up as a
	// NODE with no children until something is set beneath it.
	createNode("drivers.keyboard.pm.state.constraints._control_");
	createNode("drivers.backlight.pm.state.constraints._control_");
	createNode("drivers.lcd.pm.state.constraints._control_");
	createNode("drivers.leds.pm.state.constraints._control_");
	createNode("drivers.camera.pm.state.constraints._control_");
	createNode("drivers.usb.pm.state.constraints._control_");
	createNode("drivers.trackball.pm.state.constraints._control_");
	createNode("drivers.vibrator.pm.state.constraints._control_");
	createNode("drivers.bluetooth.pm.state.constraints._control_");
	createNode("drivers.audio.pm.state.constraints._control_");
	createNode("drivers.mmc.pm.state.constraints._control_");

	setLong("sys.bio.devices.666.id", 666);
	setString("sys.bio.devices.666.name", "sd0");
	setLong("sys.bio.devices.666.total_size", 495488);
	setLong("sys.bio.devices.666.removable", 1);
	setLong("sys.bio.devices.666.monitor", 0);
	setLong("sys.bio.devices.666.geom.block_size", 512);
	setLong("sys.bio.devices.666.geom.block_count", 990976);
	setLong("sys.bio.devices.666.children.667.id", 667);
	setString("sys.bio.devices.666.children.667.name", "sd0.part0");
	setLong("sys.bio.devices.666.children.667.total_size", 495432);
	setLong("sys.bio.devices.666.children.667.removable", 1);
	setLong("sys.bio.devices.666.children.667.monitor", 0);
	setLong("sys.bio.devices.666.children.667.geom.block_size", 512);
	setLong("sys.bio.devices.666.children.667.geom.block_count", 990864);
	createNode("sys.bio.devices.666.children.667.children");


	// setup fsil info
	
	// for *now*, assume that there is one card on 667 for mounting
	String rootDir = System.getProperty("danger.storage.root");

	// The mount root comes from danger.storage.root, else user.home plus "removable0"; if both are
	// unset, no sys.fsil.mounts entries are written at all.
	if (rootDir == null) {
	    rootDir = System.getProperty("user.home");
	    if (rootDir == null) {
		System.err.println("ERROR: unable to create the removable mount");
		System.err.println("---> set the danger.storage.root property ");
	    } else {
		rootDir = rootDir + File.separator + "removable0";
	    }
	}

	if (rootDir != null) {
	    File sdcard = new File(rootDir);
	    sdcard.mkdirs();
	    // The mount entries depend on exists() rather than on mkdirs(), so a directory that
	    // already exists also gets mapped.
	    if (!sdcard.exists()) {
		System.err.println("ERROR: removable storage mount point cound not be created: " + rootDir);
	    } else { 
		System.out.println("removable storage mount point mapped to: " + rootDir);
		setString("sys.fsil.mounts.0.path", rootDir);
		setString("sys.fsil.mounts.0.fstype", "fatfs");
		setLong("sys.fsil.mounts.0.free_size", 315480L);
		setLong("sys.fsil.mounts.0.total_size", 495168L);
		setLong("sys.fsil.mounts.0.device", 667);
		setString("sys.fsil.mounts.0.name", "512M Card");
	    }
	}

	// Set whether or not the mount succeeded.
	setLong("sys.fsil.safe_mode", 0);
    }

    /**
     * Splits at the first dot, looks up the head segment, and recurses on the rest. For example,
     * "a.b.c" looks up "a" and then finds "b.c" inside it. Returns null if a table is empty, a
     * segment is missing, or an intermediate segment is a leaf.
     */
    private final Object findNode(Hashtable root, String node) {
	if (root == null || root.size() == 0) {
	    return null;
	}
	
	int dot = node.indexOf('.');

	if (dot > -1) {
	    String base = node.substring(0, dot);
	    String next = node.substring(dot+1);
	    Object obj = root.get(base);
	    if (obj instanceof Hashtable) {
		return findNode((Hashtable)obj, next);
	    } else {
		return (null);
	    }
	} else {
	    return (root.get(node));
	}
    }

    private final void createNode(String node) {
	createNode(mTree, node, new Hashtable());
    }

    /**
     * Missing intermediate segments become new Hashtables. An intermediate segment that is already
     * a leaf throws, though tables created earlier in the same call stay in place. The last
     * segment is always overwritten, so setting a leaf on a subtree path discards that subtree.
     */
    private final void createNode(Hashtable root, String node, Object value) {

	int dot = node.indexOf('.');

	if (dot > -1) {
	    String base = node.substring(0, dot);
	    String next = node.substring(dot+1);
	    Object obj = root.get(base);
	    if (obj == null) {
		obj = new Hashtable();
		root.put(base, obj);
	    }
	    if (obj instanceof Hashtable) {
		createNode((Hashtable)obj, next, value);
	    } else {
		throw new RuntimeException("failed to set node: " + node + " (value: " + value + ')');
	    }
	} else {
	    root.put(node, value);
	}
    }

    /**
     * Throws RuntimeException for a missing node or a non-Long value; getString below does the
     * same for non-String values.
     */
    public long getLong(String node) {
	Object obj = findNode(mTree, node);
	if (obj == null) {
	    throw new RuntimeException("node not found: " + node);
	}
	if (!(obj instanceof Long)) {
	    throw new RuntimeException("type mismatch: " + node);
	}
	return ((Long)obj).longValue();
    }

    public String getString(String node) {
	Object obj = findNode(mTree, node);
	if (obj == null) {
	    throw new RuntimeException("node not found: " + node);
	}
	if (!(obj instanceof String)) {
	    throw new RuntimeException("type mismatch: " + node);
	}
	return (String)obj;
    }

    public void setLong(String node, long val) {
	createNode(mTree, node, new Long(val));
    }

    public void setString(String node, String val) {
	createNode(mTree, node, val);

	// Writing a string that starts with "add" to a "._control_" path also creates a sibling
	// holding "STANDBY", named by the text after the last space. For example, "x._control_" = "add
	// kbd" creates "x.kbd". With no space, lastIndexOf gives -1 and the whole input becomes the
	// name.
	if (node.endsWith("._control_")) {
	    int last = node.lastIndexOf('.');
	    String root = node.substring(0, last);
	    String input = (String)val;
	    
	    if (input.startsWith("add")) {
		int token = input.lastIndexOf(' ');
		String reg = input.substring(token+1);
		setString(root + '.' + reg, "STANDBY");
	    }
	}
    }

    public String query(String node, boolean recursive) {
	return query(node, recursive, true);
    }
    
    /**
     * A null node means the whole tree, and a missing node yields "". Because listTypes is true
     * only on the outer call, children are listed but not their children; recursive is passed
     * along but never decides how deep the listing goes.
     */
    private final String query(String node, boolean recursive, boolean listTypes) {
	Object obj = mTree;
	if (node != null) {
	    obj = findNode(mTree, node);
	}
	if (obj == null) {
	    return "";
	}
	
	StringBuffer buffer = new StringBuffer();
	if (obj instanceof String) {
	    buffer.append(node + ",STRI ");
	} else if (obj instanceof Long) {
	    buffer.append(node + ",SINT ");
	} else if (obj instanceof Hashtable) {
	    buffer.append(node + ",NODE ");
	
	    if (listTypes) {

		Enumeration children = ((Hashtable)obj).keys();
		String last = null;

		while (children.hasMoreElements()) {
		    // When node is null, the prefix is dropped so that top-level children appear with bare
		    // names.
		    String n = (node == null ? "" : node + '.') + (String)children.nextElement();
		    buffer.append(query(n, recursive, false) + ' ');
		}
	    }
	}

	// trim() removes the trailing space left after the last child token.
	return buffer.toString().trim();
    }

    public SimSysctlImpl() {
	mTree = new Hashtable();
	init();
    }
}
