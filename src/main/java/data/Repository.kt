package data

/** The recordings' repository under the name the Drive backup service uses for it. */
typealias Repository = RecordingRepository
