package app.serial

/** Writes values of one type; Mp3Processor.createNamedWrapper pairs one with a callback name. */
interface Serializer
