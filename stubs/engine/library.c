/*
 * Stand-in for the engine's prebuilt helper libraries (libgnustl_shared.so, libamagic.so,
 * libopenal.so), which the game loads before its own library. The engine stand-in needs nothing
 * from them, so they are empty.
 */
