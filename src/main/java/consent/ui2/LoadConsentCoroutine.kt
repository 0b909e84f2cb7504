/*
 * invoke suspends until the view model's dataStore returns, then hands the result to onResult.
 */
package consent.ui2

import kotlinx.coroutines.CoroutineScope

class LoadConsentCoroutine(private val onResult: (Any?) -> Unit, private val viewModel: ConsentViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        onResult.invoke(viewModel.dataStore.await())
    }
}
