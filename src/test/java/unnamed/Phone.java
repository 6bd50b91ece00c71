/*
 * Gives the MIDP classes a working MicroEmulator device without a window, so tests can create
 * images, record stores and MIDlets. setUp builds an EmulatorContext from J2SE display, font and
 * input parts and a no-UI display component, passes parameters for an in-memory record store and a
 * resizable 240 by 320 device to Common, sets a MIDlet context on the thread and creates a
 * MainLet. The ready flag, read and set under the class lock, makes later calls return at once;
 * Play's constructor calls setUp every time.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets MicroEmulator's device up once per JVM, with no display, so the MIDP classes work in tests. */
public final class Phone {
    /**
     * Set only at the end of setUp, so if setUp throws, the next call tries again.
     */
    private static boolean ready;

    public static synchronized void setUp() {
        if (ready) {
            return;
        }
        EmulatorContext ctx = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            private final InputMethod input = new J2SEInputMethod();
            private final DisplayComponent component = new NoUiDisplayComponent();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources load from the test classpath through the class of this context.
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            // Returning false means no platform request is carried out.
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(ctx);
        List params = new ArrayList();
        // Record stores are kept in memory, so saves made in tests do not persist between JVM
        // runs.
        params.add("--rms");
        params.add("memory");
        // The size matches the 240 by 320 image that Play paints into.
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // A MIDlet with its context, as the emulator's launcher makes one: Display.getDisplay
        // (the hit frames' vibration) needs it.
        org.microemu.MIDletBridge.setThreadMIDletContext(new org.microemu.MIDletContext());
        // Made after the context is in place, because constructing the MIDlet needs that context.
        new cat.platform.j2me.MainLet();
        ready = true;
    }
}
