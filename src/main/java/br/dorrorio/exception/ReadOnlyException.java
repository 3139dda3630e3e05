/*
 * Unchecked exception whose message is always read from the error.db.readOnlyException
 * configuration key when it is constructed.
 */
package br.dorrorio.exception;

import br.dorrorio.core.ConfigHelper;

public class ReadOnlyException extends RuntimeException {

    private static final long serialVersionUID = -8001671207689681825L;

    public ReadOnlyException() {
        super(ConfigHelper.get().getString("error.db.readOnlyException"));
    }
}
