package com.ibm.jac;

/**
 * The type that every collector is; the collectors only import it.
 */
public interface Collector
{
}
