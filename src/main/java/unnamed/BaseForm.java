/*
 * An abstract EventQueue subtype that adds no members of its own.
 */
package unnamed;

public abstract class BaseForm extends EventQueue {}
