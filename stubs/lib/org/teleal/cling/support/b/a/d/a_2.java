// Stand-in for the speaker SDK's stream-quality enum (bundled under Cling's package).
package org.teleal.cling.support.b.a.d;

public enum a_2 {
    SUPER_DEFINITION, HIGH_DEFINITION, FLUENCY_DEFINITION, NONDESTRUCT_DEFINITION
}
