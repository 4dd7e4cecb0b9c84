/*
 * Holds a single constant, kIMMetaClass, equal to 65536 (1 << 16).
 */
package apps.im;

// =============================================================================
// IMSounds
// =============================================================================
interface IMSounds
    {
    static final int kIMMetaClass = 65536;

    };
