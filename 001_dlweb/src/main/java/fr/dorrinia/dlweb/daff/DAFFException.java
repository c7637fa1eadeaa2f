package fr.dorrinia.dlweb.daff;

import java.io.IOException;

/**
 * Classe d'exception typique du DAFF.
 *
 * @version DAFF/0.9.2
 */
public class DAFFException extends IOException {
    /**
     * Création d'une nouvelle instance d'exception DAFF avec un message identifant le problème.
     *
     * @param message Motif de la levée d'une <code>DAFFException</code>.
     */
    public DAFFException(String message) {
        // Extends IOException so validation failures pass through methods that only declare
        // IOException.
        super(message);
    }
}
