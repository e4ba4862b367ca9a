/*
 * Stand-in for the ffmpeg library FPVPlayer loads first (no build of it exists for this host, and
 * the app's FPV path only needs it loaded: the H.264 decoding is done by MediaCodec, FPVDecoder).
 * Empty on purpose: it exports nothing the app calls.
 */
