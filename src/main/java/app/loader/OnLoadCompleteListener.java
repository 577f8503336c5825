/*
 * Declares no methods; Loader only stores it and compares it by reference.
 */
package app.loader;

public interface OnLoadCompleteListener<D> {
}
