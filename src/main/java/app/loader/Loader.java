/*
 * Holds a loader's id, public status flags and at most one completion listener, which unregister
 * clears only when given that same instance; toString prints the class name, identity hash and id.
 */
package app.loader;

import app.util.ObjectFormatter;

public final class Loader<D> {

    public int id;
    public OnLoadCompleteListener<D> listener;
    public boolean released;
    public boolean loadingFlag;
    public boolean abandoned;
    public boolean reset;

    public final void unregister(OnLoadCompleteListener<D> listener2) {
        if (this.listener == null) {
            throw new IllegalStateException("No listener register");
        } else if (this.listener != listener2) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        } else {
            this.listener = null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        ObjectFormatter.appendObjectDescription(this, sb);
        sb.append(" id=").append(this.id);

        // Closes the brace that the formatter left open, e.g. "Loader{1b6d3586 id=3}".
        return sb.append("}").toString();
    }
}
