/*
 * The home screen's use case (listing, loading labels, preferences) is TapeLabelLoader.
 */
package usecase

typealias HomeUseCase = app.frame.TapeLabelLoader
