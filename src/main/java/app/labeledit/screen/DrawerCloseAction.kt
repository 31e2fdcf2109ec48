/*
 * Click handler that closes the home drawer by setting its opened flag to false.
 */
package app.labeledit.screen

import com.epson.labeleditorcore.viewmodel.HomeViewModel

class DrawerCloseAction(private val homeViewModel: HomeViewModel) : (() -> Unit) {
	override fun invoke() {
		homeViewModel.isOpenedDrawer().setValue(false)
	}
}
