/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** Texture slots of a program. */
public enum TexPrototype {
    t0
}
