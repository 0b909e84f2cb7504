package consent.ui2

import k4.B_2

class LoadConsentCoroutine(private val onResult: P3.a_2, private val viewModel: ConsentViewModel) {
    suspend operator fun invoke(scope: B_2) {
        // Suspends until the pending task completes, then hands its result on.
        val coroutine = viewModel.dataStore.await()
        onResult.invoke(coroutine)
    }
}
