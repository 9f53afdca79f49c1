package core.state

/**
 * Something that carries a value with its completion handler (see ValueSlot).
 */
interface SymbolSource
