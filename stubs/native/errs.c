/* Stand-in for the markup engine's native library "errs", which is not had: empty, so System.loadLibrary("errs") succeeds. */
