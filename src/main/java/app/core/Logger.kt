package app.core

/**
 * Logger and Logger2 are one logging facade.
 */
typealias Logger = Logger2
