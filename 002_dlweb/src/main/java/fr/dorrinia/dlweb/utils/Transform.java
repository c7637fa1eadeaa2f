package fr.dorrinia.dlweb.utils;

public interface Transform<I, O> {
    O apply (I in);
}
