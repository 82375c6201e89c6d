/*
 * A toolbar content and view type whose deprecated constructors do nothing.
 */
package skip.ui

class ToolbarTitleMenu : CustomizableToolbarContent, View {

    @Deprecated("This API is not available.")
    public constructor() {
    }

    /**
     * The content lambda is neither stored nor called.
     */
    @Deprecated("This API is not available.")
    constructor(content: () -> Unit) {
    }

    companion object {
    }
}
