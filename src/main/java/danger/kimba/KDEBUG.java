/*
 * Holds the package's logging switches: a numeric DEBUG_LEVEL from which the mutable boolean flags
 * are derived, plus two low-memory test flags. Callers change the level only through
 * setDebugLevel, which clamps it and then recomputes the derived flags via updateDebugFlags. print
 * tags every message with the "kimba:" prefix before passing it to DEBUG.p.
 */
package danger.kimba;

import danger.util.DEBUG;

public class KDEBUG {
    static final String prefix = "kimba:";
    static final int LEVEL_VERBOSE3 = 5; // internal / firehose
    static final int LEVEL_VERBOSE2 = 4; // external / appropriate for developers
    static final int LEVEL_VERBOSE = 3; // folders - nothing that disrupts output
    static final int LEVEL_INFO = 2; // majors for which feedback is expected
    static final int LEVEL_ERROR = 1; // errors - caught and uncaught
    static final int LEVEL_SILENCE = 0;
    
    public static final int DEBUG_LOW_MEM_NONE = 0;
    public static final int DEBUG_LOW_MEM_KBZ = 1;
    public static final int DEBUG_LOW_MEM_PARSER = 2;
    
    /**
     * Starts at LEVEL_INFO, so the initializers below set DEBUG_INFO, DEBUG_ERROR and DUMP to true
     * and the verbose, parser and scripting flags to false.
     */
    static int DEBUG_LEVEL = LEVEL_INFO;   // default
    
    static boolean DEBUG_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
    static boolean DEBUG_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean DEBUG_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);
    static boolean DUMP = (DEBUG_LEVEL >= LEVEL_INFO);
    static boolean PARSER = (DEBUG_LEVEL >= LEVEL_VERBOSE2);
    static boolean PARSER_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE3);      
    static boolean SCRIPTING = (DEBUG_LEVEL >= LEVEL_VERBOSE2);
    
    static boolean LOW_MEM_TEST_KBZ_THREAD = false;
    static boolean LOW_MEM_TEST_PARSER_THREAD = false;   
    
    static final boolean DRAW = false;
    static final boolean STYLE = false;
    static final boolean DOM_ATTR = false;
    static final boolean PROFILING_EVENT = false;
    
    /**
     * These finals take DEBUG_VERBOSE's initial value, which is false at the default level, and do
     * not follow later setDebugLevel calls.
     */
    static final boolean DEBUG_TABBING = DEBUG_VERBOSE;
    static final boolean DEBUG_CURSOR = DEBUG_VERBOSE;
    static final boolean DEBUG_SELECTION = DEBUG_VERBOSE;
    static final boolean DEBUG_FIND = DEBUG_VERBOSE;
    static final boolean DRAW_BACKGROUND = DEBUG_VERBOSE;

    public static void print(String s) {
        DEBUG.p(prefix + s);
    }
    
    public static void setDebugLevel(int val) {
        // Only the top is clamped: setDebugLevel(5) stores 4, which leaves PARSER_VERBOSE false.
        // Negative values pass through unchanged and turn every flag off.
        if (val > LEVEL_VERBOSE2) val = LEVEL_VERBOSE2;
        DEBUG_LEVEL = val;
        updateDebugFlags(); 
    }
    
    public static int getDebugLevel() {
        return DEBUG_LEVEL;
    }
    
    private final static void updateDebugFlags() {
         DEBUG_VERBOSE = (DEBUG_LEVEL >= LEVEL_VERBOSE);
         DEBUG_INFO = (DEBUG_LEVEL >= LEVEL_INFO);
         DEBUG_ERROR = (DEBUG_LEVEL >= LEVEL_ERROR);
         DUMP = (DEBUG_LEVEL >= LEVEL_INFO);
         
         // The three-way split mirrors the initializers: below 4 all three are off, exactly 4
         // turns on PARSER and SCRIPTING only, and 5 or more also turns on PARSER_VERBOSE.
         if (DEBUG_LEVEL < LEVEL_VERBOSE2) {
            PARSER = false;
            PARSER_VERBOSE = false;
            SCRIPTING = false;
         } else if (DEBUG_LEVEL < LEVEL_VERBOSE3) {
            PARSER = true;
            SCRIPTING = true;
            PARSER_VERBOSE = false;      
         } else {
            PARSER = true;
            SCRIPTING = true;
            PARSER_VERBOSE = true;
         }
    }
    
    public static void runLowMemTest(int id) {
        // NONE clears both flags, while KBZ and PARSER each set only their own, so both can be on
        // together. An unknown id changes nothing.
        switch (id) {
            case DEBUG_LOW_MEM_NONE:
                LOW_MEM_TEST_KBZ_THREAD = false;
                LOW_MEM_TEST_PARSER_THREAD = false;
                break;
                
            case DEBUG_LOW_MEM_KBZ:
                LOW_MEM_TEST_KBZ_THREAD = true;
                break;
                
            case DEBUG_LOW_MEM_PARSER:
                LOW_MEM_TEST_PARSER_THREAD = true;
                break;
        }
    }
}
