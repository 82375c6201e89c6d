package welrovex.module

internal class SetBoolStateAction(private val sync: BackgroundSync) : suspend () -> Unit {

    override suspend fun invoke() {
        // Despite the class name, this always pauses the sync and never sets false.
        sync.paused = true
    }
}
