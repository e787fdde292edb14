/* libnative-lib: RealDataUtils loads it; no native method is called yet. */
