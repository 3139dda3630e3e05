package br.dorrorio.annotations;

/**
 * Ways an action's result is delivered: same URL, browser redirect, handed to another method,
 * streamed, chained, or page-only.
 */
public enum ConsequenceType {

    /**
     * Cause a forward to happen internally to the application, leaving the URL the same.
     */
    FORWARD,

    /**
     * Send an HTTP redirect back to the client's browser.
     */
    REDIRECT,

    /**
     * Sends the output to another method to handle the servlet response.
     */
    AJAXCONSEQUENCE,

    /**
     * Streams file-like consequences.
     */
    STREAMCONSEQUENCE,

    /**
     * Continues processing the chain with the given parameters.
     */
    CHAIN,

    /**
     * Itens executados somente em tela para acionamento de métodos da página.
     */
    CUSTOM
}
