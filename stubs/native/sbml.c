/* Stand-in for the markup engine's native library "sbml", which is not had: empty, so System.loadLibrary("sbml") succeeds. */
