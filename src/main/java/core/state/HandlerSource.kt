package core.state

/**
 * Something that carries a value with its success and failure handlers (see HandlerSet).
 */
interface HandlerSource
