/*
 * The label editor's use case (adding parts to the label, saving it, frame plists) is LabelPartsAdapter.
 */
package usecase

typealias LabelEditUseCase = app.frame.LabelPartsAdapter
