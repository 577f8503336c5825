/*
 * cryptox: empty stand-in for the operator's closed crypto library. The app only
 * loads it (before freelibrary); nothing here does anything.
 */
typedef int cryptox_empty;
