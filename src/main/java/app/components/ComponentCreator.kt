package app.components

/** Firebase's component factory, as app.provider.MathAndLogHelper implements it. */
typealias ComponentCreator = com.google.firebase.components.ComponentFactory<Any>

/** Firebase's component container, which a component factory reads. */
typealias ComponentScope = com.google.firebase.components.ComponentContainer
